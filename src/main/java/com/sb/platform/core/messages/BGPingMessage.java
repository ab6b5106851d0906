/*
 * Message carrying a local IP string, written after the common header and type code 0x41 as a
 * 4-byte length followed by the string's bytes.
 */
package com.sb.platform.core.messages;

import com.sb.platform.core.util.Utils;

public class BGPingMessage extends AbstractMessage {
	
	private String localIp;
	
	public BGPingMessage(String localIp) {
		// Null becomes an empty string so toByteArray() can call getBytes() without a check.
		this.localIp = localIp == null ? "" : localIp;
	}
	
	/**
	 * offset must point just past the type code; decoding uses the platform default charset, so
	 * both sides must share it.
	 */
	public BGPingMessage(byte[] byteArray, int offset) {
		int localIpLenght = Utils.byteArrayToInteger(byteArray, offset);
		offset += 4;
		byte[] localIpBytes = new byte[localIpLenght];
		System.arraycopy(byteArray, offset, localIpBytes, 0, localIpLenght);
		localIp = new String(localIpBytes);
	}

	@Override
	public byte[] toByteArray() {
		byte[] localIpBytes = localIp.getBytes();
		// Example: a 13-byte header and an 11-byte IP give 13 + 1 + 4 + 11 = 29 bytes.
		int length = getHeaderSize() + 1 + 4 + localIpBytes.length; 
		byte[] out = new byte[length];
		int offset = super.toByteArray(out, 0);
		
		out[offset++] = (byte) 0x41;
		
		offset = Utils.integerToByteArray(localIpBytes.length, out, offset);
		System.arraycopy(localIpBytes, 0, out, offset, localIpBytes.length);
		
		return out;
	}

	public String getLocalIp() {
		return localIp;
	}

	public void setLocalIp(String localIp) {
		this.localIp = localIp;
	}

	@Override
	public String toString() {
		return "BGPingMessage [localIp=" + localIp + "]";
	}
	
	

}
