/*
 * Checks the plug-in's lifecycle against the shared test host: starting a second Activator adds
 * its services and initialises activation and licensing, stopping it removes them again, and the
 * Licensing preference page built through the example host shows its two Swing tabs.
 */
package com.tallarix.keys.rice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tallarix.dashboard.DashBoardHost;
import com.tallarix.keys.core.controller.LicenseUtils;
import com.tallarix.licensing.LicensingManager;
import com.tallarix.licensing.activation.ActivationUtils;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTabbedPane;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.osgi.framework.BundleContext;

class ActivatorTest {

	@Test
	void startRegistersServicesAndInitialisesActivationStopUnregisters() throws Exception {
		BundleContext context = TestHost.start();
		Activator activator = new Activator();
		// TestHost.start has already started one Activator, so this baseline counts that
		// Activator's registration.
		int before = context.getServiceReferences(LicenseUtils.class.getName(), null).length;
		activator.start(context);
		// Waits, dispatching display events, until two ActivationUtils services exist: the shared
		// host's and this Activator's.
		TestHost.spinUntil(() -> serviceCount(context, ActivationUtils.class) == 2);

		assertEquals(before + 1, serviceCount(context, LicenseUtils.class));
		assertEquals(before + 1, serviceCount(context, DashBoardLicenseUtils.class));
		assertTrue(context.getService(context.getServiceReference(DashBoardLicenseUtils.class.getName())) instanceof DashBoardLicenseUtils);
		assertTrue(ActivationUtils.getInstance().isInitialized());
		assertTrue(LicensingManager.getDefault().isInitialized());

		activator.stop(context);
		assertNull(Activator.getDefault());
		assertEquals(before, serviceCount(context, LicenseUtils.class));
		// Only this Activator's ActivationUtils service goes; the shared host's one remains.
		assertEquals(1, serviceCount(context, ActivationUtils.class));
		// Activator.getDefault is now null, so this starts a fresh Activator and leaves the
		// plug-in running for the tests that follow.
		TestHost.start();
	}

	@Test
	void preferencePageShowsBothTabsInTheDialog() throws Exception {
		TestHost.start();
		Shell window = new Shell();
		PreferenceDialog dialog = DashBoardHost.createPreferenceDialog(window);
		dialog.setBlockOnOpen(false);
		dialog.open();
		JTabbedPane[] tabs = new JTabbedPane[1];
		TestHost.spinUntil(() -> {
			java.awt.Frame frame = null;
			for (java.awt.Frame f : java.awt.Frame.getFrames()) {
				// The loop keeps the last showing frame that holds a JTabbedPane; the pane is then
				// looked up again from that frame.
				if (f.isShowing() && TestHost.find(f, JTabbedPane.class, t -> true) != null) {
					frame = f;
				}
			}
			tabs[0] = frame == null ? null : TestHost.find(frame, JTabbedPane.class, t -> true);
			return tabs[0] != null;
		});
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < tabs[0].getTabCount(); i++) {
			titles.add(tabs[0].getTitleAt(i));
		}
		assertEquals(List.of("Software Based Licensing", "Ross Key Based Licensing"), titles);
		assertNotNull(dialog.getSelectedPage());
		assertEquals("Licensing", ((org.eclipse.jface.preference.IPreferencePage) dialog.getSelectedPage()).getTitle());
		dialog.close();
		window.dispose();
	}

	/**
	 * Turns a null reference array into zero and wraps checked exceptions, so the count can be
	 * used inside spinUntil's BooleanSupplier.
	 */
	private static int serviceCount(BundleContext context, Class<?> type) {
		try {
			Object[] references = context.getServiceReferences(type.getName(), null);
			return references == null ? 0 : references.length;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
