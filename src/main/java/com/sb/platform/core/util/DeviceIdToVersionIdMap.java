package com.sb.platform.core.util;

import java.io.Serializable;

/**
 * One device id paired with one version id. It must stay Serializable because CircleToDeviceMap
 * serializes a list of these.
 */
public class DeviceIdToVersionIdMap implements Serializable {
	private int deviceid;
	private int versionid;
	public DeviceIdToVersionIdMap(int deviceid, int versionid){
		this.deviceid=deviceid;
		this.versionid=versionid;
	}
	public int getDeviceid() {
		return deviceid;
	}
	public void setDeviceid(int deviceid) {
		this.deviceid = deviceid;
	}
	public int getVersionid() {
		return versionid;
	}
	public void setVersionid(int versionid) {
		this.versionid = versionid;
	}
	@Override
	public String toString() {
		return "DeviceIdToVersionIdMap [deviceid=" + deviceid + ", versionid="
				+ versionid + "]";
	}
	
}
