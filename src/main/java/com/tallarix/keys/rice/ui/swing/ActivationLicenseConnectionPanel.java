/*
 * Swing panel that lets the user pick one of two license server types, edit the host name, port
 * and HTTPS flag, test the connection and save it. The constructor builds the server type and
 * connection detail widgets, then loads any stored LicenseServer from the ActivationUtils
 * singleton into them, then applies the locking and default rules in toggleConnectionDetailFields.
 * That order matters because loading writes into the widgets, and the rules read the loaded
 * server's edit flag. getLicenseServerConnectionInfo validates the fields and builds a new
 * LicenseServer from them; testConnection checks it on a background thread and performOk saves it.
 * The licenseServer field holds the loaded or last saved configuration and supplies the host name
 * fallback and the edit flag.
 */
package com.tallarix.keys.rice.ui.swing;

import com.tallarix.licensing.activation.ActivationUtils;
import com.tallarix.licensing.common.HostNameFilter;
import com.tallarix.licensing.common.LicensingUtils;
import com.tallarix.licensing.config.ILicenseServerConfiguration;
import com.tallarix.licensing.model.LicenseServer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.ParseException;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.border.Border;
import javax.swing.text.AbstractDocument;
import javax.swing.text.Document;
import javax.swing.text.DocumentFilter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActivationLicenseConnectionPanel extends JPanel {
    
    private static final Logger logger = LoggerFactory.getLogger(ActivationLicenseConnectionPanel.class);
    private static final long serialVersionUID = -2319223616698032172L;
	
	// Constants --------------------------------------------------------------
    
    private static final Color BORDER_COLOR = Color.BLACK;
	
	// Variables --------------------------------------------------------------
	
	// Server Type panel
	private ButtonGroup serverTypeButtonGroup; 
	private JRadioButton onlineActivationRadioButton;
	private JRadioButton rpmRadioButton;
	
	// Connection details panel
	private JTextField hostNameField;
	private JSpinner portField;
    private JCheckBox httpsCheckBox;
    
    // Data objects
    private LicenseServer licenseServer;
    /**
     * Written only in the worker's done method on the event thread; it is false when the test
     * returns false, fails or is interrupted.
     */
    private boolean isConnectionSuccessful = false;
    /**
     * Set once online activation has been selected and never cleared, so switching to RPM resets
     * the fields only after the user has been through online activation.
     */
    private boolean isConnectionToggleChanged = false;
    
    // Initialisation ---------------------------------------------------------

	public ActivationLicenseConnectionPanel() {
		setLayout(new BorderLayout());
		initServerTypePanel();
		initConnectionDetailsPanel();

        // When ActivationUtils is not initialised, licenseServer stays null, neither radio button
        // is selected, and the fields keep their defaults: empty host, port 80 and HTTPS off.
        getExistingConnectionInfo();
        
        // Once panel is loaded, enable or disable certain parts.
        toggleConnectionDetailFields();
	}
	
	/**
	 * Both radio buttons share one ButtonGroup, so at most one is selected, and clicking either
	 * reruns the field toggle rules.
	 */
	private void initServerTypePanel() {
		JPanel serverTypePanel = new JPanel();
		serverTypePanel.setLayout(new BoxLayout(serverTypePanel, BoxLayout.Y_AXIS));
		Border serverTypeTitleBorder = BorderFactory.createTitledBorder(BorderFactory.createLineBorder(BORDER_COLOR), "Server type");
		// The empty border sits inside the titled line border and pads the radio buttons by 10
		// pixels on each side.
		Border serverTypeEmptyBorder = BorderFactory.createEmptyBorder(10, 10, 10, 10);
		serverTypePanel.setBorder(BorderFactory.createCompoundBorder(serverTypeTitleBorder, serverTypeEmptyBorder));
		
		// Radio buttons
		serverTypeButtonGroup = new ButtonGroup();
		rpmRadioButton = new JRadioButton("Ross Platform Manager");
		serverTypeButtonGroup.add(rpmRadioButton);
		serverTypePanel.add(rpmRadioButton);
		onlineActivationRadioButton = new JRadioButton("Ross Video Online Activation");
		serverTypeButtonGroup.add(onlineActivationRadioButton);
		serverTypePanel.add(onlineActivationRadioButton);
		
		// Add listener events
		ActionListener radioButtonListener = e -> toggleConnectionDetailFields();
		rpmRadioButton.addActionListener(radioButtonListener);
		onlineActivationRadioButton.addActionListener(radioButtonListener);
		
		add(serverTypePanel, BorderLayout.NORTH);
	}
	
	/**
	 * Toggle certain fields in the Connection Details form depending on the user choice of hosting model.
	 */
	private void toggleConnectionDetailFields() {
		// If the default activation server is not accessible, don't allow editing of connection details. 
		boolean canEditActivationServer = licenseServer != null && licenseServer.canEditActivationServer();
		boolean isOnlineActivationSelected = onlineActivationRadioButton.isSelected();
		
		// If we are able to edit the activation server details, then don't change anything.
		// If we're not able to edit the details, and using Online Activation, disable certain values.
		if (!canEditActivationServer){
			// Editing is locked only when the server forbids it, which includes having no loaded
			// server; then online activation makes host, port and HTTPS read only and RPM unlocks
			// them.
			hostNameField.setEditable(!isOnlineActivationSelected);
			portField.setEnabled(!isOnlineActivationSelected);
			httpsCheckBox.setEnabled(!isOnlineActivationSelected);
			
		}
		
		// If we're using Online Activation, immediately change the connection details to be the Ross Video default. 
		if (isOnlineActivationSelected) {
			// This runs on every toggle with online activation selected, including from the
			// constructor, so a loaded online activation configuration is replaced by these fixed
			// values.
			hostNameField.setText("activation.tallarix.cloud");
			portField.setValue(443);
			httpsCheckBox.setSelected(true);
			isConnectionToggleChanged = true;
		}
		
		// If field has not been toggled yet, don't change anything.
		// Otherwise, if we're using RPM, clear the fields and reset it to the default values.
		if (rpmRadioButton.isSelected() && isConnectionToggleChanged) {
			// Example: a loaded RPM server keeps its values until online activation is picked;
			// switching back to RPM then gives an empty host, port 80 and HTTPS off.
			hostNameField.setText("");
			portField.setValue(80);
			httpsCheckBox.setSelected(false);
		}
	}
	
	/**
	 * Change port to 443 if the HTTPS checkbox is selected.
	 */
	private void toggleUseHttpsCheckBox() {
		// The widgets are null until initConnectionDetailsPanel has created them.
		if (httpsCheckBox == null || portField == null) {
			return;
		}
		
		// Only checking the box changes the port; unchecking leaves it at 443 or whatever the user
		// typed.
		if (httpsCheckBox.isSelected()) {
			portField.setValue(443);
		}
	}
	
	private void initConnectionDetailsPanel() {
		// Row 0 holds the host label and a field spanning columns 1 to 5; row 1 holds the port in
		// column 1 and the checkbox, its label and the test button in columns 3 to 5, leaving
		// column 2 empty.
		JPanel connectionDetailsPanel = new JPanel(new GridBagLayout());
		
		connectionDetailsPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(BORDER_COLOR), "Connection Details"));
		Insets insets = new Insets(5, 5, 5, 5);
		
		JLabel hostNameLabel = new JLabel("Host Name:");
		hostNameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		connectionDetailsPanel.add(hostNameLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.NONE, insets, 0, 0));
		hostNameField = new JTextField();
		// The filter is installed before any text is set, so later setText calls from loading and
		// toggling also go through HostNameFilter.
		addFilterToHostNameField();
		hostNameField.setPreferredSize(new Dimension(200, hostNameField.getPreferredSize().height));
		connectionDetailsPanel.add(hostNameField, new GridBagConstraints(1, 0, 5, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
		
		JLabel portLabel = new JLabel("Port:");
		portLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		connectionDetailsPanel.add(portLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.NONE, insets, 0, 0));
		// The spinner accepts 1 to 65535, starts at 80, and the "#" pattern shows the port without
		// grouping separators, e.g. 8080 rather than 8,080.
		portField = new JSpinner(new SpinnerNumberModel(80, 1, 65535, 1));
		JSpinner.NumberEditor editor = new JSpinner.NumberEditor(portField, "#");
		portField.setEditor(editor);
		// Makes a typed port count once focus leaves the text field, not only after Enter.
		addListenerToPortField(editor);
		connectionDetailsPanel.add(portField, new GridBagConstraints(1, 1, 1, 1, 0.5, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
		
		httpsCheckBox = new JCheckBox();
		connectionDetailsPanel.add(httpsCheckBox, new GridBagConstraints(3, 1, 1, 1, 0.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 2), 0, 0));
		// Add listener
		ActionListener useHttpsCheckBoxListener = e -> toggleUseHttpsCheckBox();
		httpsCheckBox.addActionListener(useHttpsCheckBoxListener);
		
		JLabel useHttpsLabel = new JLabel("Use HTTPS connection");
		useHttpsLabel.setHorizontalAlignment(SwingConstants.LEFT);
		connectionDetailsPanel.add(useHttpsLabel, new GridBagConstraints(4, 1, 1, 1, 0.5, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
		
		JButton testConnectionButton = new JButton("Test Connection");
		testConnectionButton.addActionListener(e -> testConnection());
		connectionDetailsPanel.add(testConnectionButton, new GridBagConstraints(5, 1, 1, 1, 0.5, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
		
		add(connectionDetailsPanel, BorderLayout.CENTER);
	}
	
	private void testConnection() {
		Component parentComponent = this;
		// The fields are read on the event thread before the worker starts, because reading them
		// also writes cleaned values back into Swing widgets; the worker sees only this snapshot.
		LicenseServer testLicenseServer = getLicenseServerConnectionInfo();
		SwingWorker<Boolean, Void> testConnectionTask = new SwingWorker<Boolean, Void>() {

			@Override
			protected Boolean doInBackground() throws Exception {
				ActivationUtils activationUtils = ActivationUtils.getInstance();
		        // An uninitialised ActivationUtils makes the test false without contacting any
		        // server, so the failure dialog appears.
		        return activationUtils.isInitialized() && 
		        		activationUtils.testLicenseServerConnection(testLicenseServer);
			}

			@Override
			protected void done() {
				try {
					// get rethrows any exception from doInBackground wrapped in an
					// ExecutionException, which is logged and treated as a failed connection.
					isConnectionSuccessful = get();
				} catch (InterruptedException | ExecutionException e) {
					logger.error("Unable to test the license server connection.", e);
					isConnectionSuccessful = false;
				}

		        if (isConnectionSuccessful) {
		        	JOptionPane.showMessageDialog(parentComponent, "Connection Successful.");		        	
		        } else {	
		        	JOptionPane.showMessageDialog(parentComponent, "Connection Failed. Check RPM / Activation Hostname and Port information.");
		        }
			}
		};		
		testConnectionTask.execute();
	}
	
	// Helper methods ---------------------------------------------------------
	
	private void getExistingConnectionInfo() {
		// Loading happens only when ActivationUtils is initialised; otherwise licenseServer stays
		// null.
		ActivationUtils activationUtils = ActivationUtils.getInstance();
		
		// Set up existing connection info
		if(activationUtils.isInitialized()) {
			ILicenseServerConfiguration licenseServerConfig = activationUtils.getLicenseServerConfiguration();
			licenseServer = licenseServerConfig.getLicenseServer();
			setLicenseServerConnectionInfo();
		}
	}
	
	/**
	 * Builds the server from the current field values, while the edit flag comes from the loaded
	 * server and not from the UI; the getters rewrite the host and port widgets as a side effect.
	 */
	public LicenseServer getLicenseServerConnectionInfo() {
		String hostname = getHostNameValue();
		int port = getPortValue();
		boolean useHTTPS = getUseHTTPSValue();
		boolean isRPMServer = getIsRPMServerValue();
		boolean canEditActivationServer = licenseServer != null && licenseServer.canEditActivationServer();
		
		return new LicenseServer(hostname, port, useHTTPS, isRPMServer, canEditActivationServer);
	}
	
	private String getHostNameValue() {
		String hostname = "";
		// If the typed host fails validateHostname, the field reverts to the loaded server's host
		// name, or to empty text when none was loaded.
		if (hostNameField != null) {
			String existingHostnameValue = "";
			if (licenseServer != null) {
				existingHostnameValue = licenseServer.getHostname();
			}
			String hostnameValue = hostNameField.getText();
			if (hostnameValue != null) {
				// Surrounding spaces are trimmed before validation, so a padded but valid host
				// name is accepted and shown trimmed.
				hostnameValue = hostnameValue.trim();
				if (LicensingUtils.validateHostname(hostnameValue)) {
					hostname = hostnameValue;
				} else {
					hostname = existingHostnameValue;
				}
				// The user can type anything, need to reset the text to the cleaned value.
			} else {
				hostname = existingHostnameValue;
			}
			
			hostNameField.setText(hostname);
		}
		return hostname;
	}
	
	private int getPortValue() {
		// 80 is returned when there is no spinner or when validatePort rejects the value, and in
		// the second case the spinner is reset to 80 too.
		int port = 80;
		if (portField != null) {
			// Go through the string form so that any Number the spinner returns parses as an integer.
	        int portValue = Integer.parseInt(portField.getValue().toString());
	        if (LicensingUtils.validatePort(portValue)) {
	        	port = portValue;
	        } else {
	        	portField.setValue(80);
	        }
		}
		return port;
	}
	
	private boolean getUseHTTPSValue() {
		boolean useHTTPS = false;
		if (httpsCheckBox != null) {
			useHTTPS = httpsCheckBox.isSelected();
		}
		return useHTTPS;
	}
	
	private boolean getIsRPMServerValue() {
		// With neither radio button selected the server counts as RPM.
		boolean isRPMServer = true;
		if (serverTypeButtonGroup.getSelection() != null) {
			isRPMServer = rpmRadioButton.isSelected();
		}
		return isRPMServer;
	}
	
	private void setLicenseServerConnectionInfo() {
		// With nothing loaded the widgets keep their defaults.
		if (licenseServer == null) {
			return;
		}
		
		if (rpmRadioButton != null) {
			rpmRadioButton.setSelected(licenseServer.isRPMServer());	
		}
		if (onlineActivationRadioButton != null) {
			onlineActivationRadioButton.setSelected(!licenseServer.isRPMServer());
		}
		if (hostNameField != null) {
			hostNameField.setText(licenseServer.getHostname());
		}
		if (portField != null) {
			portField.setValue(licenseServer.getPort());
		}
		if (httpsCheckBox != null) {
			httpsCheckBox.setSelected(licenseServer.isUseHttps());
		}
	}

    /**
     * The cast relies on the text field's document being an AbstractDocument, as the default
     * JTextField document is.
     */
    private void addFilterToHostNameField() {
    	if (hostNameField == null) {
    		return;
    	}
        Document hostNameDocument = hostNameField.getDocument();
        DocumentFilter filter = new HostNameFilter();
        ((AbstractDocument) hostNameDocument).setDocumentFilter(filter);
    }
    
    private void addListenerToPortField(JSpinner.NumberEditor editor) {
        if (editor instanceof JSpinner.DefaultEditor) {
        	JTextField textField = editor.getTextField();
        	
        	// The values has already been validated by the Swing JSpinner behaviour, but the editor's value
        	// only gets updated once there is an Enter pressed or focus lost from the field. Need to make 
        	// sure that the editor's value gets the right value.  
        	textField.addFocusListener(new FocusListener() {

				@Override
				public void focusGained(FocusEvent e) { }

				@Override
				public void focusLost(FocusEvent e) {
					try {
						// commitEdit parses the text into the model; on a ParseException the
						// spinner keeps its last committed value and only a warning is logged.
						portField.commitEdit();
					} catch (ParseException ex) {
						logger.warn("Couldn't update the value of Port.", ex);
					}
				}
        		
        	});
        }
    }
    
    public void performOk() {
        // licenseServer is replaced even when nothing is saved, so later host name fallbacks and
        // edit flags use these values.
        licenseServer = getLicenseServerConnectionInfo();
        ActivationUtils activationUtils = ActivationUtils.getInstance();
        if (activationUtils.isInitialized()) {
        	activationUtils.saveLicenseServerConfiguration(licenseServer);
        }
    }
	
}
