/*
 * Reply to a block request. After type code 0x43 it carries a one-byte reply code, a
 * length-prefixed file path, a length-prefixed uid, a 4-byte block number, and then the packet
 * data. The data has no length field and runs to the end of the array. It must therefore stay the
 * last field in both toByteArray() and the parsing constructor, whose read order mirrors the write
 * order.
 */
package com.sb.platform.core.messages;

import com.sb.platform.core.downloadnew.PacketData;
import com.sb.platform.core.util.Utils;

public class BlockReplyMessage extends AbstractMessage
{

	private String filePath;
	private String uid;
	private int blockNumber;
	private PacketData data;
	private BlockReplyCode blockReplyCode;

	public BlockReplyMessage(BlockReplyCode blockReplyCode, PacketData data, String filePath, String uid, int blockNumber)
	{
		this.blockReplyCode = blockReplyCode;
		this.data = data;
		this.filePath = filePath;
		this.uid = uid;
		this.blockNumber = blockNumber;
	}

	public String getFilePath()
	{
		return filePath;
	}

	public PacketData getPacketData()
	{
		return data;
	}

	public String getUid()
	{
		return uid;
	}

	public int getBlockNumber()
	{
		return blockNumber;
	}

	/**
	 * offset must point at the reply code byte, just past the type code.
	 */
	public BlockReplyMessage(byte[] byteArray, int offset)
	{
		// Byte 1 maps to GRANTED, 2 to DONT_HAVE and 3 to NO_SLOT; any other value, including the
		// 4 that toByteArray() writes, maps to REJECTED.
		this.blockReplyCode = byteArray[offset] == 0x01 ? BlockReplyCode.GRANTED : byteArray[offset] == 0x02 ? BlockReplyCode.DONT_HAVE : byteArray[offset] == 0x03 ? BlockReplyCode.NO_SLOT : BlockReplyCode.REJECTED;

		offset++;

		int filePathNameLength = Utils.byteArrayToInteger(byteArray, offset);

		offset = offset + 4;

		byte[] filePathArray = new byte[filePathNameLength];

		System.arraycopy(byteArray, offset, filePathArray, 0, filePathNameLength);

		offset += filePathNameLength;

		this.filePath = new String(filePathArray);

		int uidLength = Utils.byteArrayToInteger(byteArray, offset);

		offset += 4;

		byte[] uidByteArray = new byte[uidLength];

		System.arraycopy(byteArray, offset, uidByteArray, 0, uidLength);

		offset += uidLength;

		this.uid = new String(uidByteArray);

		this.blockNumber = Utils.byteArrayToInteger(byteArray, offset);

		offset += 4;

		// Whatever remains after the block number is the packet data; a reply that ends right
		// after the block number yields a zero-length array here.
		int length = byteArray.length - offset;

		byte[] data = new byte[length];

		System.arraycopy(byteArray, offset, data, 0, length);

		this.data = new PacketData(data);
	}

	@Override
	public byte[] toByteArray()
	{
		byte[] filePathBytes = filePath.getBytes();
		byte[] uidBytes = uid.getBytes();
		byte[] dataBytes = data.toByteArray();

		// Example: a 13-byte header, a 10-byte path, an 8-byte uid and 100 data bytes give 13 + 1
		// + 1 + 4 + 10 + 4 + 8 + 4 + 100 = 145 bytes.
		int length = getHeaderSize() + 1 + 1 + 4 + filePathBytes.length + 4 + uidBytes.length + 4 + dataBytes.length;

		byte[] out = new byte[length];

		int offset = super.toByteArray(out, 0);

		out[offset++] = (byte) 0x43;
		out[offset++] = (byte) (blockReplyCode == BlockReplyCode.GRANTED ? 0x01 : blockReplyCode == BlockReplyCode.DONT_HAVE ? 0x02 : blockReplyCode == BlockReplyCode.NO_SLOT ? 0x03 : 0x04);

		offset = Utils.integerToByteArray(filePathBytes.length, out, offset);
		System.arraycopy(filePathBytes, 0, out, offset, filePathBytes.length);

		offset += filePathBytes.length;

		offset = Utils.integerToByteArray(uidBytes.length, out, offset);
		System.arraycopy(uidBytes, 0, out, offset, uidBytes.length);

		offset += uidBytes.length;

		offset = Utils.integerToByteArray(blockNumber, out, offset);
		System.arraycopy(dataBytes, 0, out, offset, dataBytes.length);

		return out;
	}

	/**
	 * Reordering these constants leaves the wire bytes unchanged, because both directions map
	 * codes explicitly rather than through ordinal().
	 */
	public enum BlockReplyCode
	{
		GRANTED, DONT_HAVE, NO_SLOT, REJECTED
	};

	public BlockReplyCode getReplyCode()
	{
		return blockReplyCode;
	}

}
