/*
 * Message carrying a Java-serialized list of AttachFileData after type code 0x4B. The payload has
 * no length prefix, so it must run to the end of the array. The parsing constructor therefore
 * takes every byte from offset onward.
 */
package com.sb.platform.core.messages;

import com.sb.platform.core.util.AttachFileData;
import com.sb.platform.core.util.Utils;

import java.io.IOException;
import java.util.ArrayList;

public class BlockAttachRequestMessage extends AbstractMessage {
	
	private ArrayList<AttachFileData> sendData;
	
	public ArrayList<AttachFileData> getSendData() {
		return sendData;
	}

	public void setSendData(ArrayList<AttachFileData> sendData) {
		this.sendData = sendData;
	}
	
	public BlockAttachRequestMessage( ArrayList<AttachFileData> sendData) {
		this.sendData = sendData;
	}
	
	public BlockAttachRequestMessage(byte[] byteArray, int offset) {
		byte[] sendBytes = new byte[byteArray.length-offset];
		System.arraycopy(byteArray, offset, sendBytes, 0, sendBytes.length);
		try 
		{
			sendData = (ArrayList) Utils.convertByteArrayToObject(sendBytes);
		} 
		catch (ClassNotFoundException e) 
		{
			// Both deserialization failures become IllegalArgumentException with the original as
			// cause, so the caller gets no half-built message.
			throw new IllegalArgumentException("Invalid block attach payload", e);
		}
		catch (IOException e) 
		{
			throw new IllegalArgumentException("Invalid block attach payload", e);
		}
	}
	
	
	@Override
	public byte[] toByteArray() 
	{
		// If serialization throws, the stack trace is printed and this one-byte placeholder is
		// sent as the payload.
		byte[] sendBytes = new byte[1];
		try {
			sendBytes = Utils.convertObjectToByteArray(sendData);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		byte[] out = new byte[getHeaderSize() + 1 + sendBytes.length];

		int offset = super.toByteArray(out, 0);

		out[offset++] = (byte) 0x4B;
		System.arraycopy(sendBytes, 0, out, offset, sendBytes.length);
		return out;

	}
	
}
