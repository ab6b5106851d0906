package com.galrario.wifi.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;

/**
 * Reads and switches the device's Wi-Fi. checkWifi(action): 0 answers whether Wi-Fi is on, 1
 * turns it on, 2 turns it off (both answer whether that was done), 5 answers whether the device
 * has Wi-Fi Direct.
 */
public class WifiStatus {

	private final Context context;
	private final WifiManager wifiManager;

	public WifiStatus(Context context) {
		this.context = context;
		this.wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	public boolean checkWifi(int action) {
		switch (action) {
		case 0:
			return wifiManager.isWifiEnabled();
		case 1:
			return wifiManager.setWifiEnabled(true);
		case 2:
			return wifiManager.setWifiEnabled(false);
		case 5:
			return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WIFI_DIRECT);
		default:
			return false;
		}
	}
}
