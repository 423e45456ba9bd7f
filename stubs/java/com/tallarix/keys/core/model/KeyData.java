/*
 * Stand-in for the maker's Ross key library (com.tallarix.keys.core), which is not
 * available here: written from its callers in this plug-in.
 */
package com.tallarix.keys.core.model;

/** An installed key of a feature, as held by its "&lt;id&gt;.rlk" file. */
public class KeyData {

	private final String fullFeatureID;
	private final String keyString;
	private final HardwareID hardwareID;
	private final String expiry;

	public KeyData(String fullFeatureID, String keyString, HardwareID hardwareID, String expiry) {
		this.fullFeatureID = fullFeatureID;
		this.keyString = keyString;
		this.hardwareID = hardwareID;
		this.expiry = expiry;
	}

	/** @return the padded id of the feature, e.g. "0001-0002-0003" */
	public String getFullFeatureID() {
		return fullFeatureID;
	}

	public String getKeyString() {
		return keyString;
	}

	public HardwareID getHardwareID() {
		return hardwareID;
	}

	/** @return the expiry as written in the key file, "none" when it has none */
	public String getExpiryData() {
		return expiry;
	}
}
