package com.sb.platform.core.downloadnew;

/**
 * The bytes of one block as they travel in a BlockReplyMessage.
 */
public class PacketData {

	private byte[] data;

	public PacketData(byte[] data) {
		this.data = data;
	}

	public byte[] getData() {
		return data;
	}

	public int getSize() {
		return data == null ? 0 : data.length;
	}

	public byte[] toByteArray() {
		return data;
	}

}
