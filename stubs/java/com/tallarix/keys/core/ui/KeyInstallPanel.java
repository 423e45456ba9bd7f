/*
 * Stand-in for the maker's Ross key library (com.tallarix.keys.core), which is not
 * available here: written from its callers in this plug-in.
 */
package com.tallarix.keys.core.ui;

import com.tallarix.keys.core.RKConsts;
import com.tallarix.keys.core.RKException;
import com.tallarix.keys.core.controller.LicenseUtils;
import com.tallarix.keys.core.model.LicenseDescriptor;
import com.tallarix.keys.core.model.RKResponse;

import java.awt.Component;

import javax.swing.JOptionPane;

/** Asks for a key of a feature and installs it. */
public class KeyInstallPanel {

	private final LicenseUtils utils;
	private final LicenseDescriptor descriptor;

	/** @throws RKException when the feature has no descriptor */
	public KeyInstallPanel(LicenseUtils utils, String fullFeatureID) throws RKException {
		this.utils = utils;
		this.descriptor = utils.getLicenseDescriptorManager().getDescriptor(fullFeatureID);
	}

	/** @return true when a key was installed */
	public boolean performActionInDialog(Component parent) {
		String text = RKConsts.getMessage("licensedetails.featureid") + descriptor.getFullFeatureIDString() + "\n"
				+ RKConsts.getMessage("licensedetails.product") + descriptor.getProductName() + "\n"
				+ RKConsts.getMessage("licensedetails.feature") + descriptor.getProductFeatureName() + "\n"
				+ RKConsts.getMessage("licensedetails.hardwareid")
				+ utils.getHardwareIDManager().getHardwareID().getIDString() + "\n\nEnter the license key:";
		String key = JOptionPane.showInputDialog(parent, text, "Install License Key", JOptionPane.QUESTION_MESSAGE);
		if (key == null || key.isBlank()) {
			return false;
		}
		RKResponse response = utils.getLicenseDataManager().installKey(descriptor.getFullFeatureID(), key.trim());
		if (!response.booleanValue()) {
			TitledPanel.show(parent, response);
		}
		return response.booleanValue();
	}
}
