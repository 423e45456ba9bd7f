/*
 * Tests the Ross Keys preference panel against .rld descriptor files and .rlk key files written
 * straight into the plug-in folder: the tree and the details text, the Install/Update and Remove
 * buttons, backup to a key pack, and restore from one. None of the keys written here verify, so
 * installs and restores are refused and leave the folder as it was. Modal dialogs are opened with
 * invokeLater and answered from the test thread.
 */
package com.tallarix.keys.rice.ui.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertLinesMatch;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tallarix.keys.core.controller.ILicenseDataManager;
import com.tallarix.keys.core.model.KeyData;
import com.tallarix.keys.core.model.KeyPack;
import com.tallarix.keys.core.ui.RKLicenseDetailsText;
import com.tallarix.keys.core.ui.tree.LicenseTree;
import com.tallarix.keys.core.ui.tree.LicenseTreeNode;
import com.tallarix.keys.core.util.RKUtils;
import com.tallarix.keys.rice.DashBoardLicenseUtils;
import com.tallarix.keys.rice.TestHost;

import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

class RossKeysPanelsTest {

	@Test
	void treeAndDetailsOfFeaturesFromTheirFiles() throws Exception {
		// Two feature IDs; bare gets only a descriptor and no key file.
		String id = RKUtils.padString(11, 12, 13), bare = RKUtils.padString(11, 12, 14);
		RossKeysLicensePreferencesPanel panel = panel(id, "KEY-1");
		Files.writeString(file(bare, ".rld"), "productName=Prod\nproductFeatureName=Bare");
		// Refreshing reads the folder again, so the bare descriptor joins the tree.
		panel.refreshLicenseDetails();
		select(panel, id);
		// The test key does not verify, so the status reads Not licensed with some reason, which
		// the regular expression matches.
		assertLinesMatch(List.of("Feature ID: " + id, "Product: Prod", "Feature: Feat", "Status: Not licensed: .+",
				"License Key: KEY-1", "Hardware ID: HW-KEY-1", "Expires: 2030-01-01"), details(panel));
		assertTrue(button(panel, "Install/Update").isEnabled() && button(panel, "Remove").isEnabled());
		select(panel, bare);
		// In assertLinesMatch, a >> 2 >> line skips exactly two lines: here the product and
		// feature lines, and then the last two.
		assertLinesMatch(List.of("Feature ID: " + bare, ">> 2 >>", "Status: Not licensed: no key installed", "License Key: ",
				">> 2 >>"), details(panel));
		// Without a key file there is nothing to remove, so only Install/Update is enabled.
		assertTrue(button(panel, "Install/Update").isEnabled() && !button(panel, "Remove").isEnabled());

		Path bad = file(RKUtils.padString(0, 0, 1), ".rld");
		// An unfinished unicode escape makes the file fail to load as properties, so this
		// descriptor cannot be read.
		Files.writeString(bad, "productName=\\u00");
		try {
			// The error dialog is modal, so the refresh runs later on the event thread while this
			// thread answers the dialog.
			SwingUtilities.invokeLater(panel::refreshLicenseDetails);
			assertTrue(TestHost.answerDialog("OK").startsWith("Unable to read the licence file " + bad.getFileName()));
			// An empty task waits until the event thread has finished the refresh.
			SwingUtilities.invokeAndWait(() -> { });
		} finally {
			// The file is deleted in finally so that an unreadable file never reaches the other
			// tests.
			Files.delete(bad);
		}
		assertEquals(List.of(""), details(panel));
		assertFalse(button(panel, "Install/Update").isEnabled() || button(panel, "Remove").isEnabled());
	}

	@Test
	void removeAsksThenDeletesTheKeyAndRefreshesTheTree() throws Exception {
		String id = RKUtils.padString(21, 22, 23);
		RossKeysLicensePreferencesPanel panel = panel(id, "KEY-2");
		select(panel, id);
		SwingUtilities.invokeLater(button(panel, "Remove")::doClick);
		// Answering No keeps the key file, so Remove stays enabled.
		assertEquals("Are you sure you want to remove the selected license?", TestHost.answerDialog("No"));
		SwingUtilities.invokeAndWait(() -> { });
		assertTrue(Files.exists(file(id, ".rlk")) && button(panel, "Remove").isEnabled());

		SwingUtilities.invokeLater(button(panel, "Remove")::doClick);
		TestHost.answerDialog("Yes");
		SwingUtilities.invokeAndWait(() -> { });
		assertFalse(Files.exists(file(id, ".rlk")));
		// Only the key goes; the descriptor stays, and its node remains but now has no key data.
		assertTrue(Files.exists(file(id, ".rld")));
		assertNull(select(panel, id).getData());
	}

