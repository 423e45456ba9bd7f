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

import org.eclipse.core.runtime.IStatus;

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

	/** @param severity an {@link IStatus} severity: INFO, WARNING or ERROR */
	public void showMessage(int severity, String title, String text) {
		show(this, severity, title, text);
	}

	public void showMessage(RKResponse response) {
		show(this, response);
	}

	static void show(Component parent, int severity, String title, String text) {
		int type = switch (severity) {
		case IStatus.INFO -> JOptionPane.INFORMATION_MESSAGE;
		case IStatus.WARNING -> JOptionPane.WARNING_MESSAGE;
		case IStatus.ERROR -> JOptionPane.ERROR_MESSAGE;
		default -> JOptionPane.PLAIN_MESSAGE;
		};
		JOptionPane.showMessageDialog(parent, text, title, type);
	}

	static void show(Component parent, RKResponse response) {
		if (response.getException() != null) {
			show(parent, IStatus.ERROR, "Error", response.getException().getLocalizedMessage());
		} else if (response.booleanValue()) {
			show(parent, IStatus.INFO, "Done", "The operation succeeded.");
		} else {
			show(parent, IStatus.WARNING, "Failed", "The operation failed.");
		}
	}
}
