/*
 * Shows the product keys held by the activation utilities as a read-only table with one row per
 * licensed feature, and lets the user add, update or remove keys through three buttons. Add and
 * update first apply the parent panel's pending preferences. Every action then calls the
 * activation utilities inside a SwingWorker, and in done(), on the event thread, either reloads
 * the table through populateFeatures or shows an error dialog. The table selection drives whether
 * Update and Remove are enabled. The key in the selected row's first column is used to look the
 * ProductKey up again in the feature manager.
 */
package com.tallarix.keys.rice.ui.swing;

import com.tallarix.licensing.activation.ActivationUtils;
import com.tallarix.licensing.activation.FeatureManager;
import com.tallarix.licensing.common.LicensingUtils;
import com.tallarix.licensing.model.Feature;
import com.tallarix.licensing.model.ProductKey;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.MaskFormatter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A JPanel that displays the activation license table.
 */
public class ActivationLicenseTablePanel extends JPanel {

    private static final long serialVersionUID = 2014346632180266935L;

    private static final Logger logger = LoggerFactory.getLogger(ActivationLicenseTablePanel.class);

    // Table model constants
    private static final String[] tableColumnNames = { "Product Key", "Feature ID", "Feature Name", "Customer Name" };

    /**
     * Rebuilt wholesale by populateFeatures; its column order, with the key first, is what
     * getSelectedProductKey reads from column 0.
     */
    private DefaultTableModel tableModel;
    private JTable licenseTable;
    private JPanel buttonsPanel;
    private JButton updateButton;
    private JButton removeButton;
    /**
     * performOk delegates to this parent, and add and update call performOk before touching the
     * activation utilities.
     */
    private ActivationLicensePreferencesPanel activationLicensePreferencesPanel;

    /**
     * Constructor for ActivationLicenseTablePanel.
     * 
     * @param activationLicensePreferencesPanel The parent activation license preferences panel.
     */
    public ActivationLicenseTablePanel(ActivationLicensePreferencesPanel activationLicensePreferencesPanel) {
        this.activationLicensePreferencesPanel = activationLicensePreferencesPanel;
        // The buttons must exist before initLicensePanel, because the selection listener
        // registered there calls updateButtonEnablement, which dereferences updateButton and
        // removeButton; initPanel comes last because it places licenseTable and buttonsPanel into
        // the layout.
        initButtonsPanel();
        initLicensePanel();
        initPanel();
    }

    /**
     * Initializes the license panel.
     */
    public void initLicensePanel() {
        tableModel = new DefaultTableModel(null, tableColumnNames);
        licenseTable = new JTable(tableModel);
        // A null default editor for Object makes every cell non-editable, since DefaultTableModel
        // reports Object as the class of each column, so rows change only through
        // populateFeatures.
        licenseTable.setDefaultEditor(Object.class, null);
        
        // Enable button if a table item is selected
        ListSelectionListener selectionListener = selectionEvent -> updateButtonEnablement();
        licenseTable.getSelectionModel().addListSelectionListener(selectionListener);
        // Fills the table at construction; if the activation utilities are not yet initialized,
        // the table stays empty until a later add, update or remove reloads it.
        populateFeatures();
    }

    /**
     * Initializes the buttons panel.
     */
    private void initButtonsPanel() {
        // Setup buttons panel
        buttonsPanel = new JPanel(new GridLayout(1, 0, 5, 5));
        // Add is a local button that updateButtonEnablement never touches; only Update and Remove
        // follow the table selection.
        JButton addButton = new JButton("Add");
        addButton.addActionListener(actionEvent -> addProductKey());
        updateButton = new JButton("Update");
        updateButton.addActionListener(actionEvent -> updateProductKey());
        removeButton = new JButton("Remove");
        removeButton.addActionListener(actionEvent -> removeProductKey());
        buttonsPanel.add(addButton);
        buttonsPanel.add(updateButton);
        buttonsPanel.add(removeButton);
    }

