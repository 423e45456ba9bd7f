/*
 * Stand-in for the maker's Ross key library (com.tallarix.keys.core), which is not
 * available here: written from its callers in this plug-in.
 */
package com.tallarix.keys.core.controller;

import com.tallarix.keys.core.RKException;
import com.tallarix.keys.core.model.LicenseDescriptor;

import java.util.List;

/** The descriptors of the licensed features ("&lt;id&gt;.rld" files). Ids are padded, e.g. "0001-0002-0003". */
public interface ILicenseDescriptorManager {

	/** @throws RKException when the feature has no readable descriptor */
	LicenseDescriptor getDescriptor(String fullFeatureID) throws RKException;

	/** @return all descriptors of the licence folder, by id */
	List<LicenseDescriptor> getDescriptors() throws RKException;
}
