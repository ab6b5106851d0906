package com.norvatec.fileshare;

import static com.norvatec.fileshare.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Arrays;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import com.norvatec.fileshare.NavigationNew.NavigationActivity2;
import com.norvatec.fileshare.hotspot.HotspotConnectedFragment;
import com.norvatec.fileshare.hotspot.HotspotCreateJoinFragment;

/** The app's hotspots among those around are offered, joined, and left as Wi-Fi was. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SoftApShadow.class)
public class HotspotJoinJobTest {

	@After
	public void stop() {
		AppTestSupport.stopServers();
	}

	private static ScanResult network(String ssid) {
		ScanResult found = ReflectionHelpers.callConstructor(ScanResult.class);
		found.SSID = ssid;
		return found;
	}

	@Test
	public void anAppHotspotAroundIsJoinedAndLeavingRestoresWifi() throws Exception {
		AppTestSupport.wifiConnected();
		ContactsProviderStandIn.install();
		AppTestSupport.startServers();
		AppTestSupport.registeredOnMaster("5550000063");
		final WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(false);
		shadowOf(wifi).setScanResults(Arrays.asList(network("sb_1234abcd"), network("Home"), network("SB_0000ffff")));

		final NavigationActivity2 main = Robolectric.buildActivity(NavigationActivity2.class).setup().get();
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(3);
		AppTestSupport.fragment(main, HotspotCreateJoinFragment.class).getView().findViewById(R.id.joinhotspot).performClick();
		ListView offered = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.hotspot_list);
		assertEquals(2, offered.getAdapter().getCount());
		assertEquals("SB_0000ffff", offered.getAdapter().getItem(0));
		assertTrue(wifi.isWifiEnabled());

		offered.performItemClick(offered.getAdapter().getView(1, null, offered), 1, 1);
		boolean configured = false;
		for (WifiConfiguration network : wifi.getConfiguredNetworks()) {
			configured |= network.SSID.equals("\"sb_1234abcd\"");
		}
		assertTrue(configured);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		waitUntil(() -> AppTestSupport.fragment(main, HotspotConnectedFragment.class) != null);

		AppTestSupport.fragment(main, HotspotConnectedFragment.class).getView().findViewById(R.id.stopbutton).performClick();
		assertTrue(wifi.getConfiguredNetworks().isEmpty());
		assertFalse(wifi.isWifiEnabled());
	}
}
