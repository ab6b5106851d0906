package com.sb.platform.core.util;

import java.util.ArrayList;
import java.util.List;

public class InternetCheck {
	private static volatile boolean isAvailable = true;
	private static volatile boolean wifiAvailable = false;
	
	public static boolean isWifiAvailable() {
		return wifiAvailable;
	}

	public static void setWifiAvailable(boolean wifiAvailable) {
		InternetCheck.wifiAvailable = wifiAvailable;
	}

	/**
	 * There is no way to unsubscribe, and subscribing the same listener twice notifies it twice.
	 */
	private static List<NetworkListner> listners = new ArrayList<NetworkListner>();

	public static void setAvailable(boolean isAvailable) {
		// Read before the field is overwritten, so listeners hear only a real flip. Repeated
		// same-value calls notify nobody.
		final boolean ignoreInvoke = isAvailable == InternetCheck.isAvailable;
		InternetCheck.isAvailable = isAvailable;
		for (NetworkListner listner : listners) {
			if (!ignoreInvoke) {
				if (isAvailable) {
					listner.networkFound();
				} else {
					listner.networkLost();
				}
			}
		}
	}

	public static boolean isAvailable() {
		return isAvailable;
	}

	public static void subscribe(NetworkListner listner) {
		if (listner != null) {
			listners.add(listner);
		}
	}

	public static void networkChanged() {
		for (NetworkListner listner : listners) {
			listner.networkChanged();
		}
	}

}
