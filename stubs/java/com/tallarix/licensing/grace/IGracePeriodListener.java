/*
 * Stand-in for the maker's activation library (com.tallarix.licensing), which is not
 * available here: written from its callers in this plug-in.
 */
package com.tallarix.licensing.grace;

import com.tallarix.licensing.model.LicenseServerState;

/** Told the licence server state once the server has been contacted. */
public interface IGracePeriodListener {

	void update(LicenseServerState licenseServerState);
}
