/*
 * Stand-in for the maker's Ross key library (com.tallarix.keys.core), which is not
 * available here: written from its callers in this plug-in.
 */
package com.tallarix.keys.core.util;

import com.tallarix.common.rossfiles.rice.FileAccessUtilitiesEFS;
import com.tallarix.keys.core.RKException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

public final class RKUtils {

	private RKUtils() {
	}

	/**
	 * @return the full feature id, e.g. "0001-0002-0003": the start of the names of the feature's
	 *         licence files (descriptor "&lt;id&gt;.rld", key "&lt;id&gt;.rlk")
	 */
	public static String padString(int company, int product, int feature) {
		return String.format("%04d-%04d-%04d", company, product, feature);
	}

	/** Reads a licence file of the folder (java.util.Properties); @return null when it is missing */
	public static Properties load(FileAccessUtilitiesEFS fileAccess, String name) throws RKException {
		Properties p = new Properties();
		try {
			byte[] data = fileAccess.readFile(name);
			if (data == null) {
				return null;
			}
			p.load(new ByteArrayInputStream(data));
		} catch (IOException | IllegalArgumentException e) {
			throw new RKException("Unable to read the licence file " + name + ": " + e.getMessage(), e);
		}
		return p;
	}

	/** @return the sorted feature ids of the licence files with that extension (".rld", ".rlk") */
	public static List<String> listFeatureIDs(FileAccessUtilitiesEFS fileAccess, String extension) throws RKException {
		String[] names;
		try {
			names = fileAccess.listFiles();
		} catch (IOException e) {
			throw new RKException("Unable to list the licence files: " + e.getMessage(), e);
		}
		Arrays.sort(names);
		List<String> ids = new ArrayList<>();
		for (String name : names) {
			if (name.endsWith(extension)) {
				ids.add(name.substring(0, name.length() - extension.length()));
			}
		}
		return ids;
	}
}
