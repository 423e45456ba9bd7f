/*
 * Example host: does DashBoard's part in running the licensing plug-in and no more. It starts
 * the OSGi framework, builds the extension registry from the plugin.xml files on the class
 * path, creates the display and the main window, starts the plug-in and, once its
 * ActivationUtils service is registered, opens the Licensing preferences; when they close, it
 * stops the plug-in and shuts down.
 */
package com.tallarix.dashboard;

import com.tallarix.keys.rice.Activator;
import com.tallarix.licensing.activation.ActivationUtils;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Map;
import java.util.jar.Manifest;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IContributor;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceEvent;

public final class DashBoardHost {

	/**
	 * One object serves as both master and user token of the registry, and each addContribution
	 * call must pass that same token to be accepted.
	 */
	private static final Object REGISTRY_TOKEN = new Object();

	/**
	 * Set by the first startPlatform call and returned by every later one, so main and the tests
	 * share one framework.
	 */
	private static BundleContext context;

	private DashBoardHost() {
	}

	public static void main(String[] args) throws Exception {
		BundleContext bundleContext = startPlatform();
		Display display = PlatformUI.createDisplay();
		Shell window = new Shell(display);
		window.setText("DashBoard");
		window.setSize(1100, 760);
		window.open();

		Activator activator = new Activator();
		// Registered before activator.start so that the REGISTERED event of ActivationUtils cannot
		// come before the listener exists. The filter admits only that service.
		bundleContext.addServiceListener(event -> {
			if (event.getType() == ServiceEvent.REGISTERED) {
				// The event may arrive off the display thread. asyncExec runs the dialog from the
				// event loop below.
				display.asyncExec(() -> {
					createPreferenceDialog(window).open();
					// open() blocks by default until the dialog closes, so the window closes after
					// that and ends the loop below.
					window.close();
				});
			}
		}, "(objectClass=" + ActivationUtils.class.getName() + ")");
		activator.start(bundleContext);

		while (!window.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		// The plug-in is stopped while the display still exists, before dispose and framework
		// shutdown.
		activator.stop(bundleContext);
		display.dispose();
		EclipseStarter.shutdown();
		// Swing's windows keep the AWT threads alive: the host ends the process.
		System.exit(0);
	}

	/**
	 * Starts the OSGi framework, whose configuration area holds the plug-ins' files
	 * (system property osgi.configuration.area, by default ~/.dashboard/configuration), and
	 * makes the extension registry of the plugin.xml files on the class path the default one.
	 *
	 * @return the framework's bundle context
	 */
	public static synchronized BundleContext startPlatform() throws Exception {
		// Synchronized with this check, so concurrent callers still start the framework only once.
		if (context != null) {
			return context;
		}
		// A configuration area the caller has already set wins; the tests set a temporary
		// directory.
		if (System.getProperty("osgi.configuration.area") == null) {
			File area = new File(System.getProperty("user.home"), ".dashboard/configuration");
			EclipseStarter.setInitialProperties(Map.of("osgi.configuration.area", area.toURI().toString()));
		}
		context = EclipseStarter.startup(new String[0], null);

		IExtensionRegistry registry = RegistryFactory.createRegistry(null, REGISTRY_TOKEN, REGISTRY_TOKEN);
		Enumeration<URL> pluginFiles = DashBoardHost.class.getClassLoader().getResources("plugin.xml");
		while (pluginFiles.hasMoreElements()) {
			URL pluginFile = pluginFiles.nextElement();
			Manifest manifest;
			// The manifest is resolved next to plugin.xml, so each plugin.xml must sit at the root
			// beside META-INF; opening it throws if it is absent there.
			try (InputStream in = new URL(pluginFile, "META-INF/MANIFEST.MF").openStream()) {
				manifest = new Manifest(in);
			}
			String name = manifest.getMainAttributes().getValue("Bundle-SymbolicName");
			// Class-path entries without a Bundle-SymbolicName contribute nothing.
			if (name != null) {
				// The header may carry directives, e.g. "x; singleton:=true"; only "x" names the
				// contributor.
				IContributor contributor = ContributorFactorySimple.createContributor(name.split(";")[0].trim());
				try (InputStream in = pluginFile.openStream()) {
					registry.addContribution(in, contributor, false, pluginFile.toString(), null, REGISTRY_TOKEN);
				}
			}
		}
		// Set only after every contribution is added, so Platform.getExtensionRegistry() sees them
		// all.
		RegistryFactory.setDefaultRegistryProvider(() -> registry);
		return context;
	}

	/**
	 * Creates the preference dialog of the pages registered under org.eclipse.ui.preferencePages.
	 *
	 * @param parent the main window
	 * @return the dialog, not yet open
	 */
	public static PreferenceDialog createPreferenceDialog(Shell parent) {
		PreferenceManager manager = new PreferenceManager();
		for (IConfigurationElement element : Platform.getExtensionRegistry()
				.getConfigurationElementsFor("org.eclipse.ui.preferencePages")) {
			// A page that fails to load or init is printed and skipped; the other pages still
			// appear.
			try {
				IWorkbenchPreferencePage page = (IWorkbenchPreferencePage) element.createExecutableExtension("class");
				page.setTitle(element.getAttribute("name"));
				// There is no workbench to pass to init.
				page.init(null);
				manager.addToRoot(new PreferenceNode(element.getAttribute("id"), page));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return new PreferenceDialog(parent, manager);
	}
}
