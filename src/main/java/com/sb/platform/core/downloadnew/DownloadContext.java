/*
 * Mutable download state, serialized whole to JSON by Gson; percentage and priority are recomputed
 * from downloadedBytes and size on each call.
 */
package com.sb.platform.core.downloadnew;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class DownloadContext {
	String contextKey = "contextKey";
	String remoteUid;
	String remoteFilePath;
	String localFilePath;
	long downloadedBytes;
	long size;
	byte partsStatus[] = null;
	int remoteDeviceId;
	String fileName;
	long starttime;
	long endtime;
	DownloadStatus downloadStatus;
	Map<String, String> contextParams = new HashMap<String, String>();
	String type;
	boolean isLocalSure;

	public String toJson() {
		Gson gson = new Gson();
		return gson.toJson(this);
	}

	public float getPercentageCompleted() {
		if (size == 0 || DownloadStatus.COMPLETED.equals(downloadStatus)) {
			return 100;
		} else {
			// Example: 250 of 1000 bytes gives 25.0; a zero size counts as complete.
			return (float) downloadedBytes / size * 100;
		}
	}

	public int getPriority() {		
		// Example: 25% gives 2; 5% gives 0, raised to 2 so any started download differs from one
		// at 0%.
		int p = (int) (getPercentageCompleted() / 10);
		
		if(getPercentageCompleted() > 0 && p==0)
		{
			p=2;
		}
		return p;
	}
	
	public boolean isLocalSure() {
		return isLocalSure;
	}

	public void setLocalSure(boolean isLocalSure) {
		this.isLocalSure = isLocalSure;
	}
}
