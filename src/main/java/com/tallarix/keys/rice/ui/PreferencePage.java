package com.tallarix.keys.rice.ui;

import com.tallarix.common.lnf.rice.util.SWTSwingFriendlyFrame;
import com.tallarix.keys.rice.ui.swing.LicensePreferences;

import java.awt.BorderLayout;

import javax.swing.SwingUtilities;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * License preference page for the Licensing preferences in the Eclipse workbench. 
 *
 */

public class PreferencePage extends org.eclipse.jface.preference.PreferencePage implements IWorkbenchPreferencePage {

	private final static int PAGE_WIDTH = 1000;
	private final static int PAGE_HEIGHT = 600;
	
	private SWTSwingFriendlyFrame swingFrame;
	private LicensePreferences licensePreferences;
	
	public PreferencePage() {
		super();
	}

	public PreferencePage(String title) {
		super(title);
	}

	public PreferencePage(String title, ImageDescriptor image) {
		super(title, image);
	}

	@Override
	protected Control createContents(Composite parent) {
		// The callback re-queues itself on the SWT thread until the page has created its Apply and
		// Defaults buttons, and only then enables them.
		swingFrame = SWTSwingFriendlyFrame.createWithSWTCallback(parent, new Runnable() {		
			@Override
			public void run() {
				loadInEDT();
				
				// The page may have been closed before this callback ran, so stop here rather than
				// touch disposed buttons.
				if (swingFrame.isDisposed())
					return;
				
				if (getApplyButton()==null)
					// The createContents method is run from createControl before it has created the
					// apply and default buttons. When this is called the first time that the swing
					// stuff loads, those buttons won't be created yet. So we queue this to check again
					// later when they get created.
					Display.getCurrent().asyncExec(this);
				else {
					if (!getApplyButton().isDisposed())
						getApplyButton().setEnabled(true);
					
					if (!getDefaultsButton().isDisposed())
						getDefaultsButton().setEnabled(true);
				}
			}
		});
		return swingFrame.getComposite();
	}

	@Override
	public void init(IWorkbench workbench) {
	}

	/**
	 * Builds the Swing panel on the event dispatch thread: it runs inline when already there,
	 * otherwise it is queued and may not exist yet when this method returns.
	 */
	private void loadInEDT() {
		Runnable task = new Runnable() {
			public void run() {
				licensePreferences = new LicensePreferences();		
				
				// The frame can be disposed before a queued task runs; the panel is still created
				// but is not added.
				if (!swingFrame.isDisposed()) {
					swingFrame.getContentPane().setLayout(new BorderLayout());
					swingFrame.getContentPane().add(licensePreferences, BorderLayout.CENTER);
				}
			}
		};
		if (SwingUtilities.isEventDispatchThread()) {
			task.run();
		} else {
			SwingUtilities.invokeLater(task);
		}
	}

	@Override
	public void dispose() {
		// A page whose contents were never created has no frame, and one already disposed is
		// skipped.
		if (swingFrame != null && !swingFrame.isDisposed())
			swingFrame.dispose();
		
		super.dispose();
	}
	
	@Override
	public Point doComputeSize() {
		// Fixed size of 1000 x 600 pixels, whatever the embedded Swing content prefers.
		return new Point(PAGE_WIDTH, PAGE_HEIGHT);
	}

    @Override
    public boolean performOk() {
        // Saving is handed to the Swing panel; the page always returns true so the dialog can
        // close.
        licensePreferences.performOk();
        return true;
    }
    
}
