/*
 * Sends an array of contacts as one converted object, tagged '1' and prefixed with its 4-byte
 * length. On decode, a conversion failure prints the trace and leaves an empty array instead of
 * throwing, so callers see zero contacts rather than an exception.
 */
package com.sb.platform.core.messages;

import com.sb.platform.core.SBContactInfo;
import com.sb.platform.core.util.Utils;

import java.io.IOException;

public class SBContactReplyMessage extends AbstractMessage {

	private SBContactInfo[] onlineContacts;

	public SBContactInfo[] getOnlineContacts() {
		return onlineContacts;
	}

	public void setOnlineContacts(SBContactInfo[] onlineContacts) {
		this.onlineContacts = onlineContacts;
	}

	public SBContactReplyMessage(SBContactInfo[] onlineContacts) {
		this.onlineContacts = onlineContacts;
	}

	/**
	 * The 4-byte length sits at offset, and the object bytes follow it directly.
	 */
	public SBContactReplyMessage(byte[] byteArray, int offset) {
		int objectByteLength = Utils.byteArrayToInteger(byteArray, offset);

		byte[] objectBytes = new byte[objectByteLength];
		System.arraycopy(byteArray, offset + 4, objectBytes, 0, objectByteLength);

		try {
			onlineContacts = (SBContactInfo[]) Utils
					.convertByteArrayToObject(objectBytes);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			onlineContacts = new SBContactInfo[0];
		} catch (IOException e) {
			e.printStackTrace();
			onlineContacts = new SBContactInfo[0];
		}
	}

	@Override
	public byte[] toByteArray() {
		byte[] data = null;
		try {
			data = Utils.convertObjectToByteArray(onlineContacts);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Example: 200 data bytes give header + 1 + 4 + 200 = header + 205 bytes.
		byte[] out = new byte[getHeaderSize() + 1 + 4 + data.length];
		int offset = super.toByteArray(out, 0);
		out[offset++] = '1';

		offset = Utils.integerToByteArray(data.length, out, offset);
		System.arraycopy(data, 0, out, offset, data.length);

		return out;
	}
}
