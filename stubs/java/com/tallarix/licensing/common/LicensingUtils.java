/*
 * Stand-in for the maker's activation library (com.tallarix.licensing), which is not
 * available here: written from its callers in this plug-in.
 */
package com.tallarix.licensing.common;

import com.tallarix.licensing.model.ProductKey;

import java.util.regex.Pattern;

/** Format checks of licensing settings and product keys. */
public final class LicensingUtils {

	private static final String LABEL = "[A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?";
	/** RFC 1123 host name (dotted IPv4 addresses included): labels of at most 63, at most 253 in all. */
	private static final Pattern HOSTNAME = Pattern.compile("(?=.{1,253}$)" + LABEL + "(\\." + LABEL + ")*");
	private static final Pattern PRODUCT_KEY = Pattern.compile("[A-Za-z0-9]{5}-[A-Za-z0-9]{5}-[A-Za-z0-9]{5}");

	private LicensingUtils() {
	}

	public static boolean validateHostname(String hostname) {
		return hostname != null && HOSTNAME.matcher(hostname).matches();
	}

	public static boolean validatePort(int port) {
		return port >= 1 && port <= 65535;
	}

	/** @return whether the key has the form XXXXX-XXXXX-XXXXX (letters and digits) */
	public static boolean validateProductKey(ProductKey productKey) {
		return productKey != null && productKey.getKey() != null && PRODUCT_KEY.matcher(productKey.getKey()).matches();
	}
}
