/*
 * Message carrying a Java-serialized list of integer ids after type code 0x72, with no length
 * prefix. The payload runs to the end of the array, and the parser takes every byte from offset
 * on.
 */
package com.sb.platform.core.messages;

import com.sb.platform.core.util.Utils;

import java.io.IOException;
import java.util.ArrayList;

public class CircleSyncReplyMessage extends AbstractMessage {
	
	/**
	 * No initializer: if the parsing constructor fails to deserialize, it prints the stack trace
	 * and this stays null.
	 */
	private ArrayList<Integer> circleIds;
	
	public ArrayList<Integer> getCircleIds() {
		return circleIds;
	}

	public void setSendData(ArrayList<Integer> circleIds) {
		this.circleIds = circleIds;
	}
	
	public CircleSyncReplyMessage( ArrayList<Integer> sendData) {
		this.circleIds = sendData;
	}
	
	public CircleSyncReplyMessage(byte[] byteArray, int offset) {
		byte[] sendBytes = new byte[byteArray.length-offset];
		System.arraycopy(byteArray, offset, sendBytes, 0, sendBytes.length);
		try 
		{
			circleIds = (ArrayList) Utils.convertByteArrayToObject(sendBytes);
		} 
		catch (ClassNotFoundException e) 
		{
			e.printStackTrace();
		}
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
	
	
	@Override
	public byte[] toByteArray() 
	{
		// If serialization throws, this one-byte placeholder becomes the payload.
		byte[] sendBytes = new byte[1];
		try {
			sendBytes = Utils.convertObjectToByteArray(circleIds);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		byte[] out = new byte[getHeaderSize() + 1 + sendBytes.length];

		int offset = super.toByteArray(out, 0);

		out[offset++] = (byte) 0x72;
		System.arraycopy(sendBytes, 0, out, offset, sendBytes.length);
		return out;

	}
	/**
	 * Round trip with the list [0]; getHeaderSize() + 1 skips the header and type code to reach
	 * the serialized list.
	 */
	public static void main(String[] args) {
		
		ArrayList<Integer> p = new ArrayList<Integer>();
		p.add(0);
		CircleSyncReplyMessage b = new CircleSyncReplyMessage(p);
		b.setPeerId("0x1");
		byte[] n = b.toByteArray();
		CircleSyncReplyMessage b1 = new CircleSyncReplyMessage(n, b.getHeaderSize() + 1);
		System.out.println(b1.getCircleIds());
	}
	
}
