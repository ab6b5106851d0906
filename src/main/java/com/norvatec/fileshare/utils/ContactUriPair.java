/*
 * Holds one list entry: either a contact with its photo URI string, or a share circle, tagged with
 * an ItemType. Each constructor fills only its own fields and leaves the others null.
 */
package com.norvatec.fileshare.utils;

import com.sb.platform.core.SBContactInfo;
import com.sb.platform.core.ShareCircle;

public class ContactUriPair {
	private SBContactInfo contact;
	private String uri;
	private ItemType type;
	private ShareCircle circle;

	/**
	 * Leaves type null, so code that reads getType must handle null.
	 */
	public ContactUriPair(SBContactInfo c, String uri) {
		this.contact = c;
		this.uri = uri;
	}

	/**
	 * Leaves contact and uri null. There is no setter for circle, so it is fixed here.
	 */
	public ContactUriPair(ShareCircle circle, ItemType type) {
		this.circle = circle;
		this.type = type;
	}

	public ContactUriPair(SBContactInfo c, String uri, ItemType type) {
		this.contact = c;
		this.uri = uri;
		this.type = type;
	}

	public SBContactInfo getContact() {
		return contact;
	}

	public void setContact(SBContactInfo contact) {
		this.contact = contact;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public ItemType getType() {
		return type;
	}

	public void setType(ItemType type) {
		this.type = type;
	}

	public ShareCircle getCircle() {
		return circle;
	}

	public enum ItemType{
		CIRCLE,
		CONTACT,
		NONSBCONTACT,
	}
}
