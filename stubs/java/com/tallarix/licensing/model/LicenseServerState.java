/*
 * Stand-in for the maker's activation library (com.tallarix.licensing), which is not
 * available here: written from its callers in this plug-in.
 */
package com.tallarix.licensing.model;

/** The state of the licence server as last contacted. */
public class LicenseServerState {

	/** Days activated features keep running while the licence server cannot be reached. */
	private static final int GRACE_PERIOD_DAYS = 30;

	private final LicenseServer server;
	private final boolean reached;

	public LicenseServerState(LicenseServer server, boolean reached) {
		this.server = server;
		this.reached = reached;
	}

	/** @return "" when the server was reached, else a short grace-period notice naming it */
	public String createGracePeriodNotificationMessage() {
		if (reached) {
			return "";
		}
		return String.format("License server %s:%d unreachable: activated features run on the %d-day grace period",
				server.getHostname(), server.getPort(), GRACE_PERIOD_DAYS);
	}
}
