/*
 * Downloads a set of directory nodes from one peer off the UI thread. For each file it logs an
 * analytics event through MrFlurry, then asks SBPlatformImpl to download it into the configured
 * download and database locations. Only the first set passed to execute is used.
 */
package com.norvatec.fileshare;

import android.os.AsyncTask;

import com.sb.platform.common.DirectoryNode;
import com.sb.platform.core.SBContactInfo;
import com.sb.platform.core.SBDevice;
import com.sb.platform.core.vicinage.LocalPeerManager;
import com.sb.platform.platforminterface.SBPlatformImpl;
import com.norvatec.fileshare.utils.FileUtils;
import com.norvatec.fileshare.utils.MrFlurry;
import com.norvatec.fileshare.utils.PreferenceUtil;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

public class FileDownloadTask extends AsyncTask<LinkedHashSet<DirectoryNode>, Void, Void> {
	String peerId;
	String fromWhere;
	boolean islan;

	public FileDownloadTask(String peerId, String fromWhere, boolean islan) {
		this.peerId = peerId;
		this.fromWhere = fromWhere;
		this.islan = islan;
	}

	@Override
	protected Void doInBackground(LinkedHashSet<DirectoryNode>... params) {
		// Looked up once for all files. When it is null, each event gets no contact name and isLan
		// is set to "true".
		SBContactInfo contact = LocalPeerManager.getInstance().getContactWithDevices(peerId);
		if (params != null) {
			String path;
			Long size;
			String name;
			String downloadDirectory = PreferenceUtil.getInstance().getDownloadLocation();
			String databaselocation = PreferenceUtil.getInstance().getDatabaseLocation();
			
			for (DirectoryNode d : params[0]) {
				path = d.getPath();
				size = d.getFileSize();
				name = d.getName();
				int deviceId = d.getDeviceId();
				Map<String, String> articleParams = new HashMap<String, String>();
				articleParams.put("File_Name", name);
				// The logged size is the human-readable string, not a raw byte count.
				articleParams.put("File_Size_inBytes", String.valueOf(FileUtils.humanReadableByteCount(size, true))); // capture file size
				articleParams.put("fromWhere", fromWhere);
				articleParams.put("Contact_peerid", peerId + " : " + deviceId);
				if (contact != null) {
					articleParams.put("contactName", contact.getName());
					SBDevice sbD = (SBDevice) contact.getSbdevices().get(deviceId);
					if (sbD != null ) {
						// The event's isLan comes from the device's local-peer flag, while the
						// download call uses the islan value given to the constructor.
						articleParams.put("isLan", String.valueOf(sbD.isLocalPeer()));
					}
				} else if (contact == null) {
					articleParams.put("isLan", "true");
				}
				MrFlurry.logEvent("FIle_Name_Downloaded",articleParams);
				SBPlatformImpl.getInstance().downloadFile(downloadDirectory, databaselocation, peerId,	deviceId, path, name, size, islan);				
			}

		}
		return null;
	}
}
