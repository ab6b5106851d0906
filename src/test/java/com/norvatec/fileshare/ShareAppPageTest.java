package com.norvatec.fileshare;

import static com.norvatec.fileshare.AppTestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import android.app.Activity;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.norvatec.fileshare.hotspot.HotspotUtil;

/** The app itself, offered on a page over this device's hotspot. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SoftApShadow.class)
public class ShareAppPageTest {

	@Before
	public void start() throws Exception {
		AppTestSupport.wifiConnected();
		AppTestSupport.startServers();
		AppTestSupport.registeredOnMaster("5550000062");
	}

	@After
	public void stop() {
		HotspotUtil.stopHotspot();
		AppTestSupport.stopServers();
	}


	private static byte[] get(String path) throws Exception {
		InputStream in = new URL("http://127.0.0.1:7636" + path).openStream();
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int read; (read = in.read(buffer)) != -1;) {
				body.write(buffer, 0, read);
			}
			return body.toByteArray();
		} finally {
			in.close();
		}
	}

	@Test
	public void theAppSharingPageServesItsPageAndTheInstalledPackage() throws Exception {
		Activity screen = Robolectric.buildActivity(ShareAppHostpotActivity.class).setup().get();
		waitUntil(() -> SoftApShadow.apEnabled());
		// once the access point is up, the screen names it and the page's address
		TextView name = (TextView) screen.findViewById(R.id.network_name);
		waitUntil(() -> HotspotUtil.getHotspotName().equals(name.getText().toString()));
		assertEquals(HotspotUtil.getUrlForHotspotDownload(), ((TextView) screen.findViewById(R.id.hotspot_url)).getText().toString());
		String page = null;
		for (int i = 0; i < 50 && page == null; i++) {
			try {
				page = new String(get("/"), "UTF-8");
			} catch (java.io.IOException notYet) {
				Thread.sleep(100);
			}
		}
		assertTrue(page, page.contains("/download"));
		byte[] installed = Files.readAllBytes(Paths.get(HotspotUtil.getShareboardApkPath()));
		assertArrayEquals(installed, get("/download"));
		HotspotUtil.stopTransferPage();
	}
}
