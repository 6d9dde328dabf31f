package com.valtavan.mobile.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.app.ProgressDialog;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;
import com.valtavan.mobile.util.Config;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class DownLoadManagerTest {

	@Test
	public void downloadIsSavedUnderTheSaveNameWithProgress() throws Exception {
		final byte[] apk = new byte[20000];
		apk[0] = 'P';
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/app.apk", exchange -> {
			exchange.sendResponseHeaders(200, apk.length);
			OutputStream os = exchange.getResponseBody();
			os.write(apk);
			os.close();
		});
		server.createContext("/empty.apk", exchange -> {
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		try {
			String base = "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			Config.UPDATE_SAVENAME = "test.apk";
			ProgressDialog pd = new ProgressDialog(RuntimeEnvironment.getApplication());
			File file = DownLoadManager.getFileFromServer(base + "/app.apk", pd);
			assertEquals("test.apk", file.getName());
			assertEquals(apk.length, Files.readAllBytes(file.toPath()).length);
			assertEquals(apk.length, pd.getMax());
			assertEquals(apk.length, pd.getProgress());

			assertNull(DownLoadManager.getFileFromServer(base + "/empty.apk", null));
		} finally {
			server.stop(0);
		}
	}
}
