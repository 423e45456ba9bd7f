/*
 * Stand-in for the maker's Ross key library (com.tallarix.keys.core), which is not
 * available here: written from its callers in this plug-in.
 */
package com.tallarix.keys.core.ui;

import com.tallarix.keys.core.model.KeyData;
import com.tallarix.keys.core.model.LicenseDescriptor;
import com.tallarix.keys.core.model.RKResponse;

/** The details of a licensed feature, for RKLicenseDetailsText. */
public class RKLicenseDetailsMessage {

	private final LicenseDescriptor descriptor;
	final KeyData keyData;
	final RKResponse validationStatus;

	/** @param keyData the feature's key, null when it has none */
	public RKLicenseDetailsMessage(LicenseDescriptor descriptor, KeyData keyData, RKResponse validationStatus) {
		this.descriptor = descriptor;
		this.keyData = keyData;
		this.validationStatus = validationStatus;
	}

	public LicenseDescriptor getLicenseDescriptor() {
		return descriptor;
	}
}
