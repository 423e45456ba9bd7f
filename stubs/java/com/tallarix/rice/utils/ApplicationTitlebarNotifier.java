/*
 * Stand-in for the maker's RICE library (com.tallarix.rice), which is not available here:
 * written from its callers in this plug-in.
 */
package com.tallarix.rice.utils;

import com.tallarix.common.util.IApplicationTitlebarNotifier;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Shows a message after the main window's own title, on the host's display.
 */
public class ApplicationTitlebarNotifier implements IApplicationTitlebarNotifier<String> {

	private static final String TITLE_KEY = "applicationTitle"; //$NON-NLS-1$

	private static final ApplicationTitlebarNotifier INSTANCE = new ApplicationTitlebarNotifier();

	public static ApplicationTitlebarNotifier getInstance() {
		return INSTANCE;
	}

	@Override
	public void performUpdate(String message) {
		Display display = Display.getDefault();
		if (display.isDisposed()) {
			return;
		}
		display.asyncExec(() -> {
			for (Shell shell : display.getShells()) {
				if (shell.getParent() == null) {
					if (shell.getData(TITLE_KEY) == null) {
						shell.setData(TITLE_KEY, shell.getText());
					}
					String title = (String) shell.getData(TITLE_KEY);
					shell.setText(message == null || message.isEmpty() ? title : title + " - " + message); //$NON-NLS-1$
					return;
				}
			}
		});
	}
}
