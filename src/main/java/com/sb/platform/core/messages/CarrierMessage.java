/*
 * Bundles several messages into one. After type code 0x58 it writes a flag byte (0 for request, 1
 * otherwise) and a 4-byte count. Each inner message then follows as a 4-byte length plus that
 * message's own full serialized form, header included. Parsing rebuilds each inner message by
 * passing its bytes to MessageFactory.getMessage from index 0.
 */
package com.sb.platform.core.messages;

import com.sb.platform.core.util.Utils;

import java.util.Arrays;

public class CarrierMessage extends AbstractMessage{

	AbstractMessage[] messages;
	/**
	 * Defaults to 1, meaning not a request; isRequest() is true only for 0.
	 */
	byte type = 1;
	
	public CarrierMessage(boolean request, AbstractMessage[] messages) {
		this.messages = messages;
		if(request)
			type = 0;
	}
	
	public CarrierMessage(byte[] byteArray, int offset) {
		
		// offset must point at the flag byte, just past the type code.
		type = byteArray[offset++];
		
		int totalMessages = Utils.byteArrayToInteger(byteArray, offset);
		offset += 4;
		
		messages = new AbstractMessage[totalMessages];
		
		for(int index = 0; index < totalMessages; ++index) {
			int length = Utils.byteArrayToInteger(byteArray, offset);
			offset += 4;
			byte[] messageBytes = new byte[length];
			System.arraycopy(byteArray, offset, messageBytes, 0, length);
			messages[index] = MessageFactory.getMessage(messageBytes, 0);
			offset += length;
		}
	}

	@Override
	public byte[] toByteArray() {
		
		int size = (messages.length * 4);;
		
		byte[][] data = new byte[messages.length][];
		
		for(int index = 0; index < messages.length; ++index) 
		{
			// Each inner message gets this carrier's peer id first, because its own header needs
			// one to serialize.
			messages[index].setPeerId(getPeerId());
			data[index] = messages[index].toByteArray();
			size += data[index].length; 
		}
						
		int length = getHeaderSize() + 1 + 4 + size + 1 + 4;
		
		byte[] out = new byte[length];
		int offset = super.toByteArray(out, 0);
		
		out[offset++] = (byte) 0x58;
		out[offset++] = type;
		
		offset = Utils.integerToByteArray(messages.length, out, offset);
		
		for(int index = 0; index < messages.length; ++index) {
			offset = Utils.integerToByteArray(data[index].length, out, offset);
			System.arraycopy(data[index], 0, out, offset, data[index].length);
			offset += data[index].length;
		}
		
		return out;
	}

	public AbstractMessage[] getMessages() {
		return messages;
	}

	public boolean isRequest() {
		return type == 0;
	}
	
	/**
	 * Round trip: the offset getHeaderSize() + 1 skips the carrier header and its type code, so
	 * parsing starts at the flag byte.
	 */
	public static void main(String[] args) {
		AbstractMessage[] m = new AbstractMessage[2];
		PingMessage a = new PingMessage(false);
		PingMessage b = new PingMessage(true);
		m[0] = a;
		m[1] = b;
		CarrierMessage c = new CarrierMessage(true, m);
		c.setPeerId("0x1");
		byte[] z = c.toByteArray();
		CarrierMessage b1 = new CarrierMessage(z, c.getHeaderSize() + 1);
		System.out.println(b1);
	}

	@Override
	public String toString() {
		return "CarrierMessage [messages=" + Arrays.toString(messages)
				+ ", type=" + type + "]";
	}
	
	
}
