/*
 * Stand-in for the maker's Ross key library (com.tallarix.keys.core), which is not
 * available here: written from its callers in this plug-in.
 */
package com.tallarix.keys.core.ui;

import com.tallarix.keys.core.model.RKResponse;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

/** The base of the licence panels (BorderLayout); shows messages in dialogs. */
public class TitledPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	public TitledPanel() {
		super(new BorderLayout());
	}

	/** @return the panel holding the content: this panel itself */
	public JPanel getContentPanel() {
		return this;
	}

	/** @param severity as IStatus's: 1 info, 2 warning, 4 error */
	public void showMessage(int severity, String title, String text) {
		show(this, severity, title, text);
	}

	public void showMessage(RKResponse response) {
		show(this, response);
	}

	static void show(Component parent, int severity, String title, String text) {
		int type = switch (severity) {
		case 1 -> JOptionPane.INFORMATION_MESSAGE;
		case 2 -> JOptionPane.WARNING_MESSAGE;
		case 4 -> JOptionPane.ERROR_MESSAGE;
		default -> JOptionPane.PLAIN_MESSAGE;
		};
		JOptionPane.showMessageDialog(parent, text, title, type);
	}

	static void show(Component parent, RKResponse response) {
		if (response.getException() != null) {
			show(parent, 4, "Error", response.getException().getLocalizedMessage());
		} else if (response.booleanValue()) {
			show(parent, 1, "Done", "The operation succeeded.");
		} else {
			show(parent, 2, "Failed", "The operation failed.");
		}
	}
}
