/*
 * Stand-in for the maker's Ross key library (com.tallarix.keys.core), which is not
 * available here: written from its callers in this plug-in.
 */
package com.tallarix.keys.core.controller;

/**
 * Holds the managers of the Ross key licences: hardware ids, licence descriptors and
 * licence data (the keys).
 */
public class LicenseUtils {

	private IHardwareIDManager hardwareIDManager;
	private ILicenseDescriptorManager licenseDescriptorManager;
	private ILicenseDataManager licenseDataManager;

	public IHardwareIDManager getHardwareIDManager() {
		return hardwareIDManager;
	}

	public void setHardwareIDManager(IHardwareIDManager hardwareIDManager) {
		this.hardwareIDManager = hardwareIDManager;
	}

	public ILicenseDescriptorManager getLicenseDescriptorManager() {
		return licenseDescriptorManager;
	}

	public void setLicenseDescriptorManager(ILicenseDescriptorManager licenseDescriptorManager) {
		this.licenseDescriptorManager = licenseDescriptorManager;
	}

	public ILicenseDataManager getLicenseDataManager() {
		return licenseDataManager;
	}

	public void setLicenseDataManager(ILicenseDataManager licenseDataManager) {
		this.licenseDataManager = licenseDataManager;
	}
}
