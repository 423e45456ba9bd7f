/*
 * Stand-in for the maker's activation library (com.tallarix.licensing), which is not
 * available here: written from its callers in this plug-in.
 */
package com.tallarix.licensing.store;

import java.util.List;

/** Checks the accepted licence caches. */
public class LicenseCacheValidator {

	/** Nothing to check: the stand-in accepts no cache (see {@link AbstractLicenseStore#readLicenseCache}). */
	public void validateAllCaches(List<CachedLicense> caches) {
	}
}
