/*
 * Stand-in for the maker's common library (com.tallarix.common), which is not available
 * here: written from its callers in this plug-in.
 */
package com.tallarix.common.lnf;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Look-and-feel helpers for Swing panels.
 */
public final class UIUtils {

	private UIUtils() {
	}

	/** Gives the panel an inset border. */
	public static void formatInsetJPanel(JPanel panel) {
		panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
	}

	/** Gives a panel at the bottom of a page its border. */
	public static void formatBottomJPanel(JPanel panel) {
		panel.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));
	}
}
