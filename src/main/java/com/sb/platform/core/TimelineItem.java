/*
 * Represents one timeline entry: who shared what to which circles, when, from which device,
 * whether it was read, its MIME type and a delivery status. Type and status convert to and from
 * one-letter codes through paired methods. The row id lives inside the shareinfo map under the key
 * "snapshotid" rather than in its own field, so getShareinfo and the row-id methods share one map.
 */
package com.sb.platform.core;

import java.util.ArrayList;
import java.util.HashMap;

public class TimelineItem
{

	public enum Type
	{
		SHARED_BY_ME, SHARED_TO_ME, DOWNLOAD
	};

	public enum Status
	{
		UNSAVED, SINGLE_TICK, DOUBLE_TICK, BLUE
	};

	private Status status;
	private Type type;
	private int notificationId;
	private Long notificationTime;
	private String notificationFromPeerId;
	private ArrayList<TimelineShareCircle> notificationTo;
	private String deviceName;
	private boolean isNotificationRead;
	private HashMap<String, Long> shareinfo;
	private String mimeType;
	private String circleName;

	public String status()
	{
		String ctype = "F";
		// status must be non-null. The "F" starting value is never returned, since every Status
		// constant has a case.
		switch (status)
		{
		case UNSAVED:
			ctype = "U";
			break;
		case SINGLE_TICK:
			ctype = "S";
			break;
		case DOUBLE_TICK:
			ctype = "D";
			break;
		case BLUE:
			ctype = "B";
			break;
		}

		return ctype;
	}
	
	public Status getStatus()
	{
		return status;
	}
	public Type getType()
	{
		return type;
	}
	

	@Deprecated
	public String type()
	{
		String ctype = "F";

		// Inverse of setType(String): F means shared by me, T shared to me and D download.
		switch (type)
		{
		case SHARED_BY_ME:
			ctype = "F";
			break;
		case SHARED_TO_ME:
			ctype = "T";
			break;
		case DOWNLOAD:
			ctype = "D";
			break;

		}

		return ctype;
	}

	public void setType(String type)
	{
		// Only the first letter is read, and unlisted letters leave type unchanged. Here 'D' means
		// DOWNLOAD, while setStatus(String) reads the same letter as DOUBLE_TICK, so the two codes
		// must be kept apart.
		switch (type.charAt(0))
		{
		case 'F':
			this.type = Type.SHARED_BY_ME;
			break;
		case 'T':
			this.type = Type.SHARED_TO_ME;
			break;
		case 'D':
			this.type = Type.DOWNLOAD;
			break;

		}

	}
	
	public void setType(Type type)
	{
		this.type=type;
	}

	

	public void setStatus(String status)
	{
		// The codes U, S, D and B map to the four Status values in order; an empty string throws
		// StringIndexOutOfBoundsException.
		switch (status.charAt(0))
		{
		case 'U':
			this.status = Status.UNSAVED;
			break;
		case 'S':
			this.status = Status.SINGLE_TICK;
			break;
		case 'D':
			this.status = Status.DOUBLE_TICK;
			break;
		case 'B':
			this.status = Status.BLUE;
			break;

		}
	}
	
	public void setStatus(Status status)
	{
		this.status=status;
	}

	public int getNotificationId()
	{
		return notificationId;
	}

	public void setNotificationId(int notificationid)
	{
		this.notificationId = notificationid;
	}

	public Long getNotificationTime()
	{
		return notificationTime;
	}

	public void setNotificationTime(Long notificationtime)
	{
		this.notificationTime = notificationtime;
	}

	public String getNotificationFromPeerId()
	{
		return notificationFromPeerId;
	}

	public void setNotificationFrom(String notificationfrom)
	{
		this.notificationFromPeerId = notificationfrom;
	}

	public ArrayList<TimelineShareCircle> getNotificationTo()
	{
		return notificationTo;
	}

	public void setNotificationTo(ArrayList<TimelineShareCircle> notificationto)
	{
		this.notificationTo = notificationto;
	}

	public String getDeviceName()
	{
		return deviceName;
	}

	public void setDeviceName(String devicename)
	{
		this.deviceName = devicename;
	}

	public boolean isNotificationRead()
	{
		return isNotificationRead;
	}

	public void setNotificationRead(boolean isNotificationRead)
	{
		this.isNotificationRead = isNotificationRead;
	}

	public HashMap<String, Long> getShareinfo()
	{
		return shareinfo;
	}

	public void setShareinfo(HashMap<String, Long> shareinfo)
	{
		this.shareinfo = shareinfo;
	}

	public String getMimeType()
	{
		return mimeType;
	}

	public void setMimeType(String mimeType)
	{
		this.mimeType = mimeType;
	}

	public long getRowId()
	{
		// Returns -1 when the map is null or has no "snapshotid" entry, so -1 also stands for no
		// row.
		if (shareinfo != null && shareinfo.containsKey("snapshotid"))
		{
			return shareinfo.get("snapshotid");
		}
		return -1;
	}

	// returns the previous row id, or -1 if none was set
	public long setRowId(long rowid)
	{
		// Creates the map on first use, so a row id can be stored before any other share info.
		// Example: on a fresh item, setRowId(42) returns -1, then setRowId(7) returns 42, and
		// getRowId gives 7.
		if (shareinfo == null)
			shareinfo = new HashMap<String, Long>();

		Long previous = shareinfo.put("snapshotid", rowid);
		return previous == null ? -1 : previous;
	}

	public String getCircleName()
	{
		return circleName;
	}

	public void setCircleName(String circlename)
	{
		this.circleName = circlename;
	}

}
