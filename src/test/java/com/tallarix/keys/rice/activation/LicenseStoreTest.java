/*
 * Tests LicenseStore, which keeps product keys, server settings and per-feature caches as files in
 * the plug-in folder, and offers helpers that other tests use to write those files and
 * re-initialise activation from them.
 */
package com.tallarix.keys.rice.activation;

import static org.junit.jupiter.api.Assertions.*;

import com.tallarix.keys.rice.TestHost;
import com.tallarix.licensing.activation.ActivationUtils;
import com.tallarix.licensing.config.LicenseServerConfiguration;
import com.tallarix.licensing.grace.IGracePeriodListener;
import com.tallarix.licensing.model.Feature;
import com.tallarix.licensing.model.LicenseServer;
import com.tallarix.licensing.model.ProductKey;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

public class LicenseStoreTest {

	/**
	 * These paths are relative to the plug-in folder; CACHE is a directory and ends in a slash so
	 * that file names can be appended to it.
	 */
	public static final String KEYS = "activation/product_keys.properties", CONN = "activation/connection.properties", CACHE = "activation/cache/";

	/** A file of the plug-in's folder, written when text is not null. */
	public static File file(String path, String text) throws Exception {
		File file = new File(TestHost.pluginFolder(), path);
		if (text != null) {
			// Parent folders such as activation/cache are created when needed.
			file.getParentFile().mkdirs();
			Files.writeString(file.toPath(), text);
		}
		return file;
	}

	/** Activation re-initialised from the stored files as the Activator does, its cache deletes done. */
	public static LicenseStore init(IGracePeriodListener listener) throws Exception {
		TestHost.start();
		LicenseStore store = new LicenseStore();
		ActivationUtils.getInstance().initialize(new LicenseServerConfiguration(store), store, listener);
		store.readCacheBytes(0);
		return store;
	}

	public static List<String> storedKeys() {
		return new LicenseStore().readProductKeys().stream().map(ProductKey::getKey).collect(Collectors.toList());
	}

	/** Nothing stored, activation initialised from that. */
	public static void reset() throws Exception {
		// Only the key file and the connection file are deleted; any cache files a test leaves
		// behind must be removed by that test.
		Files.deleteIfExists(file(CONN, null).toPath());
		Files.deleteIfExists(file(KEYS, null).toPath());
		init(null);
	}

	@AfterEach
	void after() throws Exception {
		reset();
	}

	@Test
	void productKeysKeptInOrder() throws Exception {
		LicenseStore store = init(null);
		assertEquals(List.of(), storedKeys());
		List<String> keys = IntStream.range(0, 12).mapToObj(i -> "KEY" + i).collect(Collectors.toList());
		store.storeProductKeys(keys.stream().map(ProductKey::new).collect(Collectors.toList()));
		// A null list leaves the stored keys as they were.
		store.storeProductKeys(null);
		assertEquals(keys, storedKeys());
		// Keys are numbered from zero, so the twelfth one is stored as product.11.
		assertTrue(Files.readString(file(KEYS, null).toPath()).contains("product.11=KEY11"));
	}

	@Test
	void serverSettingsFallBackToDefaultsAndKeepCanEdit() throws Exception {
		LicenseStore store = init(null);
		// The defaults are an empty host, port 80, no HTTPS, an RPM server and no editing allowed.
		assertEquals(":80 false true false", text(store.readServerConfiguration()));
		store.storeServerConfiguration(new LicenseServer("localhost", 8443, true, false, true));
		// The canEdit flag passed in is not stored; the value read back stays false.
		assertEquals("localhost:8443 true false false", text(store.readServerConfiguration()));
		file(CONN, "hostname=bad..host\nport=0\ncanEditActivationServer=true\n");
		// An invalid host and port zero fall back to the defaults, while canEditActivationServer
		// is still read from the file.
		assertEquals(":80 false true true", text(store.readServerConfiguration()));
		store.storeServerConfiguration(new LicenseServer("127.0.0.1", 1, false, true, false));
		assertEquals("127.0.0.1:1 false true true", text(store.readServerConfiguration()));
		for (int port : new int[] { 65535, 65536 }) {
			// Trailing spaces are trimmed from the host; 65535 is kept, but 65536 is out of range
			// and falls back to 80.
			file(CONN, "hostname=localhost  \nport=" + port);
			assertEquals(port > 65535 ? "localhost:80" : "localhost:65535", text(store.readServerConfiguration()).split(" ")[0]);
		}
	}

	@Test
	void cachesWrittenReadListedByNameAndDeleted() throws Exception {
		LicenseStore store = init(null);
		store.writeCacheBytes("cache-7", 7);
		store.writeCacheBytes(null, 8);
		assertEquals("cache-7", store.readCacheBytes(7));
		assertNull(store.readCacheBytes(8));
		// A non-cache file, a feature_ name without a number and a directory: none of these counts
		// as a stored cache.
		File notes = file(CACHE + "notes.txt", "x"), odd = file(CACHE + "feature_x.cache", "x"), dir = file(CACHE + "feature_5.cache", null);
		dir.mkdirs();
		assertEquals(List.of(), store.getStoredCaches());
		assertNull(store.readCacheBytes(7));
		assertTrue(notes.exists() && odd.exists() && dir.exists());
		ProductKey key = new ProductKey("KEY");
		key.getFeatures().addAll(List.of(new Feature(3, "a", "c"), new Feature(4, "b", "c")));
		for (int id : new int[] { 3, 4, 6, 9 }) {
			store.writeCacheBytes("cache-" + id, id);
		}
		// Deletes the caches of features 3 and 4, which are the key's features, then the cache of
		// feature 6, so only 9 is left.
		store.deleteProductKeyLicenseCache(key);
		store.deleteLicenseCache(6);
		assertEquals("null null null cache-9", store.readCacheBytes(3) + " " + store.readCacheBytes(4) + " " + store.readCacheBytes(6) + " " + store.readCacheBytes(9));
		// reset does not clear the cache folder, so the stray entries are removed here.
		for (File f : new File[] { notes, odd, dir }) {
			Files.delete(f.toPath());
		}
	}

	/**
	 * Formats host:port followed by the HTTPS, RPM and canEdit flags, as the assertions expect.
	 */
	private static String text(LicenseServer s) {
		return s.getHostname() + ":" + s.getPort() + " " + s.isUseHttps() + " " + s.isRPMServer() + " " + s.canEditActivationServer();
	}
}