	@Test
	void installRefusesTheKeyAndWritesNothing() throws Exception {
		String id = RKUtils.padString(31, 32, 33);
		RossKeysLicensePreferencesPanel panel = panel(id, "KEY-3");
		select(panel, id);
		// A snapshot of every file's name and contents, compared after the refused install.
		Map<String, String> before = folder();
		SwingUtilities.invokeLater(button(panel, "Install/Update")::doClick);
		JTextField field = inDialog(JTextField.class);
		SwingUtilities.invokeAndWait(() -> field.setText("AAAA-BBBB-CCCC"));
		// The first dialog shows the feature's details, and the second reports that the key failed
		// verification.
		assertTrue(TestHost.answerDialog("OK").startsWith("Feature ID: " + id));
		assertTrue(TestHost.answerDialog("OK").startsWith("The key for feature " + id + " could not be verified"));
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals(before, folder());

		// Without its descriptor the feature can no longer be installed, although the node
		// selected earlier is still in the tree.
		Files.delete(file(id, ".rld"));
		SwingUtilities.invokeLater(button(panel, "Install/Update")::doClick);
		assertEquals("There is no licence descriptor for feature " + id + ".", TestHost.answerDialog("OK"));
		// Removes this test's key file; its descriptor is already gone.
		Files.delete(file(id, ".rlk"));
	}

	@Test
	void createBackupSavesTheInstalledKeysAsKeyPack() throws Exception {
		String id = RKUtils.padString(41, 42, 43);
		RossKeysLicensePreferencesPanel panel = panel(id, "KEY-4");
		// The file is chosen without an extension; the backup is written with .keypack appended.
		File chosen = Files.createTempDirectory("backup").resolve("keys").toFile();
		RossKeysLicenseTreePanel tree = TestHost.find(panel, RossKeysLicenseTreePanel.class, p -> true);
		SwingUtilities.invokeLater(tree::doCreateBackup);
		choose(chosen);
		// The confirmation lists each saved key with its product, feature, expiry, key and
		// hardware ID.
		String saved = TestHost.answerDialog("OK");
		assertTrue(saved.contains("Feature ID: " + id + "\nProduct: Prod\nFeature: Feat\nExpires: 2030-01-01\n"
				+ "License Key: KEY-4\nHardware ID: HW-KEY-4\n"), saved);

		KeyPack pack;
		try (FileInputStream in = new FileInputStream(chosen + ".keypack")) {
			pack = KeyPack.read(in);
		}
		// Both maps are keyed by full feature ID, so the pack must hold exactly the installed
		// keys, no more and no fewer.
		Map<String, String> groups = new TreeMap<>(), installed = new TreeMap<>();
		for (Iterator<KeyPack.GroupedKeyData> g = pack.getKeyGroups(); g.hasNext();) {
			put(groups, g.next().getPrimaryKey());
		}
		DashBoardLicenseUtils.getDefault().getLicenseDataManager().getLicenseData(false).forEach(k -> put(installed, k));
		assertEquals(installed, groups);
		assertEquals("KEY-4 HW-KEY-4 2030-01-01", groups.get(id));

		// An unreadable key file makes the backup ask first; answering Yes continues with only the
		// readable keys.
		Path bad = file(RKUtils.padString(0, 0, 2), ".rlk");
		Files.writeString(bad, "key=\\u00");
		try {
			SwingUtilities.invokeLater(tree::doCreateBackup);
			choose(new File(chosen + "-accessible"));
			assertTrue(TestHost.answerDialog("Yes").contains("Unable to read the licence file " + bad.getFileName()));
			assertTrue(TestHost.answerDialog("OK").contains("License Key: KEY-4\n"));
		} finally {
			Files.delete(bad);
		}
		// The key pack file is text in which the installed key follows an equals sign.
		assertTrue(Files.readString(Path.of(chosen + "-accessible.keypack")).contains("=KEY-4"));
		Files.delete(file(id, ".rlk"));
	}

