/*
 * Drives the activation server panel on the Swing event thread: it loads the stored settings,
 * filters and validates input, saves on OK, and its Test Connection button reports in a dialog
 * whether the host and port accept a connection.
 */
package com.tallarix.keys.rice.ui.swing;

import static com.tallarix.keys.rice.TestHost.find;
import static org.junit.jupiter.api.Assertions.*;

import com.tallarix.keys.rice.TestHost;
import com.tallarix.keys.rice.activation.LicenseStore;
import com.tallarix.keys.rice.activation.LicenseStoreTest;
import com.tallarix.licensing.model.LicenseServer;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ActivationLicenseConnectionPanelTest {

	@AfterEach
	void after() throws Exception {
		LicenseStoreTest.reset();
	}

	@Test
	void loadsStoredSettingsAndSavesWhatOkConfirms() throws Exception {
		LicenseStoreTest.file(LicenseStoreTest.CONN, "hostname=127.0.0.1\nport=8443\nuseHttps=true\nisRPMServer=true\n");
		LicenseStoreTest.init(null);
		SwingUtilities.invokeAndWait(() -> {
			ActivationLicenseConnectionPanel panel = new ActivationLicenseConnectionPanel();
			// The exact-class filter skips the spinner's editor, a JFormattedTextField, which is a
			// subclass of JTextField.
			JTextField host = find(panel, JTextField.class, t -> t.getClass() == JTextField.class);
			JSpinner port = find(panel, JSpinner.class, s -> true);
			JCheckBox https = find(panel, JCheckBox.class, c -> true);
			JRadioButton rpm = find(panel, JRadioButton.class, r -> r.getText().equals("Ross Platform Manager"));
			assertEquals("127.0.0.1 8443 true true", host.getText() + " " + port.getValue() + " " + https.isSelected() + " " + rpm.isSelected());
			host.setText("local host_!");
			// The space, the underscore and the exclamation mark are dropped as they are typed,
			// leaving localhost.
			assertEquals("localhost", host.getText());
			https.setSelected(false);
			panel.performOk();
			host.setText("bad..host");
			// After the invalid host and the out-of-range port, OK leaves the fields at localhost
			// and 80, and those values, with HTTPS off and RPM on, are what gets saved.
			port.setValue(70000);
			panel.performOk();
			assertEquals("localhost 80", host.getText() + " " + port.getValue());
		});
		LicenseServer saved = new LicenseStore().readServerConfiguration();
		assertEquals("localhost 80 false true", saved.getHostname() + " " + saved.getPort() + " " + saved.isUseHttps() + " " + saved.isRPMServer());
	}

	@Test
	void testConnectionSucceedsOnlyOnAListeningPort() throws Exception {
		LicenseStoreTest.init(null);
		int port;
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// A bound socket with a backlog of one completes the connection even though nothing
			// calls accept.
			port = server.getLocalPort();
			assertEquals("Connection Successful.", testConnection(port));
		}
		// Once the socket is closed, the same port refuses the connection.
		assertEquals("Connection Failed. Check RPM / Activation Hostname and Port information.", testConnection(port));
	}

	@Test
	void testConnectionChangesComponentsOnlyOnTheEventThread() throws Exception {
		LicenseStoreTest.init(null);
		List<String> offEventThread = new CopyOnWriteArrayList<>();
		// Records the class of every component repainted from a thread other than the event
		// thread.
		RepaintManager.setCurrentManager(new RepaintManager() {
			@Override
			public void addDirtyRegion(JComponent c, int x, int y, int w, int h) {
				if (!SwingUtilities.isEventDispatchThread()) {
					offEventThread.add(c.getClass().getName());
				}
				super.addDirtyRegion(c, x, y, w, h);
			}
		});
		try {
			testConnection(1);
		} finally {
			// Setting null restores the default repaint manager for later tests.
			RepaintManager.setCurrentManager(null);
		}
		assertEquals(List.of(), offEventThread);
	}

	/**
	 * Builds a panel, enters the loopback host and the port, clicks Test Connection, then waits
	 * for the result dialog, presses OK and returns the dialog's message.
	 */
	private static String testConnection(int port) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			ActivationLicenseConnectionPanel panel = new ActivationLicenseConnectionPanel();
			find(panel, JTextField.class, t -> t.getClass() == JTextField.class).setText("127.0.0.1");
			find(panel, JSpinner.class, s -> true).setValue(port);
			find(panel, JButton.class, b -> b.getText().equals("Test Connection")).doClick();
		});
		return TestHost.answerDialog("OK");
	}
}
