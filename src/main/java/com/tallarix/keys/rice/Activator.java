/*
 * Plugin activator that moves licensing setup onto a daemon thread so that start returns at once.
 * That thread polls until the workbench runs. It then registers the license utilities singleton
 * under two service names, plus an activation service built from a license store and server
 * configuration, and hands both to the licensing manager. Stop checks licenses back in if the
 * manager was initialized, clears the shared instance and unregisters whichever services were
 * registered. The static shared instance is set by the constructor and read by the thread, so
 * registration is skipped once stop has run.
 */
package com.tallarix.keys.rice;

import com.tallarix.common.util.IApplicationTitlebarNotifier;
import com.tallarix.keys.core.controller.LicenseUtils;
import com.tallarix.keys.rice.activation.GracePeriodTitlebarNotifier;
import com.tallarix.keys.rice.activation.LicenseStore;
import com.tallarix.licensing.LicensingManager;
import com.tallarix.licensing.activation.ActivationUtils;
import com.tallarix.licensing.config.LicenseServerConfiguration;
import com.tallarix.rice.utils.ApplicationTitlebarNotifier;

import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Title: Activator
 * </p>
 * <p>
 * Description: The Keys RICE Activator class is the entry point for the
 * application
 * </p>
 */
public class Activator extends AbstractUIPlugin {

	private static final Logger LOG = LoggerFactory.getLogger(Activator.class);

	public static final String PLUGIN_ID = "com.tallarix.keys.rice"; //$NON-NLS-1$

	// The shared instance
	private static Activator plugin;

	/**
	 * Registration of the license utilities singleton; written by the licensing thread and
	 * released and cleared by stop.
	 */
	private ServiceRegistration reg;
	/**
	 * Registration of the activation service; null until the licensing thread finishes.
	 */
	private ServiceRegistration activationReg;

	/**
	 * The constructor
	 */
	public Activator() {
		// DashBoardLicenseUtils.getDefault passes this instance to find its global plugin state
		// location.
		plugin = this;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.plugin.AbstractUIPlugin#start(org.osgi.framework.BundleContext
	 * )
	 */
	@Override
	public void start(final BundleContext context) throws Exception {
		super.start(context);

		// initializeLicensing blocks while polling for the workbench, so it must not run on the
		// thread that starts the bundle.
		final Thread initializeLicensingThread = new Thread(() -> initializeLicensing(context), "Licensing Initialization Thread");
		// A daemon thread does not keep the JVM alive if the workbench never starts.
		initializeLicensingThread.setDaemon(true);
		initializeLicensingThread.start();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.plugin.AbstractUIPlugin#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public void stop(final BundleContext context) throws Exception {
		// Check-in happens before services are unregistered and before super.stop, while the
		// licensing objects are still in place.
		checkinLicenses();

		// A licensing thread that is still waiting sees null here and registers nothing.
		plugin = null;
		if (reg != null) {
			reg.unregister();
			reg = null;
		}
		if (activationReg != null) {
			activationReg.unregister();
			activationReg = null;
		}
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}

	private void initializeLicensing(final BundleContext context) {
		try {
			// Polls once per second with no time limit.
			while (!PlatformUI.isWorkbenchRunning()) {
				Thread.sleep(1000);
			}
			if (getDefault() != null) {
				reg = context.registerService(
						new String[] { LicenseUtils.class.getName(),
								DashBoardLicenseUtils.class.getName() },
						DashBoardLicenseUtils.getDefault(), null);
				// initializeActivation runs as an argument, so the licensing manager is
				// initialized before the activation service becomes visible.
				activationReg = context.registerService(ActivationUtils.class.getName(), initializeActivation(), null);
			}
		} catch (InterruptedException e) {
			// Interruption while waiting ends the thread with neither service registered.
			LOG.error("Failed to initialize licensing thread.");
		}
	}

	private ActivationUtils initializeActivation() {
		final LicenseStore licenseStore = new LicenseStore();
		final LicenseServerConfiguration licenseServerConfiguration = new LicenseServerConfiguration(licenseStore);
		final ActivationUtils activationUtils = ActivationUtils.getInstance();
		final LicensingManager licensingManager = LicensingManager.getDefault();

		final IApplicationTitlebarNotifier<String> titlebarNotifier = ApplicationTitlebarNotifier.getInstance();
		// The grace period notifier turns license server state into a titlebar string and shows an
		// empty string when the state is null.
		activationUtils.initialize(licenseServerConfiguration, licenseStore, new GracePeriodTitlebarNotifier(titlebarNotifier));

		licensingManager.init(DashBoardLicenseUtils.getDefault(), activationUtils);

		return activationUtils;
	}

	private void checkinLicenses() {
		final LicensingManager licensingManager = LicensingManager.getDefault();

		// The manager is not initialized if stop runs before the licensing thread finished, so
		// check-in is skipped then.
		if (licensingManager.isInitialized()) {
			licensingManager.checkinOnShutdown();
		}
	}
}
