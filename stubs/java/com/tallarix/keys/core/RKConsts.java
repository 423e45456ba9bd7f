/*
 * Stand-in for the maker's Ross key library (com.tallarix.keys.core), which is not
 * available here: written from its callers in this plug-in.
 */
package com.tallarix.keys.core;

import java.util.Map;

/** The labels of the Ross key library. */
public final class RKConsts {

	private static final Map<String, String> MESSAGES = Map.of(
			"licensedetails.featureid", "Feature ID: ",
			"licensedetails.product", "Product: ",
			"licensedetails.feature", "Feature: ",
			"licensedetails.status", "Status: ",
			"licensedetails.licensekey", "License Key: ",
			"licensedetails.hardwareid", "Hardware ID: ",
			"licensedetails.expires", "Expires: ");

	private RKConsts() {
	}

	/** @return the label of that key, or the key itself when there is none */
	public static String getMessage(String key) {
		return MESSAGES.getOrDefault(key, key);
	}
}
