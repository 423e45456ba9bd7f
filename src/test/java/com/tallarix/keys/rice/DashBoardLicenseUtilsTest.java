/*
 * Checks that the plug-in's licence utilities call other bundles' descriptor checkers, and that
 * they share a registered plug-in's key files with the plug-in's own folder until that plug-in is
 * removed.
 */
package com.tallarix.keys.rice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tallarix.keys.core.util.RKUtils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.core.filesystem.EFS;
import org.junit.jupiter.api.Test;

class DashBoardLicenseUtilsTest {

	@Test
	void startRegistersAndChecksTheLicensedFeaturesOfOtherPlugins() throws Exception {
		File folder = TestHost.pluginFolder();
		assertSame(DashBoardLicenseUtils.getDefault(), TestDescriptorChecker.checked);
		// The .rld file that TestDescriptorChecker writes to its state location appears in the
		// plug-in folder with the same contents.
		assertEquals("productName=Other", Files.readString(new File(folder, "0007-0008-0009.rld").toPath()));
	}

	@Test
	void registeredPluginSharesItsFeaturesFilesUntilRemoved() throws Exception {
		File folder = TestHost.pluginFolder();
		DashBoardLicenseUtils utils = DashBoardLicenseUtils.getDefault();
		Path dir = Files.createTempDirectory("plugin");
		String id = RKUtils.padString(4, 5, 6);
		List<String> names = List.of(id + ".rlk", "x" + id + ".rlk", "4-5-6.rlk");
		for (String name : names) {
			Files.writeString(dir.resolve(name), "key=K");
		}
		utils.registerPlugin(4, 5, 6, EFS.getLocalFileSystem().fromLocalFile(dir.toFile()));
		// Only the file named exactly by the padded ID plus .rlk appears in the folder; the
		// prefixed name and the unpadded name do not.
		assertEquals(List.of(true, false, false), names.stream().map(n -> new File(folder, n).exists()).toList());

		assertTrue(utils.getLicenseDataManager().removeLicense(id).booleanValue());
		assertFalse(Files.exists(dir.resolve(id + ".rlk")));

		utils.removePlugin(4, 5, 6);
		Files.writeString(dir.resolve(id + ".rlk"), "key=K");
		Files.writeString(new File(folder, id + ".rlk").toPath(), "key=K");
		assertTrue(utils.getLicenseDataManager().removeLicense(id).booleanValue());
		// After removePlugin, removing the licence affects the plug-in folder only and leaves the
		// registered plug-in's own file.
		assertTrue(Files.exists(dir.resolve(id + ".rlk")));
	}
}
