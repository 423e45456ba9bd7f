/*
 * Stand-in for the running Eclipse workbench. The workbench cannot be assembled from
 * Maven Central, so the plug-in runs on a plain class path where this class shadows
 * org.eclipse.ui.PlatformUI of org.eclipse.ui.workbench: the host creates its display
 * here, and the workbench counts as running while that display is not disposed.
 */
package org.eclipse.ui;

import org.eclipse.swt.widgets.Display;

public final class PlatformUI {

	private static Display display;

	private PlatformUI() {
	}

	/**
	 * Creates the host's display.
	 *
	 * @return the display
	 */
	public static Display createDisplay() {
		display = new Display();
		return display;
	}

	/**
	 * @return true while the host's display exists and is not disposed
	 */
	public static boolean isWorkbenchRunning() {
		// Eclipse also requires createAndRunWorkbench; here a live display suffices.
		return display != null && !display.isDisposed();
	}
}
