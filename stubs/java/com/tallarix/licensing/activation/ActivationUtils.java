/*
 * Stand-in for the maker's activation library (com.tallarix.licensing), which is not
 * available here: written from its callers in this plug-in.
 */
package com.tallarix.licensing.activation;

import com.tallarix.licensing.common.LicensingUtils;
import com.tallarix.licensing.config.ILicenseServerConfiguration;
import com.tallarix.licensing.config.LicenseServerConfiguration;
import com.tallarix.licensing.grace.IGracePeriodListener;
import com.tallarix.licensing.model.LicenseServer;
import com.tallarix.licensing.model.LicenseServerState;
import com.tallarix.licensing.model.ProductKey;
import com.tallarix.licensing.store.AbstractLicenseStore;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Activation of product keys against the licence server. The licence server stand-in refuses
 * every activation: no key is added or updated, no feature becomes licensed.
 */
public final class ActivationUtils {

	private static final ActivationUtils INSTANCE = new ActivationUtils();
	private static final int CONNECT_TIMEOUT_MS = 3000;

	private LicenseServerConfiguration configuration;
	private AbstractLicenseStore store;
	private FeatureManager featureManager;
	private volatile boolean initialized;

	private ActivationUtils() {
	}

	public static ActivationUtils getInstance() {
		return INSTANCE;
	}

	/**
	 * Loads the stored product keys and caches, then checks the configured server in the
	 * background and tells the listener its state (nothing is contacted without a host name).
	 */
	public void initialize(LicenseServerConfiguration configuration, AbstractLicenseStore store, IGracePeriodListener listener) {
		this.configuration = configuration;
		this.store = store;
		featureManager = new FeatureManager(store.readProductKeys());
		featureManager.loadCachedLicensedFeatures(store.getStoredCaches());
		initialized = true;

		LicenseServer server = configuration.getLicenseServer();
		if (server == null || !LicensingUtils.validateHostname(server.getHostname())) {
			return;
		}
		Thread check = new Thread(() -> {
			LicenseServerState state = new LicenseServerState(server, testLicenseServerConnection(server));
			if (listener != null) {
				listener.update(state);
			}
		}, "License Server Check");
		check.setDaemon(true);
		check.start();
	}

	public boolean isInitialized() {
		return initialized;
	}

	public FeatureManager getFeatureManager() {
		return featureManager;
	}

	public ILicenseServerConfiguration getLicenseServerConfiguration() {
		return configuration;
	}

	public AbstractLicenseStore getLicenseStore() {
		return store;
	}

	public void saveLicenseServerConfiguration(LicenseServer licenseServer) {
		configuration.save(licenseServer);
	}

	/** @return whether a TCP connection to the server's host and port opens within a few seconds */
	public boolean testLicenseServerConnection(LicenseServer server) {
		if (server == null || !LicensingUtils.validateHostname(server.getHostname()) || !LicensingUtils.validatePort(server.getPort())) {
			return false;
		}
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(server.getHostname(), server.getPort()), CONNECT_TIMEOUT_MS);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** The licence server stand-in refuses every activation: always false, nothing stored. */
	public boolean addProductKey(ProductKey productKey) {
		return false;
	}

	/** The licence server stand-in refuses every activation: always false, nothing stored. */
	public boolean updateProductKey(ProductKey productKey) {
		return false;
	}

	/** Removes the key, deletes its licence caches and stores the remaining keys. */
	public void removeProductKey(ProductKey productKey) {
		ProductKey held = productKey == null ? null : featureManager.getProductKey(productKey.getKey());
		if (held == null) {
			return;
		}
		featureManager.getProductKeys().remove(held);
		store.deleteProductKeyLicenseCache(held);
		store.storeProductKeys(new ArrayList<>(featureManager.getProductKeys()));
	}

	public List<ProductKey> getProductKeys() {
		return new ArrayList<>(featureManager.getProductKeys());
	}
}
