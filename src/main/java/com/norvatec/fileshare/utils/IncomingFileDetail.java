/*
 * Mutable holder for one incoming file offered for download, with its uid, name, path, size,
 * sending device, arrival date and a click flag. The constructor sets every field, and the getters
 * and setters read and replace them without any checks, so any field may be null.
 */
package com.norvatec.fileshare.utils;

import com.sb.platform.core.SBDevice;

//This is the object which store/represent particular download File...
public class IncomingFileDetail
{
	private String uid;
	private String filename;
	private String filepath;
	/**
	 * Boxed, so a null size can be stored and callers must check before unboxing.
	 */
	private Long filesize;
	private SBDevice incomingContact; // Device the file comes from.
	/**
	 * Boxed Integer rather than boolean, so it may also be null.
	 */
	private Integer isDownloadClicked;
	private String arrivalDate;	

	/**
	 * Argument order differs from field order: the contact comes before arrivaldate, and
	 * isdownloadclicked is last.
	 */
	public IncomingFileDetail(String uid, String filename, String filepath, Long filesize, SBDevice contact, String arrivaldate, Integer isdownloadclicked)
	{
		this.uid = uid;
		this.filename = filename;
		this.filepath = filepath;
		this.filesize = filesize;
		this.incomingContact = contact;
		this.arrivalDate = arrivaldate;
		this.isDownloadClicked = isdownloadclicked;
	}

	public String getUid()
	{
		return uid;
	}

	public void setUid(String uid)
	{
		this.uid = uid;
	}

	public String getFilename()
	{
		return filename;
	}

	public void setFilename(String filename)
	{
		this.filename = filename;
	}

	public String getFilePath()
	{
		return filepath;
	}

	public void setFilePath(String filepath)
	{
		this.filepath = filepath;
	}

	/**
	 * Returns incomingContact, the sending device; this getter and setDownloadContact both use
	 * that field.
	 */
	public SBDevice getDownloadContact()
	{
		return incomingContact;
	}

	public void setDownloadContact(SBDevice downloadContact)
	{
		this.incomingContact = downloadContact;
	}

	public Long getFilesize()
	{
		return filesize;
	}

	public void setFilesize(Long filesize)
	{
		this.filesize = filesize;
	}

	public Integer getIsDownloadClicked()
	{
		return isDownloadClicked;
	}

	public void setIsDownloadClicked(Integer isDownloadClicked)
	{
		this.isDownloadClicked = isDownloadClicked;
	}
	
	public void setArrivalDate(String arrivalDate)
	{
		this.arrivalDate = arrivalDate;
	}
	
	public String getArrivalDate()
	{
		return this.arrivalDate;
	}
}