    /**
     * Initializes the panel.
     */
    private void initPanel() {
        // Setup panel
        setLayout(new BorderLayout());
        JScrollPane scrollPane = new JScrollPane(licenseTable);
        add(scrollPane, BorderLayout.CENTER);
        add(buttonsPanel, BorderLayout.SOUTH);
        // Sets the starting state: with no row selected, Update and Remove begin disabled.
        updateButtonEnablement();
    }

    /**
     * Adds a product key.
     */
    public void addProductKey() {
        // Apply pending preference changes first.
        performOk();
        
        String productKeyString = showAddProductKeyDialog();

        // Validation is repeated on the upper-cased string returned by the dialog; a rejected key
        // ends the action silently, with no background work.
        ProductKey productKey = new ProductKey(productKeyString);
        if (!LicensingUtils.validateProductKey(productKey)) {
            return;
        }

        // doInBackground runs off the event thread and done() runs on the event dispatch thread,
        // so the table reload and the dialogs happen there.
        SwingWorker<Boolean, Void> worker = new SwingWorker<Boolean, Void>() {
            @Override
            protected Boolean doInBackground() throws Exception {
                ActivationUtils activationUtils = ActivationUtils.getInstance();
                if (!activationUtils.isInitialized()) {
                    // Uninitialized activation utilities are reported as false, which done() shows
                    // as a failed add rather than an exception.
                    return false;
                }
                return activationUtils.addProductKey(productKey);
            }

            @Override
            protected void done() {
                if (!isCancelled()) {
                    try {
                        // get() rethrows any exception from doInBackground wrapped in
                        // ExecutionException; that case is handled below like a false result, but
                        // is also logged.
                        boolean result = get();
                        if (!result) {
                            showInvalidProductKeyMessage(true, productKeyString);
                        } else {
                            populateFeatures();
                        }
                    } catch (InterruptedException | ExecutionException e) {
                        logger.error("Unable to add Product Key: {}.", productKeyString, e);
                        showInvalidProductKeyMessage(true, productKeyString);
                    }
                }
            }
        };
        worker.execute();
    }

    /**
     * Updates a product key.
     */
    public void updateProductKey() {
        // Apply pending preference changes first.
        performOk();
        
        int selectedRow = licenseTable.getSelectedRow();
        if (selectedRow == -1) {
            return;
        }
        // The key is resolved on the event thread before the worker starts, so the background task
        // works on the row selected when the button was pressed, even if the selection changes
        // meanwhile.
        ProductKey selectedProductKey = getSelectedProductKey();
        // Captured for the error message and the log; it is null when the selected row no longer
        // maps to a ProductKey known to the feature manager.
        final String updatedProductKeyString = selectedProductKey != null ? selectedProductKey.getKey() : null;
        SwingWorker<Boolean, Void> worker = new SwingWorker<Boolean, Void>() {
            @Override
            protected Boolean doInBackground() throws Exception {
                ActivationUtils activationUtils = ActivationUtils.getInstance();
                if (!activationUtils.isInitialized()) {
                    return false;
                }
                // Passes the existing ProductKey object; no new key text is asked for when
                // updating.
                return activationUtils.updateProductKey(selectedProductKey);
            }

            @Override
            protected void done() {
                if (!isCancelled()) {
                    try {
                        boolean result = get();
                        if (!result) {
                            // false selects the "updated" wording in the shared failure message.
                            showInvalidProductKeyMessage(false, updatedProductKeyString);
                        } else {
                            populateFeatures();
                        }
                    } catch (InterruptedException | ExecutionException e) {
                        logger.error("Unable to update Product Key: {}.", updatedProductKeyString, e);
                        showInvalidProductKeyMessage(false, updatedProductKeyString);
                    }
                }
            }
        };
        worker.execute();
    }

