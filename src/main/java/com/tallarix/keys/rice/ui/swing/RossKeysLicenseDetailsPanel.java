/*
 * Shows the details of the license node selected in the parent panel's tree, and offers
 * install/update and remove actions for it. The panel keeps no selection of its own:
 * refreshFromTree reads the parent's selected path, builds a details message from a
 * LicenseTreeNode and sets the button states, or clears everything when no such node is selected.
 * Both actions call the license utilities, then have the parent reload its tree data and re-read
 * the selection, so the text and buttons match the reloaded tree.
 */
package com.tallarix.keys.rice.ui.swing;

import com.tallarix.common.lnf.UIUtils;
import com.tallarix.keys.core.RKException;
import com.tallarix.keys.core.controller.LicenseUtils;
import com.tallarix.keys.core.model.RKResponse;
import com.tallarix.keys.core.ui.KeyInstallPanel;
import com.tallarix.keys.core.ui.RKLicenseDetailsMessage;
import com.tallarix.keys.core.ui.RKLicenseDetailsText;
import com.tallarix.keys.core.ui.TitledPanel;
import com.tallarix.keys.core.ui.tree.LicenseTreeNode;
import com.tallarix.keys.rice.DashBoardRKStrings;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.tree.TreePath;

import org.eclipse.core.runtime.IStatus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A JPanel that displays the details of a Ross Keys license.
 */
public class RossKeysLicenseDetailsPanel extends TitledPanel {

    private static final long serialVersionUID = -7879876024778942876L;
    
    private static final Logger logger = LoggerFactory.getLogger(RossKeysLicenseDetailsPanel.class);
    
    /**
     * Supplies the tree selection and the tree reloads; every refresh in this panel goes through
     * it.
     */
    private final RossKeysLicensePreferencesPanel parentPanel;
    private final LicenseUtils licenseUtils;

    /** The text panel for displaying license details */
    private RKLicenseDetailsText detailsText;
    /** The message object containing license information */
    private RKLicenseDetailsMessage detailsMessage;
    /** Button for adding/updating a license */
    private JButton addButton;
    /** Button for removing a license */
    private JButton removeButton;

    /**
     * Constructor for the RossKeysLicenseDetailsPanel class.
     * 
     * @param parentPanel The parent Ross Keys license preferences panel.
     * @param licenseUtils The license utils for managing licenses.
     */
    public RossKeysLicenseDetailsPanel(RossKeysLicensePreferencesPanel parentPanel, LicenseUtils licenseUtils) {
        this.parentPanel = parentPanel;
        this.licenseUtils = licenseUtils;
        initPanel();
    }
    
    /**
     * Initializes the panel's components and layout.
     */
    void initPanel() {
        setLayout(new BorderLayout());
        UIUtils.formatInsetJPanel(this);

        detailsText = new RKLicenseDetailsText(false);
        detailsText.setBorder(null);

        JPanel buttonPanel = new JPanel(new GridLayout(1, 2, 5, 0));

        addButton = new JButton(DashBoardRKStrings.getMessage(DashBoardRKStrings.LICENSEPREFS_INSTALL));
        // Both buttons start disabled, and only refreshFromTree enables them, once a license node
        // is selected.
        addButton.setEnabled(false);
        addButton.addActionListener(e -> doUpdateLicense());

        removeButton = new JButton(DashBoardRKStrings.getMessage(DashBoardRKStrings.LICENSEPREFS_REMOVE));
        removeButton.setEnabled(false);
        removeButton.addActionListener(e -> doRemoveLicense());

        buttonPanel.add(addButton);
        buttonPanel.add(removeButton);

        add(detailsText, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);
    }

