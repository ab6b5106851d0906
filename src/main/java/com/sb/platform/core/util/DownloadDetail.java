package com.sb.platform.core.util;

import com.sb.platform.core.downloadnew.DownloadStatus;

/**
 * Ordering goes by start time, but equality goes by download id. Two entries can compare as 0 yet
 * be unequal, or be equal with different start times.
 */
public class DownloadDetail implements Comparable<DownloadDetail> {
	private String uid;
	private String filename;
	private String remoteFilePath;
	private String percentage;
	private String filesize;
	private DownloadStatus downloadStatus;
	private long startTime;
	private int deviceId;
	private String downloadId;
	private boolean isLan;

	/**
	 * Percentage and filesize are kept as the strings given; nothing here parses them.
	 */
	public DownloadDetail(String uid, int deviceId, String remoteFilePath,
			String filename, String percentage, String filesize,
			DownloadStatus downloadStatus, long starttime, String downloadId, boolean isLan) {
		this.uid = uid;
		this.remoteFilePath = remoteFilePath;
		this.filename = filename;
		this.percentage = percentage;
		this.filesize = filesize;
		this.downloadStatus = downloadStatus;
		this.deviceId = deviceId;
		this.startTime = starttime;
		this.downloadId = downloadId;
		this.isLan = isLan;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getPercentage() {
		return percentage;
	}

	public void setPercentage(String percentage) {
		this.percentage = percentage;
	}

	public String getFilesize() {
		return filesize;
	}

	public void setFilesize(String filesize) {
		this.filesize = filesize;
	}

	public String getRemoteFilePath() {
		return remoteFilePath;
	}

	public DownloadStatus getDownloadStatus() {
		return downloadStatus;
	}

	@Override
	public String toString() {
		return "DownloadDetail [uid=" + uid + ", filename=" + filename
				+ ", remoteFilePath=" + remoteFilePath + ", percentage="
				+ percentage + ", downloadStatus=" + downloadStatus
				+ ", filesize=" + filesize + "]";
	}

	public int getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	public void setDownloadStatus(DownloadStatus downloadStatus) {
		this.downloadStatus = downloadStatus;
	}

	/**
	 * Compares explicitly rather than subtracting the longs, which could overflow: Long.MAX_VALUE
	 * - (-1) wraps to a negative.
	 */
	@Override
	public int compareTo(DownloadDetail o) {
		return startTime > o.startTime ? 1 : (startTime < o.startTime ? -1 : 0);
	}

	/**
	 * The same instance is equal at once. Otherwise a non-null DownloadDetail matches when its
	 * downloadId equals this one's, which expects this downloadId to be non-null.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean isequal = super.equals(obj);
		if (!isequal) {
			if (obj==null) {
				isequal = false;
			} else if (!(obj instanceof DownloadDetail)) {
				isequal = false;
			} else {
				DownloadDetail otherObj = (DownloadDetail) obj;
				if (downloadId.equals(otherObj.downloadId)) {
					isequal = true;
				}
			}
		}

		return isequal;
	}

	public boolean isLan() {
		return isLan;
	}

	public void setLan(boolean isLan) {
		this.isLan = isLan;
	}
}
