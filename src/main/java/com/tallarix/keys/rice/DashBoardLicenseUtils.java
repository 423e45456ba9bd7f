/*
 * Lazily built singleton license utility whose license files live in the activator's global plugin
 * state location. The constructor wires a file accessor, hardware ID manager, descriptor manager
 * and data manager, with the last two sharing the one accessor. On first creation it scans the
 * LicensedFeature extension point. For each contribution it reads three ids and a descriptor
 * checker, then registers the checker's state location as an extra directory filtered by a file
 * name pattern. Only after all contributions are registered does each checker check descriptors
 * against the instance.
 */
package com.tallarix.keys.rice;

import com.tallarix.common.rossfiles.rice.FileAccessUtilitiesEFS;
import com.tallarix.keys.core.appembed.impl.DefaultHardwareIDManager;
import com.tallarix.keys.core.appembed.impl.LicenseDataManager;
import com.tallarix.keys.core.appembed.impl.LicenseDescriptorManager;
import com.tallarix.keys.core.controller.IHardwareIDManager;
import com.tallarix.keys.core.controller.ILicenseDataManager;
import com.tallarix.keys.core.controller.ILicenseDescriptorManager;
import com.tallarix.keys.core.controller.LicenseUtils;
import com.tallarix.keys.core.util.RKUtils;
import com.tallarix.rice.fileaccess.stores.FileStoreLocatorFactory;
import com.tallarix.rice.fileaccess.stores.IFileStoreLocator;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Title: DashBoardLicenseUtils
 * </p>
 * <p>
 * Description: Keys RICE application license utilities
 * </p>
 * 
 * 
 */
public class DashBoardLicenseUtils extends LicenseUtils {
	private static Logger cat = LoggerFactory.getLogger(DashBoardLicenseUtils.class);

	/**
	 * Null until the first getDefault; stays null if construction throws, so a later call tries
	 * again.
	 */
	private static DashBoardLicenseUtils utils;

	/**
	 * Shared by the descriptor manager, the data manager and every directory added through
	 * registerPlugin.
	 */
	private FileAccessUtilitiesEFS fileAccess;

	/**
	 * Return the only instance of this class.
	 * 
	 * @return the <code>DashBoardLicenseUtils</code> instance
	 */
	public static synchronized DashBoardLicenseUtils getDefault() {
		// Synchronized, so concurrent first calls build and scan only once.
		if (utils == null) {
			IFileStoreLocator locator = FileStoreLocatorFactory.getLocator();
			IFileStore globalStore = locator
					.getGlobalPluginStateLocation(Activator.getDefault());
			try {
				utils = new DashBoardLicenseUtils(globalStore);
			} catch (Exception e) {
				utils = null;
				e.printStackTrace();
			}
			// Runs only when a new instance was just built, so checkers run once per creation.
			refreshFromExtensionRegistry(utils);
		}
		return utils;
	}
	
	/**
	 * Create the utils instance, initialize the license descriptor manager
	 */
	public DashBoardLicenseUtils(IFileStore defaultDirectory){
		super();
		
		// Must exist before the managers below, which all receive it.
		fileAccess = new FileAccessUtilitiesEFS(defaultDirectory);
		
		IHardwareIDManager hwIDManager = new DefaultHardwareIDManager();

		ILicenseDescriptorManager ldm = new LicenseDescriptorManager(fileAccess);
		setLicenseDescriptorManager(ldm);
			
		// The data manager depends on both the hardware ID manager and the descriptor manager
		// built above.
		ILicenseDataManager lDataM = new LicenseDataManager(hwIDManager, ldm, fileAccess);
		setLicenseDataManager(lDataM);		

		setHardwareIDManager(hwIDManager);
	}

	/**
	 * register a plugin to make sure it's license files get synchronized
	 * properly
	 * 
	 * @param companyID
	 * @param productID
	 * @param productFeatureID
	 * @param stateLocation
	 */
	public void registerPlugin(int companyID, int productID,
			int productFeatureID, IFileStore stateLocation) {
		// The padded id string is wrapped in \Q and \E so that any regex metacharacters in it
		// match literally; the trailing .* then accepts any file name that begins with it.
		String licenseFiles = RKUtils.padString(companyID, productID,
				productFeatureID);
		fileAccess.registerAdditionalDir(stateLocation, "\\Q"
				+ licenseFiles + "\\E.*");
	}
	
	/**
	 * remove plugin from the license watch list
	 *
	 * @param companyID company identifier
	 * @param productID product identifier
	 * @param productFeatureID feature identifier
	 */
	public void removePlugin(int companyID, int productID, int productFeatureID) {
		String licenseFiles = RKUtils.padString(companyID, productID, productFeatureID);
		// The pattern is built exactly as in registerPlugin, since the directory is identified by
		// this pattern rather than by its file store.
		fileAccess.removeAdditionalDir("\\Q" + licenseFiles + "\\E.*");
	}

	protected static void refreshFromExtensionRegistry(DashBoardLicenseUtils utils) {
		// A set, so a checker that compares equal to one already added is checked only once.
		Collection<IDescriptorChecker> checkers = new HashSet<IDescriptorChecker>();

		IExtensionPoint ep = Platform.getExtensionRegistry()
				.getExtensionPoint("com.tallarix.keys.rice.LicensedFeature");
		IExtension[] extensions = ep.getExtensions();
		for (int i = 0; i < extensions.length; i++) {
			IConfigurationElement[] elems = extensions[i]
					.getConfigurationElements();
			for (int j = 0; j < elems.length; j++) {
				String companyIDStr = elems[j].getAttribute("companyID"); //$NON-NLS-1$
				String productIDStr = elems[j].getAttribute("productID"); //$NON-NLS-1$
				String featureIDStr = elems[j]
						.getAttribute("productFeatureID"); //$NON-NLS-1$
				try {
					// A missing or non-numeric attribute makes parseInt throw; the catch below
					// logs it and skips only this element. For example, companyID="abc" skips that
					// entry while the other elements are still processed.
					int companyID = Integer.parseInt(companyIDStr);
					int productID = Integer.parseInt(productIDStr);
					int featureID = Integer.parseInt(featureIDStr);
					IDescriptorChecker descriptorChecker = (IDescriptorChecker) elems[j]
							.createExecutableExtension("descriptorChecker");
					if (descriptorChecker != null) {
						IFileStore fileStore = descriptorChecker
								.getStateLocation();
						// A checker with no state location still gets its descriptor check but
						// adds no directory.
						if (fileStore != null) {
							utils.registerPlugin(companyID, productID,
									featureID, fileStore);
						}
						checkers.add(descriptorChecker);
					}
				} catch (Exception e) {
					cat.error(
							"Unable to refresh licensed features from extension registry", //$NON-NLS-1$
							e);
				}
			}
		}
		// Checks run after every directory is registered, so each checker sees all contributed
		// license locations.
		Iterator<IDescriptorChecker> checkIt = checkers.iterator();
		while (checkIt.hasNext()) {
			checkIt.next().checkDescriptors(utils);
		}
	}
}
