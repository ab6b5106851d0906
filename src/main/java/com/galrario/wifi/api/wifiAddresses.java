package com.galrario.wifi.api;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import android.content.Context;

/**
 * The devices connected to this device's hotspot, from the kernel's table of neighbours
 * (/proc/net/arp: address, hardware type, flags, hardware address, mask, interface).
 */
public class wifiAddresses {

	/** Where the table is read from. */
	public static String clientsTable = "/proc/net/arp";
	private static final int COMPLETE = 0x2;

	public wifiAddresses(Context context) {
	}

	/** The complete entries, with a real hardware address. */
	public ArrayList<HotspotDevice> getAllDevices() {
		ArrayList<HotspotDevice> devices = new ArrayList<HotspotDevice>();
		try {
			BufferedReader reader = new BufferedReader(new FileReader(clientsTable));
			try {
				reader.readLine();
				for (String line; (line = reader.readLine()) != null;) {
					String[] fields = line.trim().split("\\s+");
					if (fields.length >= 6 && !fields[3].equals("00:00:00:00:00:00")) {
						boolean complete = (Integer.decode(fields[2]) & COMPLETE) != 0;
						devices.add(new HotspotDevice(fields[0], fields[3], fields[5], complete));
					}
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			// no table: no clients
		}
		return devices;
	}

	public ArrayList<String> getAllDevicesIp() {
		ArrayList<String> ips = new ArrayList<String>();
		for (HotspotDevice device : getAllDevices()) {
			if (device.isReachable()) {
				ips.add(device.getIpAddr());
			}
		}
		return ips;
	}
}
