/*
 * Base for the wire messages: it writes the common header that each subclass's toByteArray() puts
 * before its own one-byte type code and payload. The header is a fixed marker byte, the protocol
 * version, the 4-byte device id, and then the peer id as a 4-byte length plus its bytes. A peer id
 * must therefore be set before serializing. Reply message and sender are kept only in memory and
 * are not written.
 */
package com.sb.platform.core.messages;

import com.sb.platform.core.SBDevice;
import com.sb.platform.core.util.Utils;

public abstract class AbstractMessage {
	
	public static final transient byte PROTOCOL_VERSION = 1;
	private final transient int HEADER_SIZE = 6;	//1 type, 1 version, 4 deviceId
	private transient int deviceId = 1;
	private transient AbstractMessage replyMessage;
	private transient String peerId;
	private transient SBDevice sender;
	
	/**
	 * Writes the header into out starting at offset and returns the index just past it; callers
	 * size out with getHeaderSize() first. Example: peer id "0x1" writes 1 + 1 + 4 + 4 + 3 = 13
	 * bytes.
	 */
	public int toByteArray(byte[] out, int offset)
	{
		out[offset++] = (byte) 0x15;
		out[offset++] = PROTOCOL_VERSION;
		offset = Utils.integerToByteArray(deviceId, out, offset);
		byte[] peerIdBytes = peerId.getBytes();
		offset = Utils.integerToByteArray(peerIdBytes.length, out, offset);
		System.arraycopy(peerIdBytes, 0, out, offset, peerIdBytes.length);
		offset += peerIdBytes.length;
		
		return offset;
	}
	
	/**
	 * Length is the fixed 6 bytes, plus the 4-byte peer id length field, plus the peer id bytes in
	 * the platform default charset, matching what toByteArray(out, offset) writes.
	 */
	public int getHeaderSize() {
		if (peerId == null) {
			System.out.println("null peer id");
			
		}
		byte[] peerIdBytes = peerId.getBytes();
		int length = 4 + peerIdBytes.length + HEADER_SIZE;
		return length;
	}
	
	public abstract byte[] toByteArray();
	
	public AbstractMessage()
	{
		
	}
	
	public void setReplyMessage(AbstractMessage replyMessage) 
	{
		this.replyMessage = replyMessage;
	}		
	
	public AbstractMessage getReplyMessage()
	{
		return replyMessage;
	}
	
	public SBDevice getSenderContact() 
	{
		return sender;
	}
	
	public void setSenderContact(SBDevice sender)
	{
		this.sender = sender;
	}

	public int getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	public String getPeerId() {
		return peerId;
	}

	public void setPeerId(String peerId) {
		this.peerId = peerId;
	}
	
	
	
}
