/*
 * Stand-in for the maker's Ross key library (com.tallarix.keys.core), which is not
 * available here: written from its callers in this plug-in.
 */
package com.tallarix.keys.core.appembed.impl;

import com.tallarix.common.rossfiles.rice.FileAccessUtilitiesEFS;
import com.tallarix.keys.core.RKException;
import com.tallarix.keys.core.controller.IHardwareIDManager;
import com.tallarix.keys.core.controller.ILicenseDataManager;
import com.tallarix.keys.core.controller.ILicenseDescriptorManager;
import com.tallarix.keys.core.model.HardwareID;
import com.tallarix.keys.core.model.KeyData;
import com.tallarix.keys.core.model.KeyPack;
import com.tallarix.keys.core.model.RKResponse;
import com.tallarix.keys.core.util.RKUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The keys in the "&lt;id&gt;.rlk" files (properties key, hardwareID, expiry) of the licence folder.
 * <p>
 * The maker's key algorithm is not available here, so no key can be verified: installing a key is
 * refused (nothing is written) and validation never reports a key valid.
 */
public class LicenseDataManager implements ILicenseDataManager {

	private final IHardwareIDManager hardwareIDManager;
	private final FileAccessUtilitiesEFS fileAccess;

	public LicenseDataManager(IHardwareIDManager hardwareIDManager, ILicenseDescriptorManager descriptorManager,
			FileAccessUtilitiesEFS fileAccess) {
		this.hardwareIDManager = hardwareIDManager;
		this.fileAccess = fileAccess;
	}

	@Override
	public List<KeyData> getLicenseData(boolean accessibleOnly) throws RKException {
		List<KeyData> result = new ArrayList<>();
		for (String id : RKUtils.listFeatureIDs(fileAccess, ".rlk")) {
			try {
				KeyData key = readKey(id);
				if (key != null) {
					result.add(key);
				}
			} catch (RKException e) {
				if (!accessibleOnly) {
					throw e;
				}
			}
		}
		return result;
	}

	@Override
	public KeyPack createKeyPack(List<KeyData> data) {
		return new KeyPack(data);
	}

	@Override
	public RKResponse installKey(String fullFeatureID, String key) {
		// Only a verified key would be written; no key can be verified here.
		return new RKResponse(new RKException("The key for feature " + fullFeatureID
				+ " could not be verified: the Ross key algorithm is not available in this build. Nothing was installed."));
	}

	@Override
	public RKResponse validateLicense(String fullFeatureID) {
		try {
			KeyData key = readKey(fullFeatureID);
			return key == null ? new RKResponse(false) : verify(key);
		} catch (RKException e) {
			return new RKResponse(e);
		}
	}

	@Override
	public RKResponse removeLicense(String fullFeatureID) {
		try {
			fileAccess.deleteFile(fullFeatureID + ".rlk");
			return new RKResponse(true);
		} catch (IOException e) {
			return new RKResponse(new RKException("Unable to remove the key of feature " + fullFeatureID + ": "
					+ e.getMessage(), e));
		}
	}

	/** @return the feature's installed key, null when it has none */
	private KeyData readKey(String fullFeatureID) throws RKException {
		Properties p = RKUtils.load(fileAccess, fullFeatureID + ".rlk");
		if (p == null) {
			return null;
		}
		return new KeyData(fullFeatureID, p.getProperty("key", ""), new HardwareID(p.getProperty("hardwareID", "")),
				p.getProperty("expiry", "none"));
	}

	/** Never valid: the maker's key algorithm is not available here. */
	private RKResponse verify(KeyData key) {
		return new RKResponse(new RKException("The key could not be verified: the Ross key algorithm is not "
				+ "available in this build (key hardware ID " + key.getHardwareID().getIDString()
				+ ", this machine " + hardwareIDManager.getHardwareID().getIDString() + ")."));
	}
}
