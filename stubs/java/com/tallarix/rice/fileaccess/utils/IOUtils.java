/*
 * Stand-in for the maker's RICE file-access library (com.tallarix.rice.fileaccess), which
 * is not available here: written from its callers in this plug-in.
 */
package com.tallarix.rice.fileaccess.utils;

import com.tallarix.rice.fileaccess.stores.FileStoreLocatorFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Plugin;

/**
 * Reads and writes files under a plug-in's global folder.
 */
public final class IOUtils {

	private IOUtils() {
	}

	/**
	 * @return the file at {@code path} under the plug-in's global folder
	 */
	public static IFileStore getGlobalPluginFileStore(String path, Plugin plugin) {
		return FileStoreLocatorFactory.getLocator().getGlobalPluginStateLocation(plugin).getFileStore(new Path(path));
	}

	/**
	 * @return a stream on the file at {@code path} under the plug-in's global folder, or
	 *         null when the file does not exist
	 */
	public static InputStream openInputStreamSafeGlobalPlugin(String path, Plugin plugin) throws IOException {
		return openInputStream(getGlobalPluginFileStore(path, plugin));
	}

	/**
	 * @return a stream writing the file at {@code path} under the plug-in's global folder,
	 *         whose missing folders are created
	 */
	public static OutputStream openOutputStreamSafeGlobalPlugin(String path, Plugin plugin) throws IOException {
		return openOutputStream(getGlobalPluginFileStore(path, plugin));
	}

	/**
	 * @return a stream on the file, or null when it does not exist
	 */
	public static InputStream openInputStream(IFileStore file) throws IOException {
		try {
			return file.fetchInfo().exists() ? file.openInputStream(EFS.NONE, null) : null;
		} catch (CoreException e) {
			throw new IOException(e);
		}
	}

	/**
	 * @return a stream writing the file, whose missing folders are created
	 */
	public static OutputStream openOutputStream(IFileStore file) throws IOException {
		try {
			file.getParent().mkdir(EFS.NONE, null);
			return file.openOutputStream(EFS.NONE, null);
		} catch (CoreException e) {
			throw new IOException(e);
		}
	}
}
