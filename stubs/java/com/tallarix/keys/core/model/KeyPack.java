/*
 * Stand-in for the maker's Ross key library (com.tallarix.keys.core), which is not
 * available here: written from its callers in this plug-in.
 */
package com.tallarix.keys.core.model;

import com.tallarix.keys.core.RKException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * A backup of keys (a ".keypack" file): java.util.Properties with "count" and, for each key n,
 * "n.featureID", "n.key", "n.hardwareID", "n.expiry".
 */
public class KeyPack {

	/** The keys of one feature. */
	public static class GroupedKeyData {

		private final List<KeyData> keys = new ArrayList<>();

		public KeyData getPrimaryKey() {
			return keys.get(0);
		}

		public Iterator<KeyData> getAllData() {
			return keys.iterator();
		}
	}

	private final List<KeyData> keys;

	public KeyPack(Collection<KeyData> keys) {
		this.keys = new ArrayList<>(keys);
	}

	public int getKeyCount() {
		return keys.size();
	}

	/** @return the keys grouped by feature */
	public Iterator<GroupedKeyData> getKeyGroups() {
		Map<String, GroupedKeyData> groups = new LinkedHashMap<>();
		for (KeyData k : keys) {
			groups.computeIfAbsent(k.getFullFeatureID(), id -> new GroupedKeyData()).keys.add(k);
		}
		return groups.values().iterator();
	}

	public void write(OutputStream out) throws RKException {
		Properties p = new Properties();
		p.setProperty("count", Integer.toString(keys.size()));
		for (int n = 0; n < keys.size(); n++) {
			KeyData k = keys.get(n);
			p.setProperty(n + ".featureID", k.getFullFeatureID());
			p.setProperty(n + ".key", k.getKeyString());
			p.setProperty(n + ".hardwareID", k.getHardwareID().getIDString());
			p.setProperty(n + ".expiry", k.getExpiryData());
		}
		try {
			p.store(out, "Ross key pack");
		} catch (IOException e) {
			throw new RKException("Unable to write the key pack: " + e.getMessage(), e);
		}
	}

	/** Reads a key pack written by {@link #write(OutputStream)}. */
	public static KeyPack read(InputStream in) throws RKException {
		Properties p = new Properties();
		List<KeyData> keys = new ArrayList<>();
		try {
			p.load(in);
			int count = Integer.parseInt(p.getProperty("count"));
			for (int n = 0; n < count; n++) {
				String id = p.getProperty(n + ".featureID");
				String key = p.getProperty(n + ".key");
				if (id == null || key == null) {
					throw new RKException("Key " + n + " of the key pack is incomplete.");
				}
				keys.add(new KeyData(id, key, new HardwareID(p.getProperty(n + ".hardwareID", "")),
						p.getProperty(n + ".expiry", "none")));
			}
		} catch (IOException | IllegalArgumentException e) {
			throw new RKException("Unable to read the key pack: not a key pack file.", e);
		}
		return new KeyPack(keys);
	}
}
