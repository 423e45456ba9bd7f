/*
 * Stand-in for the maker's activation library (com.tallarix.licensing), which is not
 * available here: written from its callers in this plug-in.
 */
package com.tallarix.licensing.store;

import com.tallarix.licensing.model.LicenseServer;
import com.tallarix.licensing.model.ProductKey;

import java.util.List;

/** Where activation keeps its product keys, server settings and licence caches. */
public abstract class AbstractLicenseStore {

	protected abstract String readCacheBytes(long featureId);

	protected abstract void writeCacheBytes(String encryptedCache, long featureId);

	public abstract void deleteLicenseCache(long featureId);

	public abstract void validateCaches();

	public abstract void loadCachedFeatures();

	public abstract void storeProductKeys(List<ProductKey> productKeys);

	public abstract List<ProductKey> readProductKeys();

	public abstract void storeServerConfiguration(LicenseServer licenseServer);

	public abstract LicenseServer readServerConfiguration();

	public abstract void deleteProductKeyLicenseCache(ProductKey productKey);

	/** @return the accepted caches; the others are deleted */
	public abstract List<CachedLicense> getStoredCaches();

	/**
	 * A cache is the licence server's signed answer. The stand-in has no server signature to
	 * verify it against, so it accepts none, whatever its content.
	 *
	 * @return always null (not accepted)
	 */
	public CachedLicense readLicenseCache(long featureId) {
		readCacheBytes(featureId);
		return null;
	}
}
