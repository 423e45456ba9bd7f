/*
 * Stand-in for the maker's activation library (com.tallarix.licensing), which is not
 * available here: written from its callers in this plug-in.
 */
package com.tallarix.licensing.config;

import com.tallarix.licensing.model.LicenseServer;

public interface ILicenseServerConfiguration {

	LicenseServer getLicenseServer();
}
