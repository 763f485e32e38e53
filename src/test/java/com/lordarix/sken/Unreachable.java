package com.lordarix.sken;

import com.fenvarex.tgamesdk.util.ContextConfigure;

import java.net.URL;

/** A part of a test run with the TGame server out of reach: every connection to its port is refused. */
public final class Unreachable {
	private Unreachable() {
	}

	public interface Part {
		void run() throws Exception;
	}

	public static void server(Part part) throws Exception {
		int port = new URL(ContextConfigure.HOST_URL).getPort();
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(java.security.Permission p) {
			}

			public void checkConnect(String host, int to) {
				if (to == port)
					throw new SecurityException("no route to the server");
			}
		});
		try {
			part.run();
		} finally {
			System.setSecurityManager(null);
		}
	}
}
