package com.tallarix.keys.rice.ui.swing;

import com.tallarix.keys.core.ui.TitledPanel;

import javax.swing.JTabbedPane;

/**
 * The main license preferences panel that contains the tabs for the different license preferences.
 */
public class LicensePreferences extends TitledPanel {

    private static final long serialVersionUID = 7834610206150804986L;

    private ActivationLicensePreferencesPanel activationLicensePreferencesPanel;
    
    /**
     * Constructor for the LicensePreferences class.
     */
    public LicensePreferences() {
        initializePanel();
    }

    /**
     * Initializes the license preferences panel.
     */
    private void initializePanel() {
        JTabbedPane tabbedPane = new JTabbedPane();
        RossKeysLicensePreferencesPanel rossKeysLicensePreferencesPanel = new RossKeysLicensePreferencesPanel();
        // Kept in a field because performOk delegates to it.
        activationLicensePreferencesPanel = new ActivationLicensePreferencesPanel();
        // Each tab title comes from the panel's getName; this tab is added first, so it is the one
        // initially shown.
        tabbedPane.add(activationLicensePreferencesPanel.getName(), activationLicensePreferencesPanel);
        tabbedPane.add(rossKeysLicensePreferencesPanel.getName(), rossKeysLicensePreferencesPanel);
        add(tabbedPane);
    }
    
    /**
     * Performs the ok action of the activation license preferences.
     */
    public void performOk() {
        // Only the activation tab is committed here.
        activationLicensePreferencesPanel.performOk();
    }
}
