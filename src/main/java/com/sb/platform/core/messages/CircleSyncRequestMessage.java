/*
 * Message carrying one request flag after type code 0x6F, written as 0x01 for true and 0x00 for
 * false; when parsing, only 0x01 reads as true.
 */
package com.sb.platform.core.messages;

public class CircleSyncRequestMessage extends AbstractMessage
{
	private final boolean request;
	
	public CircleSyncRequestMessage(boolean request) {
		this.request = request;
	}
	
	public CircleSyncRequestMessage(byte[] byteArray, int offset) {
		this.request = byteArray[offset] == 0x01;
	}

	@Override
	public byte[] toByteArray() {
		
		// Two extra bytes: the type code and the flag.
		byte[] out = new byte[getHeaderSize() + 2];
		
		int offset = super.toByteArray(out, 0);
		
		out[offset++] = (byte) 0x6F;
		out[offset++] = (byte) (request ? 0x01 : 0x00);
		
		return out;
	}

	public boolean isRequest() {
		return request;
	}
	
	@Override
	public String toString() {
		return "CircleSynMessage [request=" + request + "]";
	}

	
	
}
