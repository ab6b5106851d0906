/*
 * Sends one SBContactInfo as an 'E' message whose body is the contact's bytes from Utils, with no
 * length prefix. The decoder takes every byte from offset to the end of the array, so nothing may
 * follow the contact.
 */
package com.sb.platform.core.messages;

import com.sb.platform.core.SBContactInfo;
import com.sb.platform.core.util.Utils;

import java.io.IOException;

public class LanNotificationMessage extends AbstractMessage {

	private SBContactInfo contact;

	public LanNotificationMessage(SBContactInfo contact) {
		this.contact = contact;
	}

	public LanNotificationMessage(byte[] byteArray, int offset) {
		byte[] contactBytes = new byte[byteArray.length - offset];
		System.arraycopy(byteArray, offset, contactBytes, 0, contactBytes.length);
		// A contact that cannot be rebuilt becomes an IllegalArgumentException, which
		// MessageFactory.getMessage turns into a DummyMessage.
		try {
			this.contact = (SBContactInfo) Utils.convertByteArrayToObject(contactBytes);
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException("Invalid contact payload", e);
		} catch (IOException e) {
			throw new IllegalArgumentException("Invalid contact payload", e);
		}
	}

	public byte[] toByteArray() {
		// If the conversion throws, this one-byte placeholder is sent as the body instead.
		byte[] contactBytes = new byte[1];
		try {
			contactBytes = Utils.convertObjectToByteArray(contact);
		} catch (IOException e) {
			e.printStackTrace();
		}
		byte[] out = new byte[getHeaderSize() + 1 + contactBytes.length];
		int offset = super.toByteArray(out, 0);
		out[offset++] = 'E';
		System.arraycopy(contactBytes, 0, out, offset, contactBytes.length);
		return out;
	}

	public SBContactInfo getContact() {
		return contact;
	}

	public void setContact(SBContactInfo contact) {
		this.contact = contact;
	}	

}
