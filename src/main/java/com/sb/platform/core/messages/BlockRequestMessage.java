/*
 * Request for one block of a file. After type code 0x42 it carries the block number and a size,
 * then the file path and the uid, each as a 4-byte length plus bytes. The parsing constructor
 * reads the fields in that same order, starting just past the type code. Changing the order in one
 * place needs the same change in the other.
 */
package com.sb.platform.core.messages;

import com.sb.platform.core.util.Utils;

public class BlockRequestMessage extends AbstractMessage {

	private int blockNumber;
	private String filePath;
	private String uid;
	private int size;
	
	public int getSize()
	{
		return size;
	}

	/**
	 * size is carried as given and only returned by getSize(); nothing here checks it against the
	 * block.
	 */
	public BlockRequestMessage(String filePath, int blockNumber, String uid, int size)
	{
		this.filePath = filePath;
		this.blockNumber = blockNumber;
		this.uid = uid;
		this.size = size;
	}

	public BlockRequestMessage(byte[] byteArray, int offset)
	{
		blockNumber = Utils.byteArrayToInteger(byteArray, offset);
		offset += 4;
		size = Utils.byteArrayToInteger(byteArray, offset);
		offset += 4;
		// Path and uid are decoded with the platform default charset, matching getBytes() on the
		// sending side.
		int filePathLenght = Utils.byteArrayToInteger(byteArray, offset);
		offset += 4;
		byte[] filePathBytes = new byte[filePathLenght];
		System.arraycopy(byteArray, offset, filePathBytes, 0, filePathLenght);
		filePath = new String(filePathBytes);
		offset += filePathLenght;
		int uidLength = Utils.byteArrayToInteger(byteArray, offset);
		offset += 4;
		byte[] uidBytes = new byte[uidLength];
		System.arraycopy(byteArray, offset, uidBytes, 0, uidLength);
		uid = new String(uidBytes);
		offset += uidLength;
	}

	@Override
	public byte[] toByteArray()
	{
		byte[] filePathBytes = filePath.getBytes();
		byte[] uidBytes = uid.getBytes();

		int length = getHeaderSize() + 1 + 1 + 4 + 4 + 4 + filePathBytes.length + 4 + uidBytes.length;

		byte[] out = new byte[length];

		int offset = super.toByteArray(out, 0);

		out[offset++] = (byte) 0x42;

		offset = Utils.integerToByteArray(blockNumber, out, offset);
		offset = Utils.integerToByteArray(size, out, offset);
		offset = Utils.integerToByteArray(filePathBytes.length, out, offset);
		System.arraycopy(filePathBytes, 0, out, offset, filePathBytes.length);

		offset += filePathBytes.length;

		offset = Utils.integerToByteArray(uidBytes.length, out, offset);
		System.arraycopy(uidBytes, 0, out, offset, uidBytes.length);

		return out;
	}

	public String getFilePath()
	{
		return filePath;
	}

	public int getBlockNumber() {
		return blockNumber;
	}
	
	public String getUid()
	{
		return uid;
	}

}
