package com.sb.client;

import com.sb.platform.core.ShareCircle;
import com.sb.platform.ui.listeners.PreferenceListener;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Properties;

/**
 * The platform's settings outside Android, kept in the properties file named by
 * CONFIGURATION_FILE_ANDROID (the client's sbconf.properties): DownloadLocation, DatabaseLocation,
 * ThumbnailLocation, DeviceId, PeerId, LocalIp, HotspotDetail and the master's masterip/masterport.
 */
public class PropertiesPreferenceListener implements PreferenceListener {

	private final String file = System.getProperty("CONFIGURATION_FILE_ANDROID", "sbconf.properties");
	private final Properties properties = new Properties();

	public PropertiesPreferenceListener() {
		try {
			InputStream in = new FileInputStream(file);
			try {
				properties.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// no file yet: defaults
		}
	}

	private String get(String key, String defaultValue) {
		return properties.getProperty(key, defaultValue);
	}

	private synchronized void set(String key, String value) {
		properties.setProperty(key, value);
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				properties.store(out, null);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public String getDownloadLocation() {
		return get("DownloadLocation", System.getProperty("user.home") + "/shareboard/download");
	}

	public String getDatabaseLocation() {
		return get("DatabaseLocation", System.getProperty("user.home") + "/shareboard");
	}

	public Integer getDeviceId() {
		return Integer.valueOf(get("DeviceId", "-1"));
	}

	public String getPeerId() {
		return get("PeerId", null);
	}

	/** Circles are kept by the app's own screens; a desktop client without them has none to merge. */
	public void addCircleSyncFromServer(ArrayList<ShareCircle> circles) {
	}

	public void updateCirclesReplyFromServer(ArrayList<ShareCircle> updateCirclesReply) {
	}

	public String getMasterIp() {
		return get("masterip", null);
	}

	public void setMasterIp(String masterIp) {
		set("masterip", masterIp);
	}

	public int getMasterPort() {
		return Integer.parseInt(get("masterport", "0"));
	}

	public void setMasterPort(int port) {
		set("masterport", String.valueOf(port));
	}

	public String getHotspotDetail() {
		return get("HotspotDetail", "");
	}

	public String getLocalIp() {
		return get("LocalIp", "127.0.0.1");
	}

	public void updateHotspotPeers(String peerList) {
		set("HotspotPeers", peerList);
	}

	public String getThumbnailLocation() {
		return get("ThumbnailLocation", System.getProperty("user.home") + "/shareboard/.thumbnail");
	}
}
