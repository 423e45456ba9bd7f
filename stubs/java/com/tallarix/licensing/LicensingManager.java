/*
 * Stand-in for the maker's activation library (com.tallarix.licensing), which is not
 * available here: written from its callers in this plug-in.
 */
package com.tallarix.licensing;

import com.tallarix.keys.core.controller.LicenseUtils;
import com.tallarix.licensing.activation.ActivationUtils;
import com.tallarix.licensing.model.LicenseServer;
import com.tallarix.licensing.model.ProductKey;

/** Ties the Ross key licensing and activation together; checks activated licences in on shutdown. */
public final class LicensingManager {

	private static final LicensingManager DEFAULT = new LicensingManager();

	private ActivationUtils activationUtils;
	private volatile boolean initialized;

	private LicensingManager() {
	}

	public static LicensingManager getDefault() {
		return DEFAULT;
	}

	/** The Ross key side ({@code licenseUtils}) needs nothing here. */
	public void init(LicenseUtils licenseUtils, ActivationUtils activationUtils) {
		this.activationUtils = activationUtils;
		initialized = true;
	}

	public boolean isInitialized() {
		return initialized;
	}

	/** With an RPM server, gives up the local caches of the held product keys' features. */
	public void checkinOnShutdown() {
		LicenseServer server = activationUtils.getLicenseServerConfiguration().getLicenseServer();
		if (server == null || !server.isRPMServer()) {
			return;
		}
		for (ProductKey productKey : activationUtils.getProductKeys()) {
			activationUtils.getLicenseStore().deleteProductKeyLicenseCache(productKey);
		}
	}
}
