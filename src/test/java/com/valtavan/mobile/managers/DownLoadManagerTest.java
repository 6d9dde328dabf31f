/*
 * Serves an empty file from a local HTTP server on a free loopback port and checks that
 * getFileFromServer returns null instead of a file.
 */
package com.valtavan.mobile.managers;

import static org.junit.Assert.assertNull;

import android.app.Application;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class DownLoadManagerTest {

	@Test
	public void emptyDownloadGivesNoFile() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/empty.apk", exchange -> {
			// A length of -1 means no body, so the reply is 200 with nothing in it.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		try {
			// Port 0 was asked for, so the real port is read back from the server.
			String base = "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			// the update handler tells the user the download failed
			assertNull(DownLoadManager.getFileFromServer(base + "/empty.apk", null));
		} finally {
			// stop(0) closes the server at once, even when the assertion fails.
			server.stop(0);
		}
	}
}
