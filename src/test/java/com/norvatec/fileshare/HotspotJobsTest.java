package com.norvatec.fileshare;

import static com.norvatec.fileshare.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;

import android.support.v4.view.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.galrario.wifi.api.wifiAddresses;
import com.norvatec.fileshare.NavigationNew.NavigationActivity2;
import com.norvatec.fileshare.hotspot.HotspotConnectedFragment;
import com.norvatec.fileshare.hotspot.HotspotCreateJoinFragment;
import com.norvatec.fileshare.hotspot.HotspotUtil;
import com.norvatec.fileshare.utils.PlatformUtil;
import com.norvatec.fileshare.utils.PreferenceUtil;
import com.sb.platform.core.SBDevice;

/** This device's hotspot and the devices that join it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SoftApShadow.class)
public class HotspotJobsTest {

	@Before
	public void start() throws Exception {
		AppTestSupport.wifiConnected();
		ContactsProviderStandIn.install();
		AppTestSupport.startServers();
		AppTestSupport.registeredOnMaster("5550000061");
	}

	@After
	public void stop() {
		HotspotUtil.stopHotspot();
		AppTestSupport.stopServers();
	}

	@Test
	public void creatingTheHotspotTurnsTheAccessPointOnAndSeesTheDevicesThatJoin() throws Exception {
		final NavigationActivity2 main = Robolectric.buildActivity(NavigationActivity2.class).setup().get();
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(3);
		AppTestSupport.fragment(main, HotspotCreateJoinFragment.class).getView().findViewById(R.id.createhotspot).performClick();
		waitUntil(() -> SoftApShadow.apEnabled() && AppTestSupport.fragment(main, HotspotConnectedFragment.class) != null);
		assertTrue(HotspotUtil.isHotspotTetheredorConnected());

		// a client in the neighbour table answers on the hotspot socket: here, this device itself
		PlatformUtil.initializeSBPeer();
		File clients = File.createTempFile("arp", "");
		FileWriter table = new FileWriter(clients);
		table.write("IP address       HW type     Flags       HW address            Mask     Device\n"
				+ "127.0.0.1        0x1         0x2         aa:bb:cc:dd:ee:ff     *        wlan0\n");
		table.close();
		wifiAddresses.clientsTable = clients.getPath();
		waitUntil(() -> !HotspotUtil.getAllConnectedDevices().isEmpty());
		SBDevice seen = HotspotUtil.getAllConnectedDevices().get(0);
		assertEquals(PreferenceUtil.getInstance().getPeerId(), seen.getPeerId());
	}
}
