package com.sb.platform.core.messages;

public class PingMessage extends AbstractMessage {

	public static final int SIZE = 1;
	private final boolean request;

	public PingMessage(boolean request) {
		this.request = request;
	}

	/**
	 * 
	 * @param byteArray
	 * @param offset
	 *            This must be the offset of the request flag right after the 'P'
	 */
	public PingMessage(byte[] byteArray, int offset) {
		this.request = (byteArray[offset] == 0x01);
	}

	public byte[] toByteArray() {
		byte[] out = new byte[getHeaderSize() + 1+1];
		int offset = super.toByteArray(out, 0);
		out[offset++] = 'P';
		out[offset++] = (byte)(this.request?1:0);
		return out;
	}

	public boolean isRequest() {
		return request;
	}

	@Override
	public String toString() {
		return "PingMessage [request=" + request + "]";
	}
	
	
}
