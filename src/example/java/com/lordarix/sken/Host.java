package com.lordarix.sken;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import java.io.File;
import java.net.Socket;
import java.net.URL;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/**
 * The host's part of a run, which a phone and the TGame server do for the game: the TGame server
 * stand-in started on this machine, a signature for the app's package, and the main thread's turn
 * while background work finishes. Shared by the start example and the tests.
 */
public final class Host {
	private static Process server;

	private Host() {
	}

	/** Starts stubs/server/TGameServer.java once, on the port of the app's host setting. */
	public static synchronized void startServer() throws Exception {
		URL host = new URL(RuntimeEnvironment.getApplication().getString(R.string.tgame_host));
		if (isOpen(host.getPort()))
			return;
		File log = new File("target/tgame-server.log");
		log.getParentFile().mkdirs();
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/TGameServer.java")
				.redirectErrorStream(true).redirectOutput(log).start();
		Runtime.getRuntime().addShutdownHook(new Thread(() -> server.destroyForcibly().onExit().join()));
		long end = System.currentTimeMillis() + 60000;
		while (!isOpen(host.getPort())) {
			if (!server.isAlive() || System.currentTimeMillis() > end)
				throw new IllegalStateException("the TGame server stand-in did not start; see " + log);
			Thread.sleep(100);
		}
	}

	private static boolean isOpen(int port) {
		try (Socket socket = new Socket("127.0.0.1", port)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** A device always signs an app; Robolectric leaves the signatures out, so the host adds one. */
	public static void sign(Context context) throws Exception {
		PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		info.signatures = new Signature[] { new Signature("5465737420686f7374207369676e6174757265") };
		shadowOf(context.getPackageManager()).installPackage(info);
	}

	/** Runs the main thread's queue until done holds, for at most ten seconds. */
	public static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
