/*
 * Message carrying a set of strings under type code 0x6A, framed as a 4-byte length followed by
 * the Java-serialized set. The parser reads only that many bytes from the payload.
 */
package com.sb.platform.core.messages;

import com.sb.platform.core.util.Utils;

import java.io.IOException;
import java.util.HashSet;

public class BlockContactRequestMessage extends AbstractMessage
{

	private HashSet<String> blocklist =  new HashSet<String>();
	
	public BlockContactRequestMessage(HashSet<String> blocklist) 
	{
		this.blocklist = blocklist;
	}

	public BlockContactRequestMessage(byte[] byteArray, int offset)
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
			// A malformed payload throws IllegalArgumentException wrapping the cause, so the
			// caller never receives a message with a partial set.
			throw new IllegalArgumentException(e);
		}
		catch (IOException e)
		{
			throw new IllegalArgumentException(e);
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

		// Size is header, type code, length field and serialized bytes; a 13-byte header and 80
		// serialized bytes give 13 + 1 + 4 + 80 = 98.
		byte[] out = new byte[getHeaderSize() + 1 + 4 + blocklistBytes.length];

		int offset = super.toByteArray(out, 0);

		out[offset++] = (byte) 0x6A;
		
		offset = Utils.integerToByteArray(blocklistBytes.length, out, offset);
		
		System.arraycopy(blocklistBytes, 0, out, offset, blocklistBytes.length);
		

		return out;
	}
	
}