    /**
     * Handles the update/install license button action.
     * Opens the key install panel dialog and refreshes data if installation was successful.
     */
    private void doUpdateLicense() {
        // With no current message or descriptor both buttons are disabled, and the refreshFromTree
        // call at the end then sets them again from the tree selection.
        if ((detailsMessage == null) || (detailsMessage.getLicenseDescriptor() == null)) {
            addButton.setEnabled(false);
            removeButton.setEnabled(false);
        } else {
            try {
                KeyInstallPanel kip = new KeyInstallPanel(licenseUtils,
                        detailsMessage.getLicenseDescriptor().getFullFeatureID());
                // A true result triggers doRefresh, which reloads the tree; false skips the
                // reload.
                boolean install = kip.performActionInDialog(this);
                if (install)
                    doRefresh();

            } catch (RKException rkException) {
                // RKException from building the install panel or running its dialog is wrapped in
                // a response and shown to the user instead of being thrown.
                showMessage(new RKResponse(rkException));
            }
        }

        // Runs on every path, including after an exception, so the text and buttons follow the
        // current tree selection.
        refreshFromTree();
    }

    /**
     * Handles the remove license button action.
     * Prompts for confirmation before removing the license.
     */
    private void doRemoveLicense() {
        if (detailsMessage == null) {
            return;
        }

        int result = JOptionPane.showConfirmDialog(this,
                DashBoardRKStrings.getMessage(DashBoardRKStrings.LICENSEPREFS_REMOVE_CONFIRM_MESSAGE),
                DashBoardRKStrings.getMessage(DashBoardRKStrings.LICENSEPREFS_REMOVE_CONFIRM_TITLE),
                JOptionPane.YES_NO_OPTION);

        if (result == JOptionPane.YES_OPTION) {
            // Removal is keyed by the descriptor's full feature ID and runs synchronously on the
            // calling thread.
            RKResponse response = licenseUtils.getLicenseDataManager()
                    .removeLicense(detailsMessage.getLicenseDescriptor().getFullFeatureID());

            if (null != response.getException()) {
                logger.error("Error while removing license.", response.getException());
                showMessage(IStatus.ERROR, "Unable to Remove License",
                        response.getException().getLocalizedMessage());
            }

            // The tree is reloaded even when removal failed, and the panel then re-reads the
            // selection.
            parentPanel.refreshLicenseTreeData();
            refreshFromTree();
        }
    }

    /**
     * Refreshes the panel's data.
     */
    public void doRefresh() {
        RKResponse response = parentPanel.refreshLicenseTreeData();

        // A false booleanValue marks a failed refresh; it is logged, with the exception when there
        // is one, shown to the user, and the panel still refreshes from the tree.
        if (!response.booleanValue()) {
            if (null != response.getException()) {
                logger.error("Error while refreshing tree data.", response.getException());
            } else {
                logger.error("Error while refreshing tree data.");
            }
            showMessage(response);
        }

        refreshFromTree();
    }

    /**
     * Refreshes the panel based on the currently selected tree node.
     */
    public void refreshFromTree() {
        TreePath path = parentPanel.getSelectedTreePath();

        if (path != null) {
            Object object = path.getLastPathComponent();
            // Only a LicenseTreeNode carries license data; any other node type, like an empty
            // selection, falls through to clear().
            if (object instanceof LicenseTreeNode) {
                LicenseTreeNode treeNode = (LicenseTreeNode) object;

                detailsMessage = new RKLicenseDetailsMessage(treeNode.getDescriptor(), treeNode.getData(),
                        treeNode.getValidationStatus());
                detailsText.setDetailsMessage(detailsMessage);

                addButton.setEnabled(true);
                // Install is enabled for any license node, but Remove only when the node has
                // license data or its validation status holds an exception.
                removeButton.setEnabled((treeNode.getData() != null) || (treeNode.getValidationStatus().getException() != null));
                return;
            }
        }

        clear();
    }

    /**
     * Clears the panel's data and disables buttons.
     */
    private void clear() {
        // Nulling the message also makes doRemoveLicense return without prompting.
        detailsMessage = null;
        detailsText.clear();

        addButton.setEnabled(false);
        removeButton.setEnabled(false);
    }
}
