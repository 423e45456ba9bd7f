package com.tallarix.keys.rice.ui.swing;

import com.tallarix.common.lnf.UIUtils;
import com.tallarix.keys.core.controller.LicenseUtils;
import com.tallarix.keys.core.model.RKResponse;
import com.tallarix.keys.core.ui.TitledPanel;
import com.tallarix.keys.core.ui.tree.LicenseTree;
import com.tallarix.keys.rice.DashBoardLicenseUtils;

import java.awt.BorderLayout;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.tree.TreePath;

/**
 * The Ross Keys license preferences panel.
 */
public class RossKeysLicensePreferencesPanel extends TitledPanel {

    private static final long serialVersionUID = 7834610206150804986L;

    private static final String PANEL_NAME = "Ross Key Based Licensing";

    /** Reference to the tree containing license information */
    private final LicenseTree licenseTree;

    /** Tree panel for displaying licenses */
    private RossKeysLicenseTreePanel rossKeysLicenseTreePanel;
    /** Details panel for displaying details of the selected license */
    private RossKeysLicenseDetailsPanel rossKeysLicenseDetailsPanel;

    /**
     * Constructor for the RossKeysLicensePreferencesPanel class. Obtains the default license utilities and creates
     * the tree and panel.
     */
    public RossKeysLicensePreferencesPanel() {
        LicenseUtils licenseUtils = DashBoardLicenseUtils.getDefault();
        // The tree must exist before initPanel, because the tree panel is constructed with it.
        licenseTree = new LicenseTree(licenseUtils);
        initPanel(licenseUtils);
    }

    /**
     * Initializes the panel's components and layout.
     * 
     * @param licenseUtils The license utilities for managing licenses
     */
    public void initPanel(LicenseUtils licenseUtils) {
        setLayout(new BorderLayout());

        rossKeysLicenseTreePanel = new RossKeysLicenseTreePanel(this, licenseUtils, licenseTree);
        rossKeysLicenseDetailsPanel = new RossKeysLicenseDetailsPanel(this, licenseUtils);
        
        JPanel contentPanel = getContentPanel();
        contentPanel.setLayout(new BorderLayout());
        UIUtils.formatBottomJPanel(this);
        
        // Runs after both child panels are created, since the split pane places them.
        initSplitPane();
    }

    /**
     * Initializes the split pane that divides the tree panel and details panel.
     * Sets up the layout and adds the appropriate components.
     */
    private void initSplitPane() {
        JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        splitPane.setBorder(null);

        splitPane.setTopComponent(rossKeysLicenseTreePanel);
        splitPane.setBottomComponent(rossKeysLicenseDetailsPanel);
        splitPane.setOneTouchExpandable(true);
        // A proportional divider location has no effect until the split pane has a size, which is
        // why the resize handler sets it again.
        splitPane.setDividerLocation(0.3);
        // Extra space from resizing is divided evenly between the tree and the details.
        splitPane.setResizeWeight(0.5);

        addComponentListener(splitPane);
        add(splitPane, BorderLayout.CENTER);

    }

    /**
     * Adds a component listener to the panel that loads tree data when the panel is first shown or resized.
     * 
     * @param splitPane The splitPane
     */
    private void addComponentListener(JSplitPane splitPane) {
        addComponentListener(new ComponentListener() {
            // Tree data is loaded lazily on the first show or resize rather than in the
            // constructor; this flag limits it to one load.
            boolean dataloaded = false;

            public void componentHidden(ComponentEvent e) {
            }

            public void componentMoved(ComponentEvent e) {
            }

            public void componentShown(ComponentEvent e) {
                if (!dataloaded)
                    refreshLicenseDetails();

                dataloaded = true;
            }

            // resize
            public void componentResized(ComponentEvent e) {
                // Whichever of the show and resize events arrives first triggers the single load.
                if (!dataloaded)
                    refreshLicenseDetails();

                dataloaded = true;
                // Runs on every resize, so a divider the user has dragged returns to the middle
                // whenever the panel resizes.
                splitPane.setDividerLocation(0.5);
            }
        });
    }

    /**
     * Refreshes the data in the license tree.
     * 
     * @return The response from the refresh operation
     */
    RKResponse refreshLicenseTreeData() {
        return licenseTree.refreshData();
    }

    /**
     * Gets the currently selected tree path.
     * 
     * @return The selected tree path or null if no selection
     */
    TreePath getSelectedTreePath() {
        if (licenseTree == null) {
            return null;
        } else {
            return licenseTree.getSelectionModel().getSelectionPath();
        }
    }

    /**
     * Refreshes the details panel based on the current tree selection.
     */
    void refreshFromTree() {
        rossKeysLicenseDetailsPanel.refreshFromTree();
    }

    /**
     * Refreshes the license details panel.
     */
    void refreshLicenseDetails() {
        // Reloads the tree data, then re-reads the details from the current selection.
        rossKeysLicenseDetailsPanel.doRefresh();
    }

    @Override
    public String getName() {
        // Used as the tab title in LicensePreferences.
        return PANEL_NAME;
    }
}
