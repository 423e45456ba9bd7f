/*
 * Stand-in for the maker's Ross key library (com.tallarix.keys.core), which is not
 * available here: written from its callers in this plug-in.
 */
package com.tallarix.keys.core.model;

/** A licensed feature, as described by its "&lt;id&gt;.rld" file. */
public class LicenseDescriptor {

	private final String fullFeatureID;
	private final String productName;
	private final String productFeatureName;

	public LicenseDescriptor(String fullFeatureID, String productName, String productFeatureName) {
		this.fullFeatureID = fullFeatureID;
		this.productName = productName;
		this.productFeatureName = productFeatureName;
	}

	/** @return the padded id, e.g. "0001-0002-0003" (see RKUtils.padString) */
	public String getFullFeatureID() {
		return fullFeatureID;
	}

	public String getFullFeatureIDString() {
		return fullFeatureID;
	}

	public String getProductName() {
		return productName;
	}

	public String getProductFeatureName() {
		return productFeatureName;
	}
}
