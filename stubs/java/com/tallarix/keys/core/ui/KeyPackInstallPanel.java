/*
 * Stand-in for the maker's Ross key library (com.tallarix.keys.core), which is not
 * available here: written from its callers in this plug-in.
 */
package com.tallarix.keys.core.ui;

import com.tallarix.keys.core.RKException;
import com.tallarix.keys.core.controller.LicenseUtils;
import com.tallarix.keys.core.model.KeyData;
import com.tallarix.keys.core.model.KeyPack;
import com.tallarix.keys.core.model.RKResponse;

import java.awt.Component;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.eclipse.core.runtime.IStatus;

/** Installs the keys of a ".keypack" file (a backup written by KeyPack.write). */
public class KeyPackInstallPanel {

	private final LicenseUtils utils;

	/** Declares RKException as the maker's does; this replacement does not throw it. */
	public KeyPackInstallPanel(LicenseUtils utils) throws RKException {
		this.utils = utils;
	}

	/** @return a file chooser for ".keypack" files */
	public static JFileChooser getFileChooser() {
		JFileChooser chooser = new JFileChooser();
		chooser.setFileFilter(new FileNameExtensionFilter("Key packs (*.keypack)", "keypack"));
		return chooser;
	}

	/** Asks for a key pack, installs its keys and says what happened; @return true when all were installed */
	public boolean performActionInDialog(Component parent) {
		JFileChooser chooser = getFileChooser();
		if (chooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION) {
			return false;
		}
		KeyPack pack;
		try (InputStream in = new FileInputStream(chooser.getSelectedFile())) {
			pack = KeyPack.read(in);
		} catch (IOException | RKException e) {
			TitledPanel.show(parent, IStatus.ERROR, "Error: Key Pack", "Unable to read " + chooser.getSelectedFile() + ":\n"
					+ e.getLocalizedMessage());
			return false;
		}
		if (pack.getKeyCount() == 0) {
			TitledPanel.show(parent, IStatus.WARNING, "Empty Key Pack", "The key pack holds no keys.");
			return false;
		}
		int installed = 0;
		StringBuilder refused = new StringBuilder();
		for (Iterator<KeyPack.GroupedKeyData> g = pack.getKeyGroups(); g.hasNext();) {
			for (Iterator<KeyData> k = g.next().getAllData(); k.hasNext();) {
				KeyData key = k.next();
				RKResponse r = utils.getLicenseDataManager().installKey(key.getFullFeatureID(), key.getKeyString());
				if (r.booleanValue()) {
					installed++;
				} else {
					refused.append("\n").append(key.getFullFeatureID()).append(": ")
							.append(r.getException() == null ? "not installed" : r.getException().getLocalizedMessage());
				}
			}
		}
		boolean all = installed == pack.getKeyCount();
		TitledPanel.show(parent, all ? IStatus.INFO : IStatus.ERROR, "Restore From Backup", installed + " of " + pack.getKeyCount()
				+ " keys installed." + (all ? "" : "\nRefused:" + refused));
		return all;
	}
}
