package com.fenraNo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.fenraNo.util.ServerInfoList;

import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.function.BooleanSupplier;

import ringserver.RingServer;

/**
 * The device's part for tests and the start: the ring-server stand-in on the port the setting
 * names, media info for the shadow MediaPlayer (every source plays 3 s), and waiting for the
 * app's own threads.
 */
public class Device {
	public static final int DURATION_MS = 3000;
	private static RingServer server;

	public static void startServer() throws Exception {
		// Started once. Later calls reuse the running server until stopServer.
		if (server == null) {
			// The port comes from the first server's URL, so that URL must name a port; getPort
			// gives -1 otherwise.
			int port = Uri.parse(ServerInfoList.getFirstServer()).getPort();
			server = new RingServer(port, RingServer.FILES).start();
		}
	}

	public static void stopServer() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	public static void playsMedia() {
		// 3000 ms duration and a 10 ms preparation delay for every source.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(DURATION_MS, 10));
	}

	public static void delete(File file) {
		// listFiles is null for a plain file or a missing path, which ends the recursion.
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		file.delete();
	}

	/** Idles the main looper until condition holds, for up to 10 s. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// 1000 rounds with a 10 ms sleep each: about 10 s, plus the idling time.
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			// Idling runs main-thread work that was posted, such as results handed over by
			// background threads.
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Checked once more, so a condition met on the last round still passes.
		assertTrue("timed out", condition.getAsBoolean());
	}
}
