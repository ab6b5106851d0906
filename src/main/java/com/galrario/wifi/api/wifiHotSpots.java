package com.galrario.wifi.api;

import java.lang.reflect.Method;
import java.util.List;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * This device's Wi-Fi access point (hotspot), switched through WifiManager's access-point calls,
 * and joining another device's hotspot as a Wi-Fi client.
 */
public class wifiHotSpots {

	/** True while connectToHotspot runs. */
	public static boolean isConnectToHotSpotRunning = false;

	private final WifiManager wifiManager;
	private WifiConfiguration apConfiguration = new WifiConfiguration();

	public wifiHotSpots(Context context) {
		wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	private Object call(String name, Class<?>[] types, Object... args) {
		try {
			Method method = WifiManager.class.getMethod(name, types);
			return method.invoke(wifiManager, args);
		} catch (Exception e) {
			return null;
		}
	}

	/** Turns the access point on (Wi-Fi client off first) or off; answers whether that was done. */
	public boolean startHotSpot(boolean enable) {
		if (enable) {
			wifiManager.setWifiEnabled(false);
		}
		Object done = call("setWifiApEnabled", new Class<?>[] { WifiConfiguration.class, boolean.class },
				apConfiguration, enable);
		if (done == null) {
			done = enable ? call("startSoftAp", new Class<?>[] { WifiConfiguration.class }, apConfiguration)
					: call("stopSoftAp", new Class<?>[0]);
		}
		return Boolean.TRUE.equals(done);
	}

	/** The access point's name, and its WPA2 password (an empty one leaves it open). */
	public boolean setHotSpot(String ssid, String password) {
		apConfiguration = new WifiConfiguration();
		apConfiguration.SSID = ssid;
		if (password == null || password.isEmpty()) {
			apConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else {
			apConfiguration.preSharedKey = password;
			apConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		}
		return Boolean.TRUE.equals(call("setWifiApConfiguration", new Class<?>[] { WifiConfiguration.class },
				apConfiguration));
	}

	public void setHotspotName(String name) {
		apConfiguration.SSID = name;
		call("setWifiApConfiguration", new Class<?>[] { WifiConfiguration.class }, apConfiguration);
	}

	public boolean isWifiApEnabled() {
		return Boolean.TRUE.equals(call("isWifiApEnabled", new Class<?>[0]));
	}

	public WifiConfiguration getWifiApConfiguration(Context context) {
		WifiConfiguration configuration = (WifiConfiguration) call("getWifiApConfiguration", new Class<?>[0]);
		return configuration != null ? configuration : apConfiguration;
	}

	public boolean checkWifiOnAndConnected() {
		WifiInfo info = wifiManager.getConnectionInfo();
		return wifiManager.isWifiEnabled() && info != null && info.getNetworkId() != -1;
	}

	/** The network this device is connected to, without the quotes Android puts around it. */
	public String getConnectedWifiName() {
		WifiInfo info = wifiManager.getConnectionInfo();
		return info == null || info.getSSID() == null ? "" : info.getSSID().replace("\"", "");
	}

	/** Forgets the network of that name. */
	public void removeWifiNetwork(String ssid) {
		List<WifiConfiguration> networks = wifiManager.getConfiguredNetworks();
		if (networks != null) {
			for (WifiConfiguration network : networks) {
				if (("\"" + ssid + "\"").equals(network.SSID)) {
					wifiManager.removeNetwork(network.networkId);
				}
			}
		}
		wifiManager.saveConfiguration();
	}

	/** Joins the hotspot of that name (open with an empty password); answers whether it could. */
	public boolean connectToHotspot(String ssid, String password) {
		isConnectToHotSpotRunning = true;
		try {
			wifiManager.setWifiEnabled(true);
			WifiConfiguration network = new WifiConfiguration();
			network.SSID = "\"" + ssid + "\"";
			if (password == null || password.isEmpty()) {
				network.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			} else {
				network.preSharedKey = "\"" + password + "\"";
			}
			int id = wifiManager.addNetwork(network);
			return id != -1 && wifiManager.enableNetwork(id, true) && wifiManager.reconnect();
		} finally {
			isConnectToHotSpotRunning = false;
		}
	}

	/** What the last scan found; a new scan is started for the next call. */
	public List<ScanResult> getHotspotsList() {
		wifiManager.startScan();
		return wifiManager.getScanResults();
	}
}
