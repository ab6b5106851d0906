/*
 * Returns a list of ShareCircle objects as a single converted object tagged 'O', placed behind a
 * 4-byte length. The whole list is converted at once, and a decode failure prints the trace and
 * keeps the empty list the field starts with.
 */
package com.sb.platform.core.messages;

import com.sb.platform.core.ShareCircle;
import com.sb.platform.core.util.Utils;

import java.io.IOException;
import java.util.ArrayList;

public class SaveCircleReplyMessage extends AbstractMessage {

	/**
	 * Starts as an empty list and is replaced by the constructor argument or by the decoded list;
	 * when decoding fails it stays empty.
	 */
	private ArrayList<ShareCircle> getSaveCircles = new ArrayList<ShareCircle>();
	public SaveCircleReplyMessage(ArrayList<ShareCircle> circle) {
		getSaveCircles = circle;
	}
	
	/**
	 * Reads the length at offset, with the list bytes immediately after it.
	 */
	public SaveCircleReplyMessage(byte[] byteArray, int offset) {
		int objectByteLength = Utils.byteArrayToInteger(byteArray, offset);

		byte[] objectBytes = new byte[objectByteLength];
		System.arraycopy(byteArray, offset + 4, objectBytes, 0, objectByteLength);

		try {
			// The cast is unchecked, so the element type is not verified here.
			getSaveCircles = (ArrayList<ShareCircle>) Utils
					.convertByteArrayToObject(objectBytes);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public ArrayList<ShareCircle> getSaveCircles() {
		return getSaveCircles;
	}

	public void setSaveCircles(ArrayList<ShareCircle> getSaveCircles) {
		this.getSaveCircles = getSaveCircles;
	}

	@Override
	public byte[] toByteArray() {
		byte[] getSaveCircleByteArray = null;
		try {
			 getSaveCircleByteArray = Utils.convertObjectToByteArray(getSaveCircles);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Example: 300 list bytes give header + 1 + 4 + 300 = header + 305 bytes.
		byte[] out = new byte[getHeaderSize() + 1 + 4 + getSaveCircleByteArray.length ];
		int offset = super.toByteArray(out, 0);
		out[offset++] = 'O';

		offset = Utils.integerToByteArray(getSaveCircleByteArray.length,
				out, offset);
		System.arraycopy(getSaveCircleByteArray, 0, out, offset,
				getSaveCircleByteArray.length);
	
		return out;
	}
}
