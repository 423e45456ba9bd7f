/*
 * Tests the product key table, which has one row per feature, and its add, update and remove
 * actions; their refusals and confirmations appear as modal Swing dialogs that the test answers
 * from its own thread.
 */
package com.tallarix.keys.rice.ui.swing;

import static com.tallarix.keys.rice.TestHost.answerDialog;
import static com.tallarix.keys.rice.TestHost.find;
import static org.junit.jupiter.api.Assertions.*;

import com.tallarix.keys.rice.TestHost;
import com.tallarix.keys.rice.activation.LicenseStoreTest;
import com.tallarix.licensing.model.Feature;
import com.tallarix.licensing.model.ProductKey;

import java.awt.Window;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ActivationLicenseTablePanelTest {

	/**
	 * Filled in with the key and the action, either added or updated; %n gives the platform's line
	 * separator.
	 */
	private static final String REFUSED = "The Product Key \"%s\" could not be %s.%nPlease validate your key and license server connection configuration.";

	@AfterEach
	void after() throws Exception {
		LicenseStoreTest.reset();
	}

	@Test
	void aRowPerFeature() {
		ProductKey two = new ProductKey("AAAAA-AAAAA-AAAAA");
		two.getFeatures().addAll(List.of(new Feature(1, "Clips", "Tallarix"), new Feature(2, "Graphics", "Tallarix")));
		// The key without features yields no row, and feature IDs come back as Long values.
		Object[][] rows = ActivationLicenseTablePanel.convertDataToArray(List.of(two, new ProductKey("BBBBB-BBBBB-BBBBB")));
		assertEquals(List.of(List.of(two.getKey(), 1L, "Clips", "Tallarix"), List.of(two.getKey(), 2L, "Graphics", "Tallarix")),
				Arrays.stream(rows).map(Arrays::asList).collect(Collectors.toList()));
	}

	@Test
	void addProductKeyRefused() throws Exception {
		LicenseStoreTest.init(null);
		ActivationLicenseTablePanel panel = tablePanel();
		assertEquals("Invalid Product Key format. Please enter a valid Product Key in the format XXXXX-XXXXX-XXXXX.", add(panel, "ABCDE-123"));
		// The refusal message shows the key in upper case.
		assertEquals(String.format(REFUSED, "ABCDE-12345-FGHIJ", "added"), add(panel, "abcde-12345-fghij"));
		assertEquals(List.of(), LicenseStoreTest.storedKeys());
		assertEquals(0, find(panel, JTable.class, t -> true).getRowCount());
	}

	@Test
	void updateRefusedRemoveDropsTheStoredKey() throws Exception {
		LicenseStoreTest.file(LicenseStoreTest.KEYS, "product.0=AAAAA-AAAAA-AAAAA\nproduct.1=BBBBB-BBBBB-BBBBB\n");
		File cache = LicenseStoreTest.file(LicenseStoreTest.CACHE + "feature_42.cache", "unsigned");
		LicenseStoreTest.init(null);
		// The cache file holding plain text does not survive initialisation.
		assertFalse(cache.exists());
		ActivationLicenseTablePanel panel = tablePanel();
		JTable table = find(panel, JTable.class, t -> true);
		SwingUtilities.invokeAndWait(() -> {
			((DefaultTableModel) table.getModel()).addRow(new Object[] { "AAAAA-AAAAA-AAAAA" });
			table.setRowSelectionInterval(0, 0);
		});
		// This uses invokeLater because the refusal dialog is modal and would block invokeAndWait;
		// answerDialog answers it from this thread.
		SwingUtilities.invokeLater(panel::updateProductKey);
		assertEquals(String.format(REFUSED, "AAAAA-AAAAA-AAAAA", "updated"), answerDialog("OK"));
		// The refused update leaves both stored keys in place.
		assertEquals(List.of("AAAAA-AAAAA-AAAAA", "BBBBB-BBBBB-BBBBB"), LicenseStoreTest.storedKeys());
		SwingUtilities.invokeLater(panel::removeProductKey);
		assertEquals("Are you sure you want to remove the product key AAAAA-AAAAA-AAAAA?", answerDialog("Yes"));
		// Removal finishes after the dialog closes, so the test spins until both the key file and
		// the table reflect it.
		TestHost.spinUntil(() -> LicenseStoreTest.storedKeys().equals(List.of("BBBBB-BBBBB-BBBBB")) && table.getRowCount() == 0);
	}

	private static ActivationLicenseTablePanel tablePanel() throws Exception {
		ActivationLicenseTablePanel[] panel = new ActivationLicenseTablePanel[1];
		// The table panel is taken from a full preferences panel, built on the event thread.
		SwingUtilities.invokeAndWait(() -> panel[0] = find(new ActivationLicensePreferencesPanel(), ActivationLicenseTablePanel.class, p -> true));
		return panel[0];
	}

	/** Add: types the key into the dialog's field, presses OK; the message shown then. */
	private static String add(ActivationLicenseTablePanel panel, String key) throws Exception {
		// Two dialogs follow: the first OK confirms the typed key in the input dialog, and the
		// second dismisses the resulting message, which is returned.
		SwingUtilities.invokeLater(panel::addProductKey);
		JFormattedTextField[] field = new JFormattedTextField[1];
		// The assignment inside anyMatch keeps the field from the showing dialog once one is
		// found.
		TestHost.spinUntil(() -> Arrays.stream(Window.getWindows()).filter(w -> w instanceof JDialog && w.isShowing())
				.anyMatch(w -> (field[0] = find(w, JFormattedTextField.class, f -> true)) != null));
		SwingUtilities.invokeAndWait(() -> field[0].setText(key));
		answerDialog("OK");
		return answerDialog("OK");
	}
}
