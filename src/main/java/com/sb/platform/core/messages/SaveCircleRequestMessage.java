/*
 * Sends a list of ShareCircle objects tagged 'L' as a 4-byte count, followed by each circle as its
 * own 4-byte length and converted bytes. toByteArray first converts every circle so the output can
 * be sized exactly, then writes them in list order. The decoder reads the count and appends each
 * decoded circle to the initially empty list, throwing IllegalArgumentException if any circle
 * cannot be read.
 */
package com.sb.platform.core.messages;

import com.sb.platform.core.ShareCircle;
import com.sb.platform.core.util.Utils;

import java.io.IOException;
import java.util.ArrayList;

public class SaveCircleRequestMessage extends AbstractMessage{
	/**
	 * The decoding constructor depends on this initializer, because it adds to the list rather
	 * than replacing it.
	 */
	private ArrayList<ShareCircle> getSaveCircles = new ArrayList<ShareCircle>();
	public SaveCircleRequestMessage(ArrayList<ShareCircle> circle) {
		getSaveCircles = circle;
	}
	public SaveCircleRequestMessage(byte[] byteArray, int offset) {
		// This is the number of circles that follow; zero leaves the list empty.
		int size = Utils.byteArrayToInteger(byteArray, offset);
		int off = offset + 4;
		for(int i = 0; i < size; i++) {
			
			int objectByteLength = Utils.byteArrayToInteger(byteArray, off);
			off += 4;
			byte[] objectBytes = new byte[objectByteLength];
			System.arraycopy(byteArray, off, objectBytes, 0, objectByteLength);
			
			try {
				ShareCircle contactGroup = (ShareCircle) Utils.convertByteArrayToObject(objectBytes);
				getSaveCircles.add(contactGroup);
			} catch (ClassNotFoundException e) {
				throw new IllegalArgumentException("Circle could not be read", e);
			} catch (IOException e) {
				throw new IllegalArgumentException("Circle could not be read", e);
			}
			// Moves to the next circle's length prefix.
			off += objectByteLength;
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
		byte[][] shareCircleBytes = new byte[getSaveCircles.size()][];
		// Starts at header + tag byte + 4-byte count; each circle then adds its own length plus 4.
		int size = getHeaderSize() + 1 + 4;
		// Example: two circles of 40 and 60 bytes give header + 5 + 44 + 64 = header + 113 bytes.
		for(int i =0; i< getSaveCircles.size(); i++) {
			try {
				shareCircleBytes[i] = Utils.convertObjectToByteArray(getSaveCircles.get(i));
				size += shareCircleBytes[i].length + 4;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		byte[] out = new byte[size];
		int offset = super.toByteArray(out, 0);
		out[offset++] = 'L';

		// The count written is the array length, which equals the list size.
		offset = Utils.integerToByteArray(shareCircleBytes.length,
				out, offset);
		for(int j = 0; j < shareCircleBytes.length; j++) {
			offset = Utils.integerToByteArray(shareCircleBytes[j].length,
					out, offset);
			
			System.arraycopy(shareCircleBytes[j], 0, out, offset,
					shareCircleBytes[j].length);
			offset += shareCircleBytes[j].length;
		}
	
		return out;
	}
	
	@Override
	public String toString() {
		return "SaveCircleRequestMessage [getSaveCircles=" + getSaveCircles
				+ "]";
	}
}
