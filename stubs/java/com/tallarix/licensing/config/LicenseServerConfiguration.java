/*
 * Stand-in for the maker's activation library (com.tallarix.licensing), which is not
 * available here: written from its callers in this plug-in.
 */
package com.tallarix.licensing.config;

import com.tallarix.licensing.model.LicenseServer;
import com.tallarix.licensing.store.AbstractLicenseStore;

/** The licence server settings, kept in the licence store. */
public class LicenseServerConfiguration implements ILicenseServerConfiguration {

	private final AbstractLicenseStore store;
	private volatile LicenseServer licenseServer;

	public LicenseServerConfiguration(AbstractLicenseStore store) {
		this.store = store;
		this.licenseServer = store.readServerConfiguration();
	}

	@Override
	public LicenseServer getLicenseServer() {
		return licenseServer;
	}

	/** Stores the settings; {@link #getLicenseServer()} returns them from now on. */
	public void save(LicenseServer server) {
		store.storeServerConfiguration(server);
		licenseServer = server;
	}
}
