/*
 * Stand-in for the maker's Ross key library (com.tallarix.keys.core), which is not
 * available here: written from its callers in this plug-in.
 */
package com.tallarix.keys.core.ui;

import com.tallarix.keys.core.RKConsts;
import com.tallarix.keys.core.model.KeyData;
import com.tallarix.keys.core.model.LicenseDescriptor;
import com.tallarix.keys.core.model.RKResponse;

import javax.swing.JTextArea;

/** Shows the details of a licensed feature. */
public class RKLicenseDetailsText extends JTextArea {

	private static final long serialVersionUID = 1L;

	public RKLicenseDetailsText(boolean editable) {
		setEditable(editable);
		setLineWrap(true);
		setWrapStyleWord(true);
	}

	public void setDetailsMessage(RKLicenseDetailsMessage m) {
		LicenseDescriptor d = m.getLicenseDescriptor();
		KeyData k = m.keyData;
		RKResponse s = m.validationStatus;
		String status = s.booleanValue() ? "Licensed"
				: s.getException() != null ? "Not licensed: " + s.getException().getLocalizedMessage()
						: "Not licensed: no key installed";
		setText(line("featureid", d.getFullFeatureIDString()) + line("product", d.getProductName())
				+ line("feature", d.getProductFeatureName()) + line("status", status)
				+ line("licensekey", k == null ? null : k.getKeyString())
				+ line("hardwareid", k == null ? null : k.getHardwareID().getIDString())
				+ line("expires", k == null ? null : k.getExpiryData()));
		setCaretPosition(0);
	}

	public void clear() {
		setText("");
	}

	private static String line(String label, String value) {
		return RKConsts.getMessage("licensedetails." + label) + (value == null ? "" : value) + "\n";
	}
}
