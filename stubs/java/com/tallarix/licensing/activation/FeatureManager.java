/*
 * Stand-in for the maker's activation library (com.tallarix.licensing), which is not
 * available here: written from its callers in this plug-in.
 */
package com.tallarix.licensing.activation;

import com.tallarix.licensing.model.ProductKey;
import com.tallarix.licensing.store.CachedLicense;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Holds the product keys and their activated features. */
public class FeatureManager {

	private final List<ProductKey> productKeys;

	FeatureManager(List<ProductKey> productKeys) {
		this.productKeys = new CopyOnWriteArrayList<>(productKeys);
	}

	/** The live list of the held keys. */
	List<ProductKey> getProductKeys() {
		return productKeys;
	}

	/** Attaches each cache's feature to its product key. */
	public void loadCachedLicensedFeatures(List<CachedLicense> cachedLicenses) {
		for (CachedLicense cache : cachedLicenses) {
			ProductKey productKey = getProductKey(cache.getProductKey());
			if (productKey != null) {
				productKey.getFeatures().removeIf(f -> f.getFeatureID() == cache.getFeature().getFeatureID());
				productKey.getFeatures().add(cache.getFeature());
			}
		}
	}

	/** @return the held product key with that key, or null */
	public ProductKey getProductKey(String key) {
		for (ProductKey productKey : productKeys) {
			if (productKey.getKey().equals(key)) {
				return productKey;
			}
		}
		return null;
	}
}
