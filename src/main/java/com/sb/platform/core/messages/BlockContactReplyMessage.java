/*
 * Message carrying a set of strings, Java-serialized and sent after type code 0x6B with a 4-byte
 * length prefix. The parser reads exactly that many bytes rather than the rest of the array.
 */
package com.sb.platform.core.messages;

import com.sb.platform.core.util.Utils;

import java.io.IOException;
import java.util.HashSet;

public class BlockContactReplyMessage extends AbstractMessage
{

	/**
	 * The initializer runs before the parsing constructor's body, so if deserialization fails
	 * there the stack trace is printed and the set stays empty.
	 */
	private HashSet<String> blocklist =  new HashSet<String>();
	
	public BlockContactReplyMessage(HashSet<String> blocklist) 
	{
		this.blocklist = blocklist;
	}

	/**
	 * offset must point just past the type code, at the 4-byte length.
	 */
	public BlockContactReplyMessage(byte[] byteArray, int offset)
	{
		int objectByteLength = Utils.byteArrayToInteger(byteArray, offset);

		offset += 4;

		byte[] objectBytes = new byte[objectByteLength];

		System.arraycopy(byteArray, offset, objectBytes, 0, objectByteLength);

		try
		{
			blocklist = (HashSet<String>) Utils.convertByteArrayToObject(objectBytes);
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
	
	public HashSet<String> getBlockList()
	{
		return blocklist;
	}

	public void setBockList(HashSet<String> blocklist)
	{
		this.blocklist = blocklist;
	}


	@Override
	public byte[] toByteArray()
	{
		byte[] blocklistBytes = null;
		try
		{
			blocklistBytes = Utils.convertObjectToByteArray(blocklist);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		byte[] out = new byte[getHeaderSize() + 1 + 4 + blocklistBytes.length];

		int offset = super.toByteArray(out, 0);

		out[offset++] = (byte) 0x6B;
		
		offset = Utils.integerToByteArray(blocklistBytes.length, out, offset);
		
		System.arraycopy(blocklistBytes, 0, out, offset, blocklistBytes.length);
		

		return out;
	}
	
}
