/*
 * Describes one device of a peer as a serializable record: ids, a TomP2P peer address kept as
 * bytes, online status, local IP, connection type, timestamps, share size, device and OS type and
 * its share circles. Status, device type and OS type each convert to and from a one-letter code
 * through paired methods, and the setters read only the first character. getNatCount decodes the
 * stored address to judge how the device is reached. Equality and hashing use only local IP,
 * address bytes, peer id and device id.
 */
package com.sb.platform.core;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

import net.tomp2p.peers.PeerAddress;

public class SBDevice implements Serializable
{

	private static final long serialVersionUID = 4515227562962185180L;

	public enum Status
	{
		UPDATED, ONLINE, OFFLINE
	}

	public enum DEVICE_TYPE
	{
		MOBILE, TAB, DESKTOP
	}

	public enum OS_TYPE
	{
		ANDROID, IOS, WINDOWS, LINUX, MAC
	}

	public enum Type
	{
		INTERNET,NSD,JMDNS,INTERNET_NSD,INTERNET_JMDNS
	}

	private int					deviceId;
	/**
	 * Kept in encoded byte form and turned back into a PeerAddress by getPeerAddress on each read.
	 */
	private byte[]				peerAddress;
	private String				peerId;
	private String				tomp2pid;
	private Status				status;
	private String				localIp;
	/**
	 * setLocalPeer writes this flag and also marks it verified; setLocalPeerVerified alone can
	 * clear that mark afterwards.
	 */
	private boolean				isLocalPeer				= false;
	private boolean				isLocalPeerVerified		= false;
	private Type				type					= Type.INTERNET;
	private long				lastseentime;
	private long				usershareTime;
	private int		sharedSize;
	private String				name;
	private DEVICE_TYPE			deviceType;
	private OS_TYPE				osType;

	private ArrayList<ShareCircle> shareCircles;

	// 0: direct on the local address, 1: behind NAT, 2: relayed
	public int getNatCount()
	{
		if (!this.getPeerAddress().isRelayed()
				&& this.getPeerAddress().inetAddress().getHostAddress().equals(this.getLocalIp()))
			return 0;
		else
		{
			if(this.getPeerAddress().isRelayed())
			{
				return 2;
			}
			else
				return 1;
		}
	}


	public ArrayList<ShareCircle> getShareCircles()
	{
		return shareCircles;
	}

	public void setShareCircles(ArrayList<ShareCircle> shareCircles)
	{
		this.shareCircles = shareCircles;
	}

	public long getUsershareTime()
	{
		return usershareTime;
	}

	public void setUsershareTime(long usershareTime)
	{
		this.usershareTime = usershareTime;
	}

	public String getLocalIp()
	{
		return localIp;
	}

	public void setLocalIp(String localIp)
	{
		this.localIp = localIp;
	}

	public String getPeerId()
	{
		return peerId;
	}

	public void setPeerId(String peerId)
	{
		this.peerId = peerId;
	}

	public PeerAddress getPeerAddress()
	{
		// Each call builds a new PeerAddress from the stored bytes and yields null when none were
		// set.
		return this.peerAddress==null? null: new PeerAddress(this.peerAddress);
	}

	public void setPeerAddress(PeerAddress peerAddress)
	{
		this.peerAddress = peerAddress.toByteArray();
	}
	/**
	 * Stores the given array reference as is, so later writes to that array show through this
	 * device.
	 */
	public void setPeerAddress(byte[] peerAddress)
	{
		this.peerAddress=peerAddress;
	}

	public String osType()
	{
		String osType = "A";
		// osType must be set before this runs, since a switch on a null enum throws
		// NullPointerException.
		switch (this.osType)
		{
		case ANDROID:
			osType = "A";
			break;
		case IOS:
			osType = "I";
			break;
		case WINDOWS:
			osType = "W";
			break;
		case LINUX:
			osType = "L";
			break;
		case MAC:
			osType = "M";
			break;
		}
		return osType;
	}

	public void setOsType(String osType)
	{
		// Only the first character counts, so "Linux" sets LINUX. An unlisted letter leaves osType
		// unchanged, and an empty string throws StringIndexOutOfBoundsException.
		switch (osType.charAt(0))
		{
		case 'A':
			this.osType = OS_TYPE.ANDROID;
			break;
		case 'I':
			this.osType = OS_TYPE.IOS;
			break;
		case 'W':
			this.osType = OS_TYPE.WINDOWS;
			break;
		case 'L':
			this.osType = OS_TYPE.LINUX;
			break;
		case 'M':
			this.osType = OS_TYPE.MAC;
			break;
		}
	}

	public String deviceType()
	{
		String devType = "M";

		// Any value other than DESKTOP or TAB, that is MOBILE, yields "M"; deviceType must be
		// non-null.
		if (this.deviceType.equals(DEVICE_TYPE.DESKTOP))
		{
			devType = "D";
		}
		else if (this.deviceType.equals(DEVICE_TYPE.TAB))
		{
			devType = "T";
		}
		return devType;
	}

	public void setDeviceType(String deviceType)
	{
		switch (deviceType.charAt(0))
		{
		case 'M':
			this.deviceType = DEVICE_TYPE.MOBILE;
			break;

		case 'D':
			this.deviceType = DEVICE_TYPE.DESKTOP;
			break;

		case 'T':
			this.deviceType = DEVICE_TYPE.TAB;
			break;

		}

	}