    /**
     * Removes a product key.
     */
    public void removeProductKey() {
        int selectedRow = licenseTable.getSelectedRow();
        if (selectedRow == -1) {
            return;
        }

        ProductKey selectedProductKey = getSelectedProductKey();
        final String removedProductKeyString = selectedProductKey != null ? selectedProductKey.getKey() : null;
        // The confirmation happens before any background work; answering No or closing the dialog
        // leaves the key in place.
        if (!showRemoveProductKeyDialog(removedProductKeyString)) {
            return;
        }

        // Unlike add and update, removal returns no result and does not apply pending preferences
        // first.
        SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() throws Exception {
                ActivationUtils activationUtils = ActivationUtils.getInstance();
                if (!activationUtils.isInitialized()) {
                    return null;
                }

                activationUtils.removeProductKey(selectedProductKey);
                return null;
            }

            @Override
            protected void done() {
                if (!isCancelled()) {
                    try {
                        get();
                    } catch (InterruptedException | ExecutionException removeProductKeyException) {
                        // A failed removal is only logged; no dialog is shown.
                        logger.error("Unable to remove Product Key: {}.", removedProductKeyString, removeProductKeyException);
                    }
                    // The table is reloaded whether or not the removal threw, so it shows whatever
                    // the activation utilities now hold.
                    populateFeatures();
                }
            }
        };
        worker.execute();
    }

    /**
     * Shows the add product key dialog.
     * 
     * @return The product key string.
     */
    private String showAddProductKeyDialog() {
        // Setup product key details dialog
        JPanel productKeyDetailsDialog = new JPanel(new BorderLayout());
        JPanel productKeyPanel = new JPanel(new FlowLayout());
        MaskFormatter productKeyFormatter = null;
        JFormattedTextField productKeyField = null;
        try {
            // The mask accepts 15 letters or digits in three groups of five with fixed hyphens,
            // and shows '_' in every unfilled position.
            productKeyFormatter = new MaskFormatter("AAAAA-AAAAA-AAAAA");
            productKeyFormatter.setPlaceholderCharacter('_');
            productKeyField = new JFormattedTextField(productKeyFormatter);
            // Fixes the width at 150 pixels and keeps the default height.
            productKeyField.setPreferredSize(new Dimension(150, productKeyField.getPreferredSize().height));
            productKeyField.setHorizontalAlignment(SwingUtilities.CENTER);
            productKeyPanel.add(productKeyField);
            JLabel infoLabel = new JLabel("Please enter only alphanumeric characters.");
            infoLabel.setHorizontalAlignment(SwingUtilities.CENTER);
            productKeyDetailsDialog.add(productKeyPanel, BorderLayout.CENTER);
            productKeyDetailsDialog.add(infoLabel, BorderLayout.NORTH);
        } catch (ParseException parseException) {
            // If the mask cannot be built, productKeyField stays null, the dialog shows an empty
            // panel, and the method returns null whatever the user picks.
            logger.error("Error: Couldn't initialize Product Key formatter.", parseException);
        }

        // Show product key details dialog
        String productKeyDetailsDialogTitle = "Add Product Key";
        int selectionValue = JOptionPane.showConfirmDialog(this, productKeyDetailsDialog, productKeyDetailsDialogTitle, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null);
        if (selectionValue == JOptionPane.OK_OPTION && productKeyField != null) {
            String productKey = productKeyField.getText();
            // getText returns the masked text including hyphens, so "abc12-def34-gh567" is
            // validated and then returned as "ABC12-DEF34-GH567".
            if (LicensingUtils.validateProductKey(new ProductKey(productKey))) {
                return productKey.toUpperCase();
            } else {
                // An invalid key shows the format message and falls through to return null, as
                // Cancel does.
                showInvalidProductKeyFormatMessage();
            }
        }
        return null;
    }
    
    /** 
     * Shows the remove product key dialog.
     * 
     * @return True if the product key should be removed, false otherwise.
     */
    private boolean showRemoveProductKeyDialog(final String removedProductKeyString) {
        // Confirm that the user wants to remove the key
        String confirmationMessage = "Are you sure you want to remove the product key " + removedProductKeyString + "?";
        String confirmationTitle = "Remove Product Key";
        int selectionValue = JOptionPane.showConfirmDialog(this, confirmationMessage, confirmationTitle,
                JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
        // Only Yes confirms; No, or closing the dialog, returns false.
        if (selectionValue == JOptionPane.YES_OPTION) {
            return true;
        }
        return false;
    }
    
    /**
     * Shows the invalid product key format message.
     */
    private void showInvalidProductKeyFormatMessage() {
        JOptionPane.showMessageDialog(this, "Invalid Product Key format. Please enter a valid Product Key in the format XXXXX-XXXXX-XXXXX.");
    }

    /**
     * Shows the invalid product key message.
     * 
     * @param isAdding True if the product key is being added, false otherwise.
     * @param productKey The product key string.
     */
    private void showInvalidProductKeyMessage(boolean isAdding, String productKey) {
        final String actionString = isAdding ? "added" : "updated";
        // %n inserts the platform line separator, which splits the message over two lines.
        JOptionPane.showMessageDialog(this, String.format(
                "The Product Key \"%s\" could not be %s.%nPlease validate your key and license server connection configuration.", 
                productKey, actionString));
    }

    /**
     * Populates the features in the table.
     */
    private void populateFeatures() {
        ActivationUtils activationUtils = ActivationUtils.getInstance();
        // Without initialized activation utilities the existing rows are left as they are, not
        // cleared.
        if (!activationUtils.isInitialized()) {
            return;
        }

        List<ProductKey> productKeys = activationUtils.getProductKeys();
        Object[][] tableData = convertDataToArray(productKeys);
        // setDataVector replaces all rows and columns and fires a structure change, which clears
        // the table selection and, through the selection listener, disables Update and Remove.
        tableModel.setDataVector(tableData, tableColumnNames);
    }

    /**
     * Gets the selected product key.
     * 
     * @return The selected product key.
     */
    private ProductKey getSelectedProductKey() {
        ActivationUtils activationUtils = ActivationUtils.getInstance();
        if (!activationUtils.isInitialized()) {
            return null;
        }

        // Get selected row from table
        int selectedRow = licenseTable.getSelectedRow();
        // A missing selection or an empty key cell yields null.
        if (selectedRow == -1 || tableModel.getValueAt(selectedRow, 0) == null) {
            return null;
        }

        // Get product key from table
        String key = tableModel.getValueAt(selectedRow, 0).toString();
        FeatureManager featureManager = activationUtils.getFeatureManager();
        if (key != null && featureManager != null) {
            // The table stores only the key string, so the full ProductKey is looked up again in
            // the feature manager; a key it no longer knows yields null.
            ProductKey selectedProductKey = featureManager.getProductKey(key);
            if (selectedProductKey != null) {
                return selectedProductKey;
            }
        }
        return null;
    }

    /**
     * Enables or disables the update and remove buttons based on whether a table item is selected.
     */
    private void updateButtonEnablement() {
        // getSelectedRow returns -1 when nothing is selected, so both buttons are enabled only
        // while a row is selected.
        boolean isEnabled = licenseTable.getSelectedRow() >= 0;
        updateButton.setEnabled(isEnabled);
        removeButton.setEnabled(isEnabled);
    }

    /**
     * Performs the ok action of the parent preferences panel.
     */
    public void performOk() {
        activationLicensePreferencesPanel.performOk();
    }

    /**
     * Converts the data to an array to populate features table.
     * 
     * @return The converted data at Object[][].
     */
    public static Object[][] convertDataToArray(List<ProductKey> productKeys) {
        List<Object[]> data = new ArrayList<>();
        for (ProductKey productKey : productKeys) {
            for (Feature feature : productKey.getFeatures()) {
                // Each feature gets its own row with the key repeated: a key with three features
                // gives three rows, and a key with no features gives none.
                data.add(new Object[] { productKey.getKey(), feature.getFeatureID(), feature.getName(), feature.getLicensedTo() });
            }
        }
        // Passing a zero-length array lets toArray allocate one of the right size; an empty key
        // list gives an empty table.
        return data.toArray(new Object[0][0]);
    }
}
