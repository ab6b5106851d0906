package com.sb.platform.core.util;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Pairs one circle id with its device and version pairs. The list passed in is stored by
 * reference, so later changes to it show through this object.
 */
public class CircleToDeviceMap implements Serializable {
	private int circleid;
	private ArrayList<DeviceIdToVersionIdMap> deviceToVersionIdList;
	
	public CircleToDeviceMap(int circleid, ArrayList<DeviceIdToVersionIdMap> deviceToVersionIdList){
		this.circleid=circleid;
		this.deviceToVersionIdList=deviceToVersionIdList;
	}
	public int getCircleid() {
		return circleid;
	}
	public void setCircleid(int circleid) {
		this.circleid = circleid;
	}
	public ArrayList<DeviceIdToVersionIdMap> getDeviceToVersionIdList() {
		return deviceToVersionIdList;
	}
	public void setDeviceToVersionIdList(
			ArrayList<DeviceIdToVersionIdMap> deviceToVersionIdList) {
		this.deviceToVersionIdList = deviceToVersionIdList;
	}
	@Override
	public String toString() {
		return "CircleToDeviceMap [circleid=" + circleid
				+ ", deviceToVersionIdList=" + deviceToVersionIdList + "]";
	}
	
	
}
