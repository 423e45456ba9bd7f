/*
 * Keeps the plugin's licensing data in its global plugin storage: one license cache file per
 * feature under /activation/cache, plus product keys and license server settings in two properties
 * files under /activation. Cache reads, writes and deletes are sent to one shared single-thread
 * executor, so they run one at a time in the order submitted. Reads block the caller until their
 * task finishes, while writes and deletes return at once. getStoredCaches ties the parts together:
 * it creates the cache directory if needed, takes feature IDs from file names, passes each ID to
 * readLicenseCache and queues unreadable files for deletion. Both validateCaches and
 * loadCachedFeatures start from that list.
 */
package com.tallarix.keys.rice.activation;

import com.tallarix.keys.rice.Activator;
import com.tallarix.licensing.activation.ActivationUtils;
import com.tallarix.licensing.activation.FeatureManager;
import com.tallarix.licensing.common.LicensingUtils;
import com.tallarix.licensing.model.Feature;
import com.tallarix.licensing.model.LicenseServer;
import com.tallarix.licensing.model.ProductKey;
import com.tallarix.licensing.store.AbstractLicenseStore;
import com.tallarix.licensing.store.CachedLicense;
import com.tallarix.licensing.store.LicenseCacheValidator;
import com.tallarix.rice.fileaccess.utils.IOUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.CoreException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicenseStore extends AbstractLicenseStore {
    
    /**
     * Logger object used for logging exceptions and messages.
     */
    private static final Logger LOG = LoggerFactory.getLogger(LicenseStore.class);
    
    /**
     * Thread pool used for executing threads to read and write license caches.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(1);

    /*
     * (non-Javadoc)
     * @see com.tallarix.licensing.store.AbstractLicenseStore#readCacheBytes(long)
     */
    @Override
    protected String readCacheBytes(long featureId) {

	// The read goes through the same single-thread executor as writes and deletes, so it runs only
	// after every write or delete submitted before it has finished.
	Future<String> future = executor.submit(() -> {
	    // Feature 42 resolves to "/activation/cache/feature_42.cache". A null stream is treated as
	    // having no cache, and the method returns null instead of throwing.
	    try (InputStream inputStream = IOUtils.openInputStreamSafeGlobalPlugin(getCachePath(featureId), Activator.getDefault())) {
		if (inputStream == null) {
		    return null;
		}
		byte[] dataBytes = new byte[inputStream.available()];
		int bytesRead = inputStream.read(dataBytes);

		// Decoded as UTF-8, the same charset writeCacheBytes uses to encode, so the text
		// round-trips.
		return new String(dataBytes, 0, bytesRead, StandardCharsets.UTF_8);
	    } catch (IOException e) {
		LOG.error("Failed to read license cache for feature with id {}", featureId);
	    }
	    return null;
	});

	try {
	    // Blocks the calling thread until the pool thread has finished the read. A null result
	    // means there was no file or the read failed.
	    return future.get();
	} catch (IllegalArgumentException | InterruptedException | ExecutionException exception) {
	    LOG.error("Failed to read license cache.", exception);
	}
	return null;
    }

    /*
     * (non-Javadoc)
     * @see com.tallarix.licensing.store.AbstractLicenseStore#writeCacheBytes(java.lang.String, long)
     */
    @Override
    protected void writeCacheBytes(String encryptedCache, long featureId) {
	// A null cache writes nothing and leaves any existing file as it is.
	if (encryptedCache == null) {
	    return;
	}

	// Fire-and-forget: the method returns before the bytes reach disk. A failure is only logged,
	// and the caller is not told.
	executor.submit(() -> {
	    try (OutputStream outputStream = IOUtils.openOutputStreamSafeGlobalPlugin(getCachePath(featureId), Activator.getDefault())) {
		byte[] dataBytes = encryptedCache.getBytes(StandardCharsets.UTF_8);
		outputStream.write(dataBytes);
	    } catch (IOException e) {
		LOG.error("Failed to write license cache for feature with id {}", featureId);
	    }
	});
    }

    /*
     * (non-Javadoc)
     * @see com.tallarix.licensing.store.AbstractLicenseStore#deleteLicenseCache(long)
     */
    @Override
    public void deleteLicenseCache(long featureID) {
	// The file store is resolved on the calling thread. Only the deletion itself is queued on the
	// executor, behind any pending write for the same feature.
	IFileStore cacheFileStore = IOUtils.getGlobalPluginFileStore(getCachePath(featureID), Activator.getDefault());
	if (cacheFileStore == null) {
	    return;
	}

	executor.submit(() -> {
	    try {
		File cacheFile = cacheFileStore.toLocalFile(EFS.NONE, null);
		// deleteIfExists means a cache that is already gone counts as success and raises no error.
		Files.deleteIfExists(cacheFile.toPath());
	    } catch (CoreException | IOException exception) {
		LOG.error("Failed to delete cache file with ID {}.", featureID, exception);
	    }
	});
    }

    /*
     * (non-Javadoc)
     * @see com.tallarix.licensing.store.AbstractLicenseStore#validateCaches()
     */
    @Override
    public void validateCaches() {
	LicenseCacheValidator licenseCacheValidator = new LicenseCacheValidator();
	
	// getStoredCaches has already queued files that readLicenseCache could not load for deletion,
	// so the validator gets only the caches that loaded.
	List<CachedLicense> cacheList = getStoredCaches();
	licenseCacheValidator.validateAllCaches(cacheList);
    }

    /*
     * (non-Javadoc)
     * @see com.tallarix.licensing.store.AbstractLicenseStore#loadCachedFeatures()
     */
    @Override
    public void loadCachedFeatures() {
	ActivationUtils activationUtils = ActivationUtils.getInstance();
	// Until ActivationUtils is initialized there is no feature manager to give caches to, so
	// nothing is read from disk.
	if (!activationUtils.isInitialized()) {
	    return;
	}

	FeatureManager featureManager = activationUtils.getFeatureManager();
	List<CachedLicense> cachedLicenses = getStoredCaches();

	featureManager.loadCachedLicensedFeatures(cachedLicenses);
    }

    /*
     * (non-Javadoc)
     * @see com.tallarix.licensing.store.AbstractLicenseStore#storeProductKeys(java.util.List)
     */
    @Override
    public void storeProductKeys(List<ProductKey> productKeys) {
	if (productKeys == null) {
	    return;
	}

	Properties properties = new Properties();

	// Keys are stored by list position as "product.0", "product.1" and so on. readProductKeys
	// depends on this numeric suffix to restore the order.
	for (int i = 0; i < productKeys.size(); i++) {
	    properties.setProperty("product." + i, productKeys.get(i).getKey());
	}
	// The whole file is rewritten, so any keys that are no longer in the list are removed from
	// storage.
	storeLicensingProperties(properties, "/activation/product_keys.properties", "Product Keys");
    }

    /*
     * (non-Javadoc)
     * @see com.tallarix.licensing.store.AbstractLicenseStore#readProductKeys()
     */
    @Override
    public List<ProductKey> readProductKeys() {
	List<ProductKey> productKeys = new ArrayList<>();
	Properties properties = new Properties();

	readLicensingProperties(properties, "/activation/product_keys.properties");

	List<String> sortedKeys = new ArrayList<>(properties.stringPropertyNames());

	// Sorts by the number after the last dot, not by string, so "product.10" comes after
	// "product.2". A plain string sort would put it between "product.1" and "product.2".
	Collections.sort(sortedKeys, new Comparator<String>() {
	    @Override
	    public int compare(String key1, String key2) {
		int index1 = Integer.parseInt(key1.substring(key1.lastIndexOf('.') + 1));
		int index2 = Integer.parseInt(key2.substring(key2.lastIndexOf('.') + 1));

		return Integer.compare(index1, index2);
	    }
	});

	// With no properties file, the list is empty and an empty list is returned.
	for (String key : sortedKeys) {
	    String value = properties.getProperty(key);

	    productKeys.add(new ProductKey(value));
	}

	return productKeys;
    }

    /*
     * (non-Javadoc)
     * @see com.tallarix.licensing.store.AbstractLicenseStore#storeServerConfiguration(com.tallarix.licensing.model.LicenseServer)
     */
    @Override
    public void storeServerConfiguration(LicenseServer licenseServer) {
	if (licenseServer == null) {
	    return;
	}

	Properties properties = new Properties();
	// The existing file is read before it is overwritten because canEditActivationServer is not a
	// field the caller supplies. It has to be carried over from what is already stored.
	LicenseServer existingServerConfig = readServerConfiguration();

	properties.setProperty("hostname", licenseServer.getHostname());
	properties.setProperty("port", Integer.toString(licenseServer.getPort()));
	properties.setProperty("useHttps", Boolean.toString(licenseServer.isUseHttps()));
	properties.setProperty("isRPMServer", Boolean.toString(licenseServer.isRPMServer()));

	// The flag is written only when its stored value is true. When it is false the key is left
	// out, and readServerConfiguration then falls back to its default of false.
	if ((existingServerConfig != null) && existingServerConfig.canEditActivationServer()) {
	    properties.setProperty("canEditActivationServer",
		    Boolean.toString(existingServerConfig.canEditActivationServer()));
	}

	// Overwrites the whole connection file, which is why every key is set again above.
	storeLicensingProperties(properties, "/activation/connection.properties", "Server Configuration");
    }

    /*
     * (non-Javadoc)
     * @see com.tallarix.licensing.store.AbstractLicenseStore#readServerConfiguration()
     */
    @Override
    public LicenseServer readServerConfiguration() {
	// These defaults are returned for any key that is absent from the file. If the file is
	// missing, the result is host "", port 80, HTTPS off, RPM server on and editing off.
	String hostname = "";
	int port = 80;
	boolean useHTTPS = false;
	boolean isRPMServer = true;
	boolean canEditActivationServer = false;

	Properties properties = new Properties();
	readLicensingProperties(properties, "/activation/connection.properties");

	// Each key sets only its own variable, so the order of entries in the file does not matter.
	// Unknown keys fall through the switch and are ignored.
	for (Map.Entry<Object, Object> entry : properties.entrySet()) {
	    String key = (String) entry.getKey();
	    String value = (String) entry.getValue();

	    switch (key) {
		case "hostname":
		    if (value != null) {
			String hostnameTrimmed = value.trim();
			// A hostname that fails validation after trimming is ignored, and the "" default is
			// kept.
			if (LicensingUtils.validateHostname(hostnameTrimmed)) {
			    hostname = hostnameTrimmed;
			}
		    }
		    break;
		case "port":
		    int portValue = Integer.parseInt(value);
		    // A port that fails validation keeps the default of 80.
		    if (LicensingUtils.validatePort(portValue)) {
			port = portValue;
		    }
		    break;
		case "useHttps":
		    useHTTPS = Boolean.parseBoolean(value);
		    break;
		case "isRPMServer":
		    isRPMServer = Boolean.parseBoolean(value);
		    break;
		case "canEditActivationServer":
		    canEditActivationServer = Boolean.parseBoolean(value);
		    break;
	    }
	}

	return new LicenseServer(hostname, port, useHTTPS, isRPMServer, canEditActivationServer);
    }

    /**
     * Stores a {@link Properties} object containing licensing information at a
     * specified path.
     * 
     * @param properties
     *            The {@link Properties} object containing the licensing
     *            information
     * @param path
     *            The path to store the properties in
     * @param comment
     *            A comment to add to the stored file
     */
    private void storeLicensingProperties(Properties properties, String path, String comment) {
	if (properties == null) {
	    return;
	}

	try (OutputStream outputStream = IOUtils.openOutputStreamSafeGlobalPlugin(path, Activator.getDefault())) {
	    // Properties.store writes the comment as a header line before the key/value pairs.
	    properties.store(outputStream, comment);
	} catch (IOException exception) {
	    LOG.error("Failed to store licensing properties", exception);
	}

    }

    /**
     * Read a specified licensing properties file.
     * 
     * @param path
     *            The path of the properties file to read
     */
    private void readLicensingProperties(Properties properties, String path) {
	if (properties == null) {
	    return;
	}

	try (InputStream inputStream = IOUtils.openInputStreamSafeGlobalPlugin(path, Activator.getDefault())) {

	    // A missing file leaves the properties empty, and callers then fall back to their
	    // defaults.
	    if (inputStream != null) {
		properties.load(inputStream);
	    }
	} catch (IOException exception) {
	    LOG.error("Failed to read licensing properties.", exception);
	}
    }

    /**
     * Retrieves the path of a feature license cache file given its
     * feature ID.
     * 
     * @param featureId
     *            The feature ID
     * @return The path of the corresponding feature license cache file
     */
    private String getCachePath(long featureId) {
	// Builds the path whose file name getCacheFileFeatureID later parses back, for example
	// "/activation/cache/feature_7.cache" for ID 7.
	return String.format("%s/feature_%s.cache", "/activation/cache", featureId);
    }

    /**
     * Creates the activation cache directory if it doesn't already exist and
     * returns a {@link IFileStore} object referencing the cache directory.
     * 
     * @return A {@link IFileStore} object referencing the cache directory
     * @throws IOException
     *             If an I/O error occurs
     * @throws CoreException
     *             If the activation directory cannot be accessed or created
     */
    private IFileStore initCacheDirectory() throws IOException, CoreException {
	IFileStore cacheDirectoryFileStore = IOUtils.getGlobalPluginFileStore("/activation/cache",
		Activator.getDefault());
	// Needs a local file so java.nio can create the directory on disk.
	File cacheDirectory = cacheDirectoryFileStore.toLocalFile(EFS.NONE, null);
	    
	// Create the cache directory if it doesn't exist yet
	    Files.createDirectories(cacheDirectory.toPath());

	// createDirectories does nothing if the directory already exists, so calling this before every
	// listing is harmless, and the listing also works on first use.
	return cacheDirectoryFileStore;
    }

    /*
     * (non-Javadoc)
     * @see com.tallarix.licensing.store.AbstractLicenseStore#getStoredCaches()
     */
    public List<CachedLicense> getStoredCaches() {
	List<CachedLicense> cacheList = new ArrayList<>();

	try {
	    IFileStore cacheDirectoryFileStore = initCacheDirectory();

	    // Lists every child of the cache directory, including folders and unrelated files. Those
	    // are filtered out by getCacheFileFeatureID.
	    IFileStore[] cacheFileStores = cacheDirectoryFileStore.childStores(EFS.NONE, null);
	    if (cacheFileStores == null) {
		return cacheList;
	    }

	    for (IFileStore cacheFileStore : cacheFileStores) {
		// A null ID marks a folder or a name that does not follow the cache pattern. Such entries
		// are skipped and left on disk.
		Long featureID = getCacheFileFeatureID(cacheFileStore);
		if (featureID == null) {
		    continue;
		}

		CachedLicense cacheObject = readLicenseCache(featureID);
		if (cacheObject != null) {
		    cacheList.add(cacheObject);
		} else {
		    // Only files with a valid cache name that could not be loaded are queued for deletion.
		    // This way, caches that are corrupt or unreadable are cleared on the next scan.
		    deleteLicenseCache(featureID);
		}
	    }
	} catch (IOException | CoreException exception) {
	    // If the directory cannot be created or listed, an empty or partial list is returned
	    // instead of an exception.
	    LOG.error("Failed to retrieve cache files.", exception);
	}
	return cacheList;
    }

    /**
     * Retrieves the feature ID from the given cached license file. Feature IDs
     * are stored in the name of the cached file.
     * 
     * @param cacheFileStore
     *            The cached license file
     * @return The feature ID of the matching feature
     */
    private Long getCacheFileFeatureID(IFileStore cacheFileStore) {
	if (cacheFileStore == null) {
	    return null;
	}

	IFileInfo cacheFileInfo = cacheFileStore.fetchInfo();
	// Folders are rejected before the name is checked, so a folder named like a cache file is
	// never parsed.
	if ((cacheFileInfo == null) || cacheFileInfo.isDirectory()) {
	    return null;
	}
	
	// match to regex
	Pattern pattern = Pattern.compile("^(feature_)([\\d]+)(\\.cache$)");
	// Both ends of the pattern are anchored. "feature_42.cache" gives 42, while
	// "feature_42.cache.bak" and "feature_.cache" give null.
	Matcher matcher = pattern.matcher(cacheFileStore.getName());

	if (matcher.find()) {
	    return Long.parseLong(matcher.group(2));
	}
	return null;
    }

    /*
     * (non-Javadoc)
     * @see com.tallarix.licensing.store.AbstractLicenseStore#deleteProductKeyLicenseCache(com.tallarix.licensing.model.ProductKey)
     */
    @Override
    public void deleteProductKeyLicenseCache(ProductKey productKey) {
	// Each feature of the key gets its cache file queued for deletion on the executor. The method
	// returns before any file is removed.
	for (Feature feature : productKey.getFeatures()) {
	    deleteLicenseCache(feature.getFeatureID());
	}
    }
}
