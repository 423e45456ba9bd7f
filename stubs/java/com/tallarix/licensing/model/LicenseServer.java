/*
 * Stand-in for the maker's activation library (com.tallarix.licensing), which is not
 * available here: written from its callers in this plug-in.
 */
package com.tallarix.licensing.model;

/** The connection settings of a licence server. */
public class LicenseServer {

	private final String hostname;
	private final int port;
	private final boolean useHttps;
	private final boolean rpmServer;
	private final boolean canEditActivationServer;

	public LicenseServer(String hostname, int port, boolean useHttps, boolean isRPMServer, boolean canEditActivationServer) {
		this.hostname = hostname;
		this.port = port;
		this.useHttps = useHttps;
		this.rpmServer = isRPMServer;
		this.canEditActivationServer = canEditActivationServer;
	}

	public String getHostname() {
		return hostname;
	}

	public int getPort() {
		return port;
	}

	public boolean isUseHttps() {
		return useHttps;
	}

	public boolean isRPMServer() {
		return rpmServer;
	}

	public boolean canEditActivationServer() {
		return canEditActivationServer;
	}
}
