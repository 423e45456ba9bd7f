/*
 * Stand-in for the maker's RICE file-access library (com.tallarix.rice.fileaccess), which
 * is not available here: written from its callers in this plug-in.
 */
package com.tallarix.rice.fileaccess.stores;

import java.io.File;
import java.net.URI;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;

/**
 * Gives the locator of plug-in folders: a plug-in's global folder is
 * {@code <osgi.configuration.area>/<plug-in id>}, the id being the package of the
 * plug-in's class.
 */
public final class FileStoreLocatorFactory {

	private static final IFileStoreLocator LOCATOR = plugin -> {
		File area = new File(URI.create(System.getProperty("osgi.configuration.area").replace(" ", "%20"))); //$NON-NLS-1$
		return EFS.getLocalFileSystem().fromLocalFile(new File(area, plugin.getClass().getPackageName()));
	};

	private FileStoreLocatorFactory() {
	}

	public static IFileStoreLocator getLocator() {
		return LOCATOR;
	}
}
