/*
 * Stand-in for the maker's common library (com.tallarix.common), which is not available
 * here: written from its callers in this plug-in.
 */
package com.tallarix.common.lnf.rice.util;

import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;

import javax.swing.JRootPane;

import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Swing content inside an SWT composite, on SWT's SWT_AWT bridge.
 */
public class SWTSwingFriendlyFrame {

	private final Composite composite;
	private final JRootPane rootPane = new JRootPane();

	private SWTSwingFriendlyFrame(Composite parent) {
		composite = new Composite(parent, SWT.EMBEDDED | SWT.NO_BACKGROUND);
		Frame frame = SWT_AWT.new_Frame(composite);
		frame.add(rootPane);
		// What is added to the content pane shows at once, laid out to the frame's size.
		rootPane.getContentPane().addContainerListener(new ContainerAdapter() {
			@Override
			public void componentAdded(ContainerEvent e) {
				rootPane.revalidate();
				rootPane.repaint();
			}
		});
	}

	/**
	 * Creates the frame in {@code parent}; the callback runs on the SWT thread once the
	 * frame exists.
	 *
	 * @param parent the SWT parent
	 * @param callback run on the SWT thread after the frame is created
	 * @return the frame
	 */
	public static SWTSwingFriendlyFrame createWithSWTCallback(Composite parent, Runnable callback) {
		SWTSwingFriendlyFrame frame = new SWTSwingFriendlyFrame(parent);
		parent.getDisplay().asyncExec(callback);
		return frame;
	}

	public Composite getComposite() {
		return composite;
	}

	public Container getContentPane() {
		return rootPane.getContentPane();
	}

	public boolean isDisposed() {
		return composite.isDisposed();
	}

	public void dispose() {
		composite.dispose();
	}
}
