/*
 * Holds one contact as a serializable bean: display name, phone number and country code, peer id,
 * photo id, a full number, a map of devices keyed by integer and a set of circle ids. The three
 * constructors fill different subsets of fields: phone number plus flag, peer id alone, or country
 * code, phone number and name. Every other field keeps its Java default of null, zero or false
 * until a setter runs. Nothing here derives one field from another, so fullNumber and
 * countryCodeWithPhoneNumber change only through their own setters.
 */
package com.sb.platform.core;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;

public class SBContactInfo implements Serializable
{
	/**
	 * Fixed so that instances serialized earlier still deserialize; changing it makes those
	 * streams fail with InvalidClassException.
	 */
	private static final long serialVersionUID = -5277008819516464960L;
	private String		name;
	private String		phoneNumber;
	private String		countryCode;
	private String		peerId;
	private boolean		countryCodeWithPhoneNumber;
	private int			photoId;
	private String		fullNumber;
	/**
	 * Both collections stay null unless a setter supplies one, so callers of their getters must
	 * handle null.
	 */
	private HashMap<Integer, SBDevice>			sbdevices;
	private HashSet<Integer>			circleids;
	
	
	public SBContactInfo(String phoneNumber, boolean countryCodeWithPhoneNumber)
	{
		super();
		this.phoneNumber = phoneNumber;
		this.countryCodeWithPhoneNumber = countryCodeWithPhoneNumber;
	}

	public SBContactInfo(String peerId)
	{
		super();
		this.peerId = peerId;
		
	}

	public SBContactInfo(String countryCode, String phoneNumber, String name)
	{
		super();
		this.countryCode = countryCode;
		this.phoneNumber = phoneNumber;
		this.name = name;
	}

	public SBContactInfo()
	{
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getPhoneNumber()
	{
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber)
	{
		this.phoneNumber = phoneNumber;
	}

	public String getCountryCode()
	{
		return countryCode;
	}

	public void setCountryCode(String countryCode)
	{
		this.countryCode = countryCode;
	}

	public String getPeerId()
	{
		return peerId;
	}

	public void setPeerId(String peerId)
	{
		this.peerId = peerId;
	}

	public boolean isCountryCodeWithPhoneNumber()
	{
		return countryCodeWithPhoneNumber;
	}

	public void setCountryCodeWithPhoneNumber(
			boolean countryCodeWithPhoneNumber)
	{
		this.countryCodeWithPhoneNumber = countryCodeWithPhoneNumber;
	}

	public int getPhotoId()
	{
		return photoId;
	}

	public void setPhotoId(int photoId)
	{
		this.photoId = photoId;
	}
	
	public String getFullNumber()
	{
		return fullNumber;
	}

	public void setFullNumber(String fullNumber)
	{
		this.fullNumber = fullNumber;
	}

	/**
	 * Returns the stored map itself, so a caller's puts and removes change this contact's devices
	 * directly.
	 */
	public HashMap<Integer, SBDevice> getSbdevices()
	{
		return sbdevices;
	}

	public void setSbdevices(HashMap<Integer, SBDevice> sbdevices)
	{
		this.sbdevices = sbdevices;
	}

	public HashSet<Integer> getCircleids()
	{
		return circleids;
	}

	public void setCircleids(HashSet<Integer> circleids)
	{
		this.circleids = circleids;
	}

	@Override
	public String toString()
	{
		return "SBContactInfo [name=" + name + ", phoneNumber=" + phoneNumber
				+ ", countryCode=" + countryCode + ", peerId=" + peerId
				+ ", countryCodeWithPhoneNumber=" + countryCodeWithPhoneNumber
				+ ", photoId=" + photoId + ", fullNumber=" + fullNumber
				+ ", sbdevices=" + sbdevices + ", circleids=" + circleids + "]";
	}

}
