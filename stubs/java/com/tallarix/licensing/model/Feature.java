/*
 * Stand-in for the maker's activation library (com.tallarix.licensing), which is not
 * available here: written from its callers in this plug-in.
 */
package com.tallarix.licensing.model;

/** A feature activated for a product key. */
public class Feature {

	private final long featureID;
	private final String name;
	private final String licensedTo;

	public Feature(long featureID, String name, String licensedTo) {
		this.featureID = featureID;
		this.name = name;
		this.licensedTo = licensedTo;
	}

	public long getFeatureID() {
		return featureID;
	}

	public String getName() {
		return name;
	}

	public String getLicensedTo() {
		return licensedTo;
	}
}
