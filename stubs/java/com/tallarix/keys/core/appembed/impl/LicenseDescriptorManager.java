/*
 * Stand-in for the maker's Ross key library (com.tallarix.keys.core), which is not
 * available here: written from its callers in this plug-in.
 */
package com.tallarix.keys.core.appembed.impl;

import com.tallarix.common.rossfiles.rice.FileAccessUtilitiesEFS;
import com.tallarix.keys.core.RKException;
import com.tallarix.keys.core.controller.ILicenseDescriptorManager;
import com.tallarix.keys.core.model.LicenseDescriptor;
import com.tallarix.keys.core.util.RKUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/** The descriptors in the "&lt;id&gt;.rld" files (properties productName, productFeatureName) of the licence folder. */
public class LicenseDescriptorManager implements ILicenseDescriptorManager {

	private final FileAccessUtilitiesEFS fileAccess;

	public LicenseDescriptorManager(FileAccessUtilitiesEFS fileAccess) {
		this.fileAccess = fileAccess;
	}

	@Override
	public LicenseDescriptor getDescriptor(String fullFeatureID) throws RKException {
		Properties p = RKUtils.load(fileAccess, fullFeatureID + ".rld");
		if (p == null) {
			throw new RKException("There is no licence descriptor for feature " + fullFeatureID + ".");
		}
		return new LicenseDescriptor(fullFeatureID, p.getProperty("productName"), p.getProperty("productFeatureName"));
	}

	@Override
	public List<LicenseDescriptor> getDescriptors() throws RKException {
		List<LicenseDescriptor> result = new ArrayList<>();
		for (String id : RKUtils.listFeatureIDs(fileAccess, ".rld")) {
			result.add(getDescriptor(id));
		}
		return result;
	}
}