	public void status(String status)
	{
		// Letter codes: 'N' means offline, 'Y' online and 'U' updated; any other first letter
		// keeps the current status.
		switch (status.charAt(0))
		{
		case 'N':
			this.status = Status.OFFLINE;
			break;
		case 'Y':
			this.status = Status.ONLINE;
			break;
		case 'U':
			this.status = Status.UPDATED;
			break;
		}
	}

	public Status getStatus()
	{
		return status;
	}

	public String status()
	{
		String stat = "Y";
		// Inverse of status(String), so a round trip gives back the same Status; status must be
		// non-null.
		switch (this.status)
		{
		case OFFLINE:
			stat = "N";
			break;
		case ONLINE:
			stat = "Y";
			break;
		case UPDATED:
			stat = "U";
			break;
		}
		return stat;
	}

	public void setStatus(Status status)
	{
		this.status = status;
	}

	public boolean isLocalPeer()
	{
		return isLocalPeer;
	}

	public void setLocalPeer(boolean isLocalPeer)
	{
		this.isLocalPeer = isLocalPeer;
		this.isLocalPeerVerified = true;
	}

	public boolean isLocalPeerVerified()
	{
		return isLocalPeerVerified;
	}

	public void setLocalPeerVerified(boolean isLocalPeerVerified)
	{
		this.isLocalPeerVerified = isLocalPeerVerified;
	}

	/**
	 * Hashes the same four fields that equals compares, with peerAddress compared by content.
	 * Changing localIp, peerId, deviceId or the address while the device is a hash set member or
	 * map key leaves it under its old hash.
	 */
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((localIp == null) ? 0 : localIp.hashCode());
		result = prime * result + Arrays.hashCode(peerAddress);
		result = prime * result + ((peerId == null) ? 0 : peerId.hashCode());
		result = prime * result + Integer.valueOf(deviceId).hashCode();
		return result;
	}

	/**
	 * status, name, tomp2pid, the types, the times and the circles take no part, so two records
	 * that differ only there are equal.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SBDevice other = (SBDevice) obj;

		if (localIp == null)
		{
			if (other.localIp != null)
				return false;
		}
		else if (!localIp.equals(other.localIp))
			return false;
		if (!Arrays.equals(peerAddress, other.peerAddress))
			return false;
		if (peerId == null)
		{
			if (other.peerId != null)
				return false;
		}
		else if (!peerId.equals(other.peerId))
			return false;
		
		if (this.deviceId != other.deviceId)
			return false;
		return true;
	}	

	@Override
	public String toString()
	{
		return "SBDevice [peerAddress=" + Arrays.toString(peerAddress) + ", peerId=" + peerId + ", tomp2pid=" + tomp2pid + 
			   ", status=" + status + ", localIp=" + localIp + ", isLocalPeer=" + isLocalPeer + ", isLocalPeerVerified=" + 
			   isLocalPeerVerified + ", type=" + type + ", lastseentime=" + lastseentime + ", usershareTime=" + usershareTime + 
			   ", sharedSize=" + sharedSize + ", name=" + name + ", deviceId=" + deviceId + ", deviceType=" + deviceType
			   + ", osType=" + osType + ", shareCircles=" + shareCircles + "]";
	}

	public SBDevice(int deviceId, PeerAddress pa, String peerid)
	{
		super();
		this.deviceId = deviceId;

		// tomp2pid is the text of the address's own peer id, while peerid is stored separately as
		// given.
		this.tomp2pid = pa.peerId().toString();
		this.peerAddress = pa.toByteArray();
		this.peerId = peerid;

	}

	/**
	 * Takes the encoded address and the TomP2P id string directly without decoding anything; the
	 * first argument goes to peerId and the last to tomp2pid.
	 */
	public SBDevice(String peerid, int deviceid, byte[] pa, String devicepeerid)
	{
		super();
		this.deviceId = deviceid;
		this.peerId = peerid;
		this.peerAddress = pa;
		this.tomp2pid = devicepeerid;
	}

	public Type getType()
	{
		return type;
	}

	public void setType(Type type)
	{
		this.type = type;
	}

	public long getLastseentime()
	{
		return lastseentime;
	}

	public void setLastseentime(long lastseentime)
	{
		this.lastseentime = lastseentime;
	}

	public long getSharedSize()
	{
		return sharedSize;
	}

	public void setSharedSize(int sharedSize)
	{
		this.sharedSize = sharedSize;
	}

	public int getDeviceId()
	{
		return deviceId;
	}

	public void setDeviceId(int deviceId)
	{
		this.deviceId = deviceId;
	}

	public String getTomp2pId()
	{
		return tomp2pid;
	}

	public void setTomp2pId(String tomp2pid)
	{
		this.tomp2pid = tomp2pid;
	}

	public DEVICE_TYPE getDeviceType()
	{
		return deviceType;
	}

	public void setDeviceType(DEVICE_TYPE deviceType)
	{
		this.deviceType = deviceType;
	}

	public OS_TYPE getOsType()
	{
		return osType;
	}

	public void setOsType(OS_TYPE osType)
	{
		this.osType = osType;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

}
