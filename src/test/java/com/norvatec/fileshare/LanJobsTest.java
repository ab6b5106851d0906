package com.norvatec.fileshare;

import static com.norvatec.fileshare.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.norvatec.fileshare.nsd.DiscoveryManager;
import com.norvatec.fileshare.service.SBFileService;
import com.norvatec.fileshare.share.ShareCircleActivity;
import com.norvatec.fileshare.utils.PlatformUtil;
import com.sb.platform.core.SBDevice;
import com.sb.platform.core.vicinage.LocalPeerManager;

/**
 * A device that announces itself on the local network is verified by a LAN ping
 * and listed, and files shared with it there are announced to it directly, with no server.
 */
@RunWith(RobolectricTestRunner.class)
public class LanJobsTest extends TwoPhonesTest {

	/** What Bob's phone announces on the network, as the service discovery hands it on. */
	private Map<String, String> bobsAnnouncement(boolean withPeerId) {
		Map<String, String> announced = new HashMap<String, String>();
		announced.put("HOST_ADDRESS", "127.0.0.1");
		announced.put("TCP_PORT", "" + bob.getSBPeer().getPort());
		announced.put("UDP_PORT", "" + bob.getSBPeer().getPort());
		if (withPeerId) {
			announced.put("PEER_ID", BOB_PEER);
		}
		announced.put("DEVICEID", "0");
		announced.put("TYPE", "JMDNS");
		announced.put("OS_TYPE", "ANDROID");
		announced.put("DEVICE_TYPE", "MOBILE");
		return announced;
	}

	private static SBDevice bobOnTheNetwork() {
		for (SBDevice device : LocalPeerManager.getInstance().getNetworkPeers()) {
			if (BOB_PEER.equals(device.getPeerId())) {
				return device;
			}
		}
		return null;
	}

	@Test
	public void aDeviceFoundOnTheNetworkIsVerifiedAndGetsWhatIsSharedWithItDirectly() throws Exception {
		Robolectric.buildService(SBFileService.class).create().startCommand(0, 1);
		waitUntil(() -> PlatformUtil.isConnected());
		final DiscoveryManager discovery = DiscoveryManager.getInstance(RuntimeEnvironment.getApplication());
		discovery.onServiceFound(bobsAnnouncement(false));
		Thread.sleep(500);
		assertEquals(null, bobOnTheNetwork());
		// the network's service discovery repeats what it finds, as the app lists it every 15 s
		final long[] announced = { 0 };
		waitUntil(() -> {
			if (System.currentTimeMillis() - announced[0] > 3000) {
				announced[0] = System.currentTimeMillis();
				discovery.onServiceFound(bobsAnnouncement(true));
			}
			return bobOnTheNetwork() != null;
		});

		File song = new File(Environment.getExternalStorageDirectory(), "song.mp3");
		new FileOutputStream(song).close();
		ShareCircleActivity share = Robolectric.buildActivity(ShareCircleActivity.class,
				new Intent().putExtra("AlreadySharedFiles", new ArrayList<File>(Arrays.asList(song)))).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		share.finishActivity(new ArrayList<com.sb.platform.core.ShareCircle>());
		assertEquals("Please select contact to share!", ShadowToast.getTextOfLatestToast());
		share.selectedDevices.add(bobOnTheNetwork());
		share.finishActivity(new ArrayList<com.sb.platform.core.ShareCircle>());
		assertTrue(share.isFinishing());
		final NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		waitUntil(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
		assertEquals("have shared new files with you",
				shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText().toString());
	}
}
