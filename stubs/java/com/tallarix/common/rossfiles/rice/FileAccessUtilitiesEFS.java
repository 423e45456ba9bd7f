/*
 * Stand-in for the maker's common library (com.tallarix.common), which is not available
 * here: written from its callers in this plug-in.
 */
package com.tallarix.common.rossfiles.rice;

import com.tallarix.rice.fileaccess.utils.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.CoreException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Access to the Ross key licence files of a folder. Further folders can be registered with
 * a pattern: their files whose names match are licence files too; they are brought into the
 * folder when registered, and written and deleted there as well.
 */
public class FileAccessUtilitiesEFS {

	private static final Logger LOG = LoggerFactory.getLogger(FileAccessUtilitiesEFS.class);

	private final IFileStore directory;
	private final Map<String, IFileStore> additionalDirs = new LinkedHashMap<>();

	public FileAccessUtilitiesEFS(IFileStore directory) {
		this.directory = directory;
	}

	/**
	 * Registers a further folder of licence files and brings its matching files in.
	 *
	 * @param dir the folder
	 * @param regex the pattern of the names of its licence files
	 */
	public synchronized void registerAdditionalDir(IFileStore dir, String regex) {
		additionalDirs.put(regex, dir);
		try {
			for (String name : dir.childNames(EFS.NONE, null)) {
				if (name.matches(regex)) {
					write(directory.getChild(name), read(dir.getChild(name)));
				}
			}
		} catch (CoreException | IOException e) {
			LOG.warn("Unable to bring in the licence files of {}", dir, e); //$NON-NLS-1$
		}
	}

	public synchronized void removeAdditionalDir(String regex) {
		additionalDirs.remove(regex);
	}

	/**
	 * @return the names of the files in the licence folder
	 */
	public String[] listFiles() throws IOException {
		try {
			return directory.childNames(EFS.NONE, null);
		} catch (CoreException e) {
			throw new IOException(e);
		}
	}

	/**
	 * @return the bytes of a licence file, or null when it is missing
	 */
	public byte[] readFile(String name) throws IOException {
		return read(directory.getChild(name));
	}

	/**
	 * Writes a licence file, also into each registered folder whose pattern its name matches.
	 */
	public synchronized void writeFile(String name, byte[] data) throws IOException {
		write(directory.getChild(name), data);
		for (Map.Entry<String, IFileStore> entry : additionalDirs.entrySet()) {
			if (name.matches(entry.getKey())) {
				write(entry.getValue().getChild(name), data);
			}
		}
	}

	/**
	 * Deletes a licence file, also from each registered folder whose pattern its name matches.
	 */
	public synchronized void deleteFile(String name) throws IOException {
		try {
			directory.getChild(name).delete(EFS.NONE, null);
			for (Map.Entry<String, IFileStore> entry : additionalDirs.entrySet()) {
				if (name.matches(entry.getKey())) {
					entry.getValue().getChild(name).delete(EFS.NONE, null);
				}
			}
		} catch (CoreException e) {
			throw new IOException(e);
		}
	}

	private static byte[] read(IFileStore file) throws IOException {
		try (InputStream in = IOUtils.openInputStream(file)) {
			return in == null ? null : in.readAllBytes();
		}
	}

	private static void write(IFileStore file, byte[] data) throws IOException {
		try (OutputStream out = IOUtils.openOutputStream(file)) {
			out.write(data);
		}
	}
}
