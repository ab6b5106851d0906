package com.norvatec.fileshare;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

/** The device's access point, which Robolectric's Wi-Fi shadow leaves out: on or off, announced as the device does. */
@Implements(WifiManager.class)
public class SoftApShadow extends ShadowWifiManager {

	private boolean apEnabled;

	/** Whether the app's device has its access point on. */
	public static boolean apEnabled() {
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		return wifi.isWifiApEnabled();
	}

	@Implementation
	protected boolean startSoftAp(WifiConfiguration configuration) {
		apEnabled = true;
		announce(13); // WIFI_AP_STATE_ENABLED
		return true;
	}

	@Implementation
	protected boolean stopSoftAp() {
		apEnabled = false;
		announce(11); // WIFI_AP_STATE_DISABLED
		return true;
	}

	private static void announce(int state) {
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED").putExtra("wifi_state", state));
	}

	@Implementation
	protected boolean isWifiApEnabled() {
		return apEnabled;
	}
}
