/*
 * Stacks the connection settings panel above the license table panel and forwards the preference
 * page's OK action to the connection panel only, so the connection settings are the only thing
 * saved here.
 */
package com.tallarix.keys.rice.ui.swing;

import com.tallarix.keys.core.ui.TitledPanel;

import java.awt.BorderLayout;

/**
 * Provides UI components to set up connection to the Activation License server and install new licenses. 
 *
 */
public class ActivationLicensePreferencesPanel extends TitledPanel {

    private static final long serialVersionUID = -3925908305453287019L;

    private static final String PANEL_NAME = "Software Based Licensing";
    
    private ActivationLicenseConnectionPanel connectionPanel;
    
    public ActivationLicensePreferencesPanel() {
        initPanel();
    }
    
    // Initialisation ---------------------------------------------------------
    
    private void initPanel() {
    	setLayout(new BorderLayout());
    	initConnectionPanel();
    	initLicensesPanel();
    }
    
    private void initConnectionPanel() {
    	connectionPanel = new ActivationLicenseConnectionPanel();
    	add(connectionPanel, BorderLayout.NORTH);
    }
    
    private void initLicensesPanel() {
    	// The table panel is given this panel when it is created.
    	ActivationLicenseTablePanel tablePanel = new ActivationLicenseTablePanel(this);
    	add(tablePanel, BorderLayout.CENTER);
    }
    
    /**
     * Returns a fixed title instead of the component name set through setName.
     */
    @Override
    public String getName() {
        return PANEL_NAME;
    }
    
    // Interface implementation -----------------------------------------------
    
    public void performOk() {
        connectionPanel.performOk();
    }

}
