/*
 * Stand-in for the maker's Ross key library (com.tallarix.keys.core), which is not
 * available here: written from its callers in this plug-in.
 */
package com.tallarix.keys.core;

/** A failure of a Ross key operation. */
public class RKException extends Exception {

	private static final long serialVersionUID = 1L;

	public RKException(String message) {
		super(message);
	}

	public RKException(String message, Throwable cause) {
		super(message, cause);
	}
}
