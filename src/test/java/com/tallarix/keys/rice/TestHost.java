package com.tallarix.keys.rice;

import com.tallarix.dashboard.DashBoardHost;
import com.tallarix.licensing.activation.ActivationUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.BundleContext;

/**
 * The example host's set-up shared by the tests: one framework and registry, one display, the
 * plug-in started with its services registered.
 */
public final class TestHost {

	private static BundleContext context;
	private static Display display;

	private TestHost() {
	}

	/** Starts the host once, and the plug-in whenever none is started. */
	public static synchronized BundleContext start() throws Exception {
		if (context == null) {
			// Set before startPlatform, so the host's default under the home directory is not used
			// and runs do not share files.
			System.setProperty("osgi.configuration.area", Files.createTempDirectory("configuration").toUri().toString());
			context = DashBoardHost.startPlatform();
			// Created once and shared; spinUntil dispatches its events.
			display = PlatformUI.createDisplay();
		}
		// A test may have stopped the plug-in. The next caller then starts a fresh one.
		if (Activator.getDefault() == null) {
			new Activator().start(context);
			// The service registration arrives through display events, so the display is spun
			// instead of waiting.
			spinUntil(() -> context.getServiceReference(ActivationUtils.class.getName()) != null);
		}
		return context;
	}

	/** The plug-in's folder in the configuration area. */
	public static File pluginFolder() throws Exception {
		start();
		// The property holds a URI string, as set above.
		return new File(new File(new java.net.URI(System.getProperty("osgi.configuration.area"))), Activator.PLUGIN_ID);
	}

	/** Runs the display's events until the condition holds (at most 20 s). */
	public static void spinUntil(BooleanSupplier condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// Drains every pending event before sleeping.
			while (display.readAndDispatch()) {
				// dispatch all pending events
			}
			Thread.sleep(20);
		}
	}

	/**
	 * Waits for a Swing dialog to show, answers it with the button of that text and returns the
	 * option pane's message.
	 */
	public static String answerDialog(String button) throws Exception {
		JDialog[] dialog = new JDialog[1];
		spinUntil(() -> {
			// The last showing JDialog wins.
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing()) {
					dialog[0] = (JDialog) window;
				}
			}
			return dialog[0] != null;
		});
		String[] message = new String[1];
		// Swing components are read and clicked on the event thread.
		SwingUtilities.invokeAndWait(() -> {
			JOptionPane pane = find(dialog[0], JOptionPane.class, p -> true);
			// null when the dialog holds no option pane.
			message[0] = pane == null ? null : String.valueOf(pane.getMessage());
			find(dialog[0], AbstractButton.class, b -> button.equals(b.getText())).doClick();
		});
		return message[0];
	}

	/** The first component of that type below {@code root} that the filter accepts. */
	public static <T> T find(Component root, Class<T> type, Predicate<T> filter) {
		// Depth first, with the root checked before its children.
		if (type.isInstance(root) && filter.test(type.cast(root))) {
			return type.cast(root);
		}
		if (root instanceof Container) {
			for (Component child : ((Container) root).getComponents()) {
				T found = find(child, type, filter);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
