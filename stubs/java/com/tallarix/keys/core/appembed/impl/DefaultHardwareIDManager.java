/*
 * Stand-in for the maker's Ross key library (com.tallarix.keys.core), which is not
 * available here: written from its callers in this plug-in.
 */
package com.tallarix.keys.core.appembed.impl;

import com.tallarix.keys.core.controller.IHardwareIDManager;
import com.tallarix.keys.core.model.HardwareID;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.StringJoiner;

/**
 * The hardware id of this machine: the MAC address of its first non-loopback network interface
 * (e.g. "00-1A-2B-3C-4D-5E"), or its host name where there is none.
 */
public class DefaultHardwareIDManager implements IHardwareIDManager {

	@Override
	public HardwareID getHardwareID() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				byte[] mac = ni.isLoopback() ? null : ni.getHardwareAddress();
				if (mac != null && mac.length > 0) {
					StringJoiner id = new StringJoiner("-");
					for (byte b : mac) {
						id.add(String.format("%02X", b));
					}
					return new HardwareID(id.toString());
				}
			}
			return new HardwareID(InetAddress.getLocalHost().getHostName());
		} catch (IOException e) {
			return new HardwareID("unknown");
		}
	}
}
