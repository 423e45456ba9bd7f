/*
 * Stand-in for the maker's RICE file-access library (com.tallarix.rice.fileaccess), which
 * is not available here: written from its callers in this plug-in.
 */
package com.tallarix.rice.fileaccess.stores;

import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.Plugin;

/**
 * Locates the folders where plug-ins keep their files.
 */
public interface IFileStoreLocator {

	/**
	 * @param plugin the plug-in
	 * @return the plug-in's folder shared by all users of this installation
	 */
	IFileStore getGlobalPluginStateLocation(Plugin plugin);
}
