/*
 * Lets the user back up license keys to a ".keypack" file, restore them from one, and browse them
 * in a license tree. The tree and the refresh button both call back into the parent preferences
 * panel so that it can update its details view. A backup runs in four steps: pick a file, force
 * the extension, confirm any overwrite, then build and write a key pack through the license data
 * manager. If building the key pack fails, the user can retry with accessible licenses only. After
 * a successful write, a summary of each saved key group is shown.
 */
package com.tallarix.keys.rice.ui.swing;

import com.tallarix.common.lnf.UIUtils;
import com.tallarix.keys.core.RKConsts;
import com.tallarix.keys.core.RKException;
import com.tallarix.keys.core.controller.LicenseUtils;
import com.tallarix.keys.core.model.KeyData;
import com.tallarix.keys.core.model.KeyPack;
import com.tallarix.keys.core.model.LicenseDescriptor;
import com.tallarix.keys.core.ui.KeyPackInstallPanel;
import com.tallarix.keys.core.ui.TitledPanel;
import com.tallarix.keys.core.ui.tree.LicenseTree;
import com.tallarix.keys.rice.DashBoardRKStrings;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.eclipse.core.runtime.IStatus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RossKeysLicenseTreePanel extends TitledPanel {
	private static final long serialVersionUID = 1286578086670222512L;

	private static final Logger logger = LoggerFactory.getLogger(RossKeysLicenseTreePanel.class);

	private final RossKeysLicensePreferencesPanel parentPanel;
	private final LicenseUtils licenseUtils;
	private final LicenseTree licenseTree;
	/**
	 * Set by doCreateBackup before ensureKeyPackExtension runs, because that method writes the
	 * corrected name back into this chooser.
	 */
	private JFileChooser fileChooser;

	public RossKeysLicenseTreePanel(RossKeysLicensePreferencesPanel parent, LicenseUtils licenseUtils,
			LicenseTree licenseTree) {
		this.parentPanel = parent;
		this.licenseUtils = licenseUtils;
		this.licenseTree = licenseTree;

		initPanel();
	}

	private void initPanel() {
		setLayout(new BorderLayout());

		JPanel buttonPanel = new JPanel(new GridLayout(1, 2, 5, 0));

		final JButton createBackupButton = new JButton("Create Backup");
		createBackupButton.addActionListener(e -> {
			doCreateBackup();
		});
		buttonPanel.add(createBackupButton);

		final JButton restoreFromBackupButton = new JButton("Restore From Backup");
		restoreFromBackupButton.addActionListener(e -> {
			doRestoreFromBackup();
		});
		buttonPanel.add(restoreFromBackupButton);

		JScrollPane scrollPane = new JScrollPane();
		initLicenseTree();
		scrollPane.getViewport().add(licenseTree, BorderLayout.CENTER);
		UIUtils.formatInsetJPanel(this);

		final JButton refreshButton = new JButton(DashBoardRKStrings.getMessage(DashBoardRKStrings.LICENSEPREFS_REFRESH));
		refreshButton.addActionListener(e -> {
			parentPanel.refreshLicenseDetails();
		});

		add(buttonPanel, BorderLayout.NORTH);
		add(scrollPane, BorderLayout.CENTER);
		add(refreshButton, BorderLayout.SOUTH);
	}

	private void initLicenseTree() {
		licenseTree.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		// Any selection change in the tree makes the parent panel reload its details from the
		// tree.
		licenseTree.addTreeSelectionListener(e -> {
			parentPanel.refreshFromTree();
		});
	}

	public void doCreateBackup() {
		fileChooser = KeyPackInstallPanel.getFileChooser();
		// Only an explicit cancel aborts here. Any other return value goes on to read the selected
		// file.
		int retVal = fileChooser.showSaveDialog(this);
		if (retVal == JFileChooser.CANCEL_OPTION) {
			return;
		}

		File selectedFile = fileChooser.getSelectedFile();
		// ensureKeyPackExtension cannot change this local variable, so the corrected file is read
		// back from the chooser on the next line. For example, "backup" becomes "backup.keypack".
		ensureKeyPackExtension(selectedFile);
		selectedFile = fileChooser.getSelectedFile();

		// Ask again for a file until the user accepts overwriting an existing one
		while (selectedFile.exists() && !shouldOverwriteFile(selectedFile)) {
			retVal = fileChooser.showSaveDialog(this);
			if (retVal == JFileChooser.CANCEL_OPTION) {
				return;
			}
			selectedFile = fileChooser.getSelectedFile();
			ensureKeyPackExtension(selectedFile);
			selectedFile = fileChooser.getSelectedFile();
		}

		// A null key pack means the error path declined or failed and has already told the user,
		// so nothing is written.
		KeyPack keyPack = createKeyPack();
		if (keyPack != null) {
			saveKeyPackToFile(keyPack, selectedFile);
		}
	}

	/**
	 * Appends ".keypack" when it is missing and stores the new file in the shared fileChooser.
	 * Callers must re-read the chooser to see it.
	 */
	private void ensureKeyPackExtension(File selectedFile) {
		if (!selectedFile.getName().endsWith(".keypack")) {
			selectedFile = new File(selectedFile.getParentFile(),
					selectedFile.getName() + ".keypack");
			fileChooser.setSelectedFile(selectedFile);
		}
	}

	private boolean shouldOverwriteFile(File selectedFile) {
		int retVal = JOptionPane.showConfirmDialog(this, "Are you sure you want to overwrite the selected file?" + "\n"
				+ selectedFile.getAbsolutePath());
		// Only Yes counts as consent. No, Cancel or closing the dialog all return false.
		if (retVal == JOptionPane.YES_OPTION) {
			return true;
		} else {
			return false;
		}
	}

	private KeyPack createKeyPack() {
		KeyPack keypack = null;

		try {
			// The first attempt passes false to getLicenseData. A failure goes to the error
			// handler, which may retry with true.
			keypack = licenseUtils.getLicenseDataManager()
					.createKeyPack(licenseUtils.getLicenseDataManager().getLicenseData(false));
		} catch (RKException exception) {
			keypack = handleKeyPackCreationError(exception);
		}

		return keypack;
	}

	private KeyPack handleKeyPackCreationError(RKException exception) {
		logger.error("Error creating license key pack", exception);
		// The retry happens only if the user agrees to save accessible licenses. Otherwise the
		// backup is abandoned.
		if (shouldSaveAccessibleLicensesOnError(exception)) {
			return createKeyPackAndHandleError();
		}
		return null;
	}

	private KeyPack createKeyPackAndHandleError() {
		try {
			KeyPack keypack = licenseUtils.getLicenseDataManager()
					.createKeyPack(licenseUtils.getLicenseDataManager().getLicenseData(true));
			// A pack with zero keys is reported as a warning and turned into null, so no empty
			// file is created.
			if ((keypack != null) && (keypack.getKeyCount() == 0)) {
				showMessage(IStatus.WARNING, "Empty Key Pack", "There are no keys to save in the key pack.");
				return null;
			}
			return keypack;
		} catch (RKException exception) {
			showMessage(IStatus.ERROR, "Error: Unable to generate key pack",
					"Unable to retrieve license data.\n" + repNull(exception.getLocalizedMessage()));
		}
		return null;
	}

	private void saveKeyPackToFile(KeyPack keypack, File selectedFile) {
		try (FileOutputStream fos = new FileOutputStream(selectedFile)) {
			keypack.write(fos);
			fos.close();
			// Details are shown only after the write has completed without an exception.
			showKeyPackDetails(keypack);
		} catch (IOException | RKException e) {
			showMessage(IStatus.ERROR, "Error: Unable to save key pack",
					"Unable to save license data to file" + "\n\"" + selectedFile.getAbsolutePath() + "\".\n"
							+ repNull(e.getLocalizedMessage()));
		}
	}

	private void showKeyPackDetails(KeyPack keypack) {
		final StringBuffer b = new StringBuffer();
		// Groups whose descriptor lookup returns null or throws RKException are left out of the
		// summary. A lookup failure is only logged at debug level.
		final Iterator<KeyPack.GroupedKeyData> i = keypack.getKeyGroups();
		while (i.hasNext()) {
			try {
				final KeyPack.GroupedKeyData group = i.next();
				final LicenseDescriptor ld = this.licenseUtils.getLicenseDescriptorManager()
						.getDescriptor(group.getPrimaryKey().getFullFeatureID());
				if (ld != null) {
					appendKeyPackDetails(b, ld, group);
				}
			} catch (RKException ex) {
				logger.debug("Could not get license descriptor.", ex);
			}
		}
		// The text is always built from the groups that resolved, so it can be blank when none of
		// them resolved.
		showMessage(IStatus.INFO, "Key Pack Saved",
				"License key backup has been saved." + "\n" + "Any licenses using trial licenses are "
						+ "not included in this backup. Details of saved licenses are shown below:\n\n"
						+ b.toString());
	}

	/**
	 * Writes feature ID, product, feature and expiry once per group, then a license key and
	 * hardware ID line for each key in the group.
	 */
	private void appendKeyPackDetails(final StringBuffer b, final LicenseDescriptor ld,
			final KeyPack.GroupedKeyData group) {
		b.append(RKConsts.getMessage("licensedetails.featureid") + ld.getFullFeatureIDString());
		b.append("\n");
		b.append(RKConsts.getMessage("licensedetails.product") + repNull(ld.getProductName()));
		b.append("\n");
		b.append(RKConsts.getMessage("licensedetails.feature") + repNull(ld.getProductFeatureName()));
		b.append("\n");
		b.append(RKConsts.getMessage("licensedetails.expires") + repNull(group.getPrimaryKey().getExpiryData().toString()));
		b.append("\n");
		final Iterator<KeyData> ki = group.getAllData();
		while (ki.hasNext()) {
			final KeyData kd = ki.next();
			b.append(RKConsts.getMessage("licensedetails.licensekey") + repNull(kd.getKeyString()));
			b.append("\n");
			b.append(RKConsts.getMessage("licensedetails.hardwareid")
					+ repNull(kd.getHardwareID().getIDString()));
			b.append("\n");
		}
	}

	private boolean shouldSaveAccessibleLicensesOnError(RKException exception) {
		int retVal = JOptionPane.showConfirmDialog(this,
				"Error Message:" + "\n" + repNull(exception.getLocalizedMessage()) + "\n\n"
						+ " Would you like to save accessible licenses?",
				"Error: Create Backup", JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE);
		// Only an explicit Yes allows the fallback attempt.
		if (retVal == JOptionPane.YES_OPTION) {
			return true;
		} else {
			return false;
		}
	}

	public void doRestoreFromBackup() {
		try {
			final KeyPackInstallPanel p = new KeyPackInstallPanel(this.licenseUtils);
			p.performActionInDialog(this);
			// The parent refreshes only if the install dialog returns without throwing
			// RKException.
			parentPanel.refreshLicenseDetails();
		} catch (RKException ex) {
			showMessage(IStatus.ERROR, "Error: Key Pack", ex.getLocalizedMessage());
		}
	}

	/**
	 * Replaces null with the literal "empty" so that message text never shows "null".
	 */
	private String repNull(String s) {
		String result = null;

		if (s == null) {
			result = "empty";
		} else {
			result = s;
		}

		return result;
	}
}
