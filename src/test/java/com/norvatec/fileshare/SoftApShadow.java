package com.norvatec.fileshare;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

/** The device's access point, which Robolectric's Wi-Fi shadow leaves out: on or off. */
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
		return true;
	}

	@Implementation
	protected boolean stopSoftAp() {
		apEnabled = false;
		return true;
	}

	@Implementation
	protected boolean isWifiApEnabled() {
		return apEnabled;
	}
}
