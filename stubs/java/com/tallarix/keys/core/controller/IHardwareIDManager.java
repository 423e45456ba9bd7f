/*
 * Stand-in for the maker's Ross key library (com.tallarix.keys.core), which is not
 * available here: written from its callers in this plug-in.
 */
package com.tallarix.keys.core.controller;

import com.tallarix.keys.core.model.HardwareID;

/** Gives the hardware id of this machine. */
public interface IHardwareIDManager {

	HardwareID getHardwareID();
}
