/*
 * Stand-in for the maker's Ross key library (com.tallarix.keys.core), which is not
 * available here: written from its callers in this plug-in.
 */
package com.tallarix.keys.core.ui.tree;

import com.tallarix.keys.core.model.KeyData;
import com.tallarix.keys.core.model.LicenseDescriptor;
import com.tallarix.keys.core.model.RKResponse;

import javax.swing.tree.DefaultMutableTreeNode;

/** A licensed feature in the LicenseTree. */
public class LicenseTreeNode extends DefaultMutableTreeNode {

	private static final long serialVersionUID = 1L;

	private final LicenseDescriptor descriptor;
	private final KeyData data;
	private final RKResponse validationStatus;

	LicenseTreeNode(LicenseDescriptor descriptor, KeyData data, RKResponse validationStatus) {
		super(descriptor.getProductName() + ": " + descriptor.getProductFeatureName() + " ("
				+ descriptor.getFullFeatureIDString() + ")" + (validationStatus.booleanValue() ? "" : " - not licensed"),
				false);
		this.descriptor = descriptor;
		this.data = data;
		this.validationStatus = validationStatus;
	}

	public LicenseDescriptor getDescriptor() {
		return descriptor;
	}

	/** @return the feature's key, null when it has none */
	public KeyData getData() {
		return data;
	}

	public RKResponse getValidationStatus() {
		return validationStatus;
	}
}