	@Test
	void restoreFromBackupRefusesTheKeysAndInstallsNothing() throws Exception {
		String id = RKUtils.padString(51, 52, 53);
		RossKeysLicensePreferencesPanel panel = panel(id, "KEY-5");
		ILicenseDataManager keys = DashBoardLicenseUtils.getDefault().getLicenseDataManager();
		// A pack of every installed key, written to a temporary file for the restore.
		KeyPack pack = keys.createKeyPack(keys.getLicenseData(false));
		File packFile = File.createTempFile("restore", ".keypack");
		try (FileOutputStream out = new FileOutputStream(packFile)) {
			pack.write(out);
		}
		// With the key file gone, the restore would have to install the key again.
		Files.delete(file(id, ".rlk"));
		Map<String, String> before = folder();
		SwingUtilities.invokeLater(TestHost.find(panel, RossKeysLicenseTreePanel.class, p -> true)::doRestoreFromBackup);
		choose(packFile);
		String message = TestHost.answerDialog("OK");
		// The summary counts the installed keys against the pack's total and lists each refusal
		// with its feature ID.
		assertTrue(message.startsWith("0 of " + pack.getKeyCount() + " keys installed.\nRefused:")
				&& message.contains(id + ": The key for feature " + id + " could not be verified"), message);
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals(before, folder());
		assertNull(select(panel, id).getData());
	}

	/**
	 * Writes a descriptor and a key file for the ID, the key file holding the key, the hardware ID
	 * and the expiry, then builds a panel and loads them.
	 */
	private static RossKeysLicensePreferencesPanel panel(String id, String key) throws Exception {
		Files.writeString(file(id, ".rld"), "productName=Prod\nproductFeatureName=Feat");
		Files.writeString(file(id, ".rlk"), "key=" + key + "\nhardwareID=HW-" + key + "\nexpiry=2030-01-01");
		RossKeysLicensePreferencesPanel panel = new RossKeysLicensePreferencesPanel();
		panel.refreshLicenseDetails();
		return panel;
	}

	private static Path file(String id, String type) throws Exception {
		return new File(TestHost.pluginFolder(), id + type).toPath();
	}

	/**
	 * Covers only the files directly in the plug-in folder, mapping each name to its contents and
	 * sorted, so that two snapshots compare equal.
	 */
	private static Map<String, String> folder() throws Exception {
		Map<String, String> files = new TreeMap<>();
		for (File f : TestHost.pluginFolder().listFiles(File::isFile)) {
			files.put(f.getName(), Files.readString(f.toPath()));
		}
		return files;
	}

	/**
	 * Searches only the root's direct children, selects the first whose descriptor has the ID, and
	 * fails if none does.
	 */
	private static LicenseTreeNode select(RossKeysLicensePreferencesPanel panel, String id) {
		LicenseTree tree = TestHost.find(panel, LicenseTree.class, t -> true);
		TreeNode root = (TreeNode) tree.getModel().getRoot();
		for (int i = 0; i < root.getChildCount(); i++) {
			LicenseTreeNode node = (LicenseTreeNode) root.getChildAt(i);
			if (node.getDescriptor().getFullFeatureID().equals(id)) {
				tree.setSelectionPath(new TreePath(node.getPath()));
				return node;
			}
		}
		throw new AssertionError(id + " not in the tree");
	}

	private static List<String> details(RossKeysLicensePreferencesPanel panel) {
		return List.of(TestHost.find(panel, RKLicenseDetailsText.class, t -> true).getText().split("\n"));
	}

	private static JButton button(RossKeysLicensePreferencesPanel panel, String text) {
		return TestHost.find(panel, JButton.class, b -> text.equals(b.getText()));
	}

	/**
	 * Joins the key, the hardware ID and the expiry into one string, keyed by full feature ID.
	 */
	private static void put(Map<String, String> keys, KeyData k) {
		keys.put(k.getFullFeatureID(), k.getKeyString() + " " + k.getHardwareID().getIDString() + " " + k.getExpiryData());
	}

	/**
	 * Keeps the first match found in any showing dialog, spinning until one appears.
	 */
	private static <T> T inDialog(Class<T> type) throws Exception {
		Object[] found = new Object[1];
		TestHost.spinUntil(() -> {
			for (Window w : Window.getWindows()) {
				found[0] = found[0] == null && w instanceof JDialog && w.isShowing() ? TestHost.find(w, type, x -> true) : found[0];
			}
			return found[0] != null;
		});
		return type.cast(found[0]);
	}

	/**
	 * Approves the file as if the user had picked it in the showing file chooser.
	 */
	private static void choose(File file) throws Exception {
		JFileChooser chooser = inDialog(JFileChooser.class);
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
	}
}
