/*
 * Stand-in for the maker's activation library (com.tallarix.licensing), which is not
 * available here: written from its callers in this plug-in.
 */
package com.tallarix.licensing.store;

import com.tallarix.licensing.model.Feature;

/** An accepted licence cache: a feature (with its id) activated for a product key. */
public class CachedLicense {

	private final String productKey;
	private final Feature feature;

	public CachedLicense(String productKey, Feature feature) {
		this.productKey = productKey;
		this.feature = feature;
	}

	public String getProductKey() {
		return productKey;
	}

	public Feature getFeature() {
		return feature;
	}
}
