/*
 * Stand-in for the maker's Ross key library (com.tallarix.keys.core), which is not
 * available here: written from its callers in this plug-in.
 */
package com.tallarix.keys.core.controller;

import com.tallarix.keys.core.RKException;
import com.tallarix.keys.core.model.KeyData;
import com.tallarix.keys.core.model.KeyPack;
import com.tallarix.keys.core.model.RKResponse;

import java.util.List;

/** The installed keys ("&lt;id&gt;.rlk" files). Ids are padded, e.g. "0001-0002-0003". */
public interface ILicenseDataManager {

	/**
	 * @param accessibleOnly true to leave out the keys whose files can't be read, false to fail on them
	 * @return the installed keys, by feature id
	 */
	List<KeyData> getLicenseData(boolean accessibleOnly) throws RKException;

	KeyPack createKeyPack(List<KeyData> data) throws RKException;

	/** Installs a key for that feature; the response says whether it was installed and why not. */
	RKResponse installKey(String fullFeatureID, String key);

	/** @return true when the feature's key is valid; false without exception when it has no key */
	RKResponse validateLicense(String fullFeatureID);

	/** Deletes the feature's key file. */
	RKResponse removeLicense(String fullFeatureID);
}
