/*
 * Requests contacts for a list of uids or phone-style entries, along with a map from string keys
 * to lists of CircleToDeviceMap, under the tag '0'. Both values are converted to bytes as whole
 * objects and written one after the other, each behind a 4-byte length. The decoder reads them
 * back in the same order. A decode failure is printed, and any field not yet assigned stays null.
 */
package com.sb.platform.core.messages;

import com.sb.platform.core.util.CircleToDeviceMap;
import com.sb.platform.core.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class SBContactRequestMessage extends AbstractMessage {
	
	private String[] uidsOrNumbers;
	private HashMap<String, ArrayList<CircleToDeviceMap>> userCircleVersionMap;

	public SBContactRequestMessage(String[] uidsOrNumbers, HashMap<String, ArrayList<CircleToDeviceMap>> userCircleVersionMap) {
		this.uidsOrNumbers = uidsOrNumbers;
		this.userCircleVersionMap = userCircleVersionMap;
	}
	
	/**
	 * The second length is read at offset + 4 + the first length, immediately after the first
	 * block.
	 */
	public SBContactRequestMessage(byte[] byteArray, int offset) {
		int length = Utils.byteArrayToInteger(byteArray, offset);

		byte[] bytes = new byte[length];
		System.arraycopy(byteArray, offset + 4, bytes, 0, length);
		try {
			uidsOrNumbers = (String[]) Utils.convertByteArrayToObject(bytes);
			int off = offset + 4 + length;
			
			length =  Utils.byteArrayToInteger(byteArray, off);
			off += 4;
			bytes = new byte[length];
			System.arraycopy(byteArray, off, bytes, 0, length);
			// The cast is unchecked, so the key and element types are not verified at this point.
			userCircleVersionMap = (HashMap<String, ArrayList<CircleToDeviceMap>>) Utils.convertByteArrayToObject(bytes);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public String[] getUidsOrNumbers() {
		return uidsOrNumbers;
	}
	
	/**
	 * Only the first entry is inspected: if it starts with "phn:" the list counts as numbers,
	 * otherwise as uids, and a null or empty array also counts as uids. Example: {"phn:123",
	 * "abc"} returns false.
	 */
	public boolean hasOnlyUids() {
		return uidsOrNumbers == null || uidsOrNumbers.length <= 0 || !uidsOrNumbers[0].startsWith("phn:");
	}

	@Override
	public byte[] toByteArray() {
		byte[] data = null;
		byte[] userCircleVersionMapping = null;
		try {
			data = Utils.convertObjectToByteArray(uidsOrNumbers);
			userCircleVersionMapping = Utils.convertObjectToByteArray(userCircleVersionMap);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Example: 50 bytes for the array and 80 for the map give header + 1 + 4 + 50 + 4 + 80 =
		// header + 139 bytes.
		byte[] out = new byte[getHeaderSize() + 1 + 4 + data.length + 4 + userCircleVersionMapping.length];
		int offset = super.toByteArray(out, 0);
		out[offset++] = '0';
		
		offset = Utils.integerToByteArray(data.length, out, offset);
		System.arraycopy(data, 0, out, offset, data.length);
		offset += data.length;
		
		offset = Utils.integerToByteArray(userCircleVersionMapping.length, out, offset);
		System.arraycopy(userCircleVersionMapping, 0, out, offset, userCircleVersionMapping.length);
		return out;
	}

	public HashMap<String, ArrayList<CircleToDeviceMap>> getUserCircleVersionList()
	{
		return userCircleVersionMap;
	}
}
