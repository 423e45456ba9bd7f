/*
 * Acts as the test bundle's descriptor checker: it supplies a fresh temporary state folder that
 * holds one descriptor file, and it records which LicenseUtils checked it.
 */
package com.tallarix.keys.rice;

import com.tallarix.keys.core.controller.LicenseUtils;
import com.tallarix.keys.core.util.RKUtils;

import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;

/** The descriptor checker of the test bundle's LicensedFeature (src/test/resources/plugin.xml). */
public class TestDescriptorChecker implements IDescriptorChecker {

	/**
	 * DashBoardLicenseUtilsTest reads this to confirm that startup called checkDescriptors.
	 */
	static LicenseUtils checked;

	@Override
	public IFileStore getStateLocation() {
		try {
			// A new folder is created on each call, so repeated calls share no files.
			Path dir = Files.createTempDirectory("state");
			Files.writeString(dir.resolve(RKUtils.padString(7, 8, 9) + ".rld"), "productName=Other");
			return EFS.getLocalFileSystem().fromLocalFile(dir.toFile());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void checkDescriptors(LicenseUtils utils) {
		checked = utils;
	}
}
