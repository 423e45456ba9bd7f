/*
 * Stand-in for the maker's activation library (com.tallarix.licensing), which is not
 * available here: written from its callers in this plug-in.
 */
package com.tallarix.licensing.model;

import java.util.ArrayList;
import java.util.List;

/** A product key and the features activated for it (filled from accepted licence caches). */
public class ProductKey {

	private final String key;
	private final List<Feature> features = new ArrayList<>();

	public ProductKey(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}

	public List<Feature> getFeatures() {
		return features;
	}
}
