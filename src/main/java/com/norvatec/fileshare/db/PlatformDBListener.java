/*
 * Implements the platform's DbListener by forwarding each call to DevicesData or OnlineUsersData,
 * so platform code can read and update device and contact rows through this one interface.
 */
package com.norvatec.fileshare.db;

import com.sb.platform.core.SBContactInfo;
import com.sb.platform.core.SBDevice;
import com.sb.platform.ui.listeners.DbListener;
import com.norvatec.fileshare.App;

import java.util.ArrayList;

public class PlatformDBListener implements DbListener{

	@Override
	public SBDevice getDevice(String peerId, int deviceId) {
		// Every method builds a new helper on the application context; none is kept in a field.
		DevicesData dbHelper = new DevicesData(App.context);
		return dbHelper.getDevice(peerId, deviceId);
	}

	@Override
	public void updatePeerAddressAndStatus(SBDevice device) {
		DevicesData dbHelper = new DevicesData(App.context);
		dbHelper.updatePeerAddressAndStatus(device);
		
	}

	@Override
	public void updateStatus(SBDevice device) {
		DevicesData dbHelper = new DevicesData(App.context);
		dbHelper.updateDeviceStatus(device);
	}

	@Override
	public SBContactInfo getContactInfo(String peerId) {
		OnlineUsersData dbHelper = new OnlineUsersData(App.context);
		return dbHelper.getContact(peerId);
	}

	@Override
	public ArrayList<SBDevice> getAllContactDevices(String peerId) {
		DevicesData dbHelper = new DevicesData(App.context);
		return dbHelper.getContactAllDevice(peerId);
	}

}
