/*
 * Stand-in for the maker's Ross key library (com.tallarix.keys.core), which is not
 * available here: written from its callers in this plug-in.
 */
package com.tallarix.keys.core.model;

import com.tallarix.keys.core.RKException;

/** The outcome of a Ross key operation: success, or failure with or without an exception. */
public class RKResponse {

	private final boolean value;
	private final RKException exception;

	public RKResponse(boolean value) {
		this.value = value;
		this.exception = null;
	}

	/** A failure explained by that exception. */
	public RKResponse(RKException exception) {
		this.value = false;
		this.exception = exception;
	}

	public boolean booleanValue() {
		return value;
	}

	/** @return the reason of the failure, or null */
	public RKException getException() {
		return exception;
	}
}
