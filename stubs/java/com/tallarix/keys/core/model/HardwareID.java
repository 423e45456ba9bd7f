/*
 * Stand-in for the maker's Ross key library (com.tallarix.keys.core), which is not
 * available here: written from its callers in this plug-in.
 */
package com.tallarix.keys.core.model;

/** The id of a machine that a key is locked to. */
public class HardwareID {

	private final String id;

	public HardwareID(String id) {
		this.id = id;
	}

	public String getIDString() {
		return id;
	}
}
