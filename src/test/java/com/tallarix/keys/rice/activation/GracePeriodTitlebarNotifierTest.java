/*
 * Checks that a grace-period message naming the unreachable server reaches the callback that a
 * GracePeriodTitlebarNotifier wraps.
 */
package com.tallarix.keys.rice.activation;

import static org.junit.jupiter.api.Assertions.*;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class GracePeriodTitlebarNotifierTest {

	@AfterEach
	void after() throws Exception {
		LicenseStoreTest.reset();
	}

	@Test
	void unreachableServerMessageReachesTheTitlebarNotifier() throws Exception {
		int port;
		// Binding to port 0 picks a free loopback port; closing the socket at once leaves that
		// port with no listener.
		try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = closed.getLocalPort();
		}
		BlockingQueue<String> titlebar = new LinkedBlockingQueue<>();
		LicenseStoreTest.file(LicenseStoreTest.CONN, "hostname=127.0.0.1\nport=" + port);
		LicenseStoreTest.init(new GracePeriodTitlebarNotifier(titlebar::add));
		String message = titlebar.poll(20, TimeUnit.SECONDS);
		assertTrue(message.contains("127.0.0.1:" + port), message);
		// An update with null passes an empty string to the callback, and a notifier without a
		// callback takes the update without raising anything.
		new GracePeriodTitlebarNotifier(titlebar::add).update(null);
		new GracePeriodTitlebarNotifier(null).update(null);
		assertEquals("", titlebar.poll());
	}
}
