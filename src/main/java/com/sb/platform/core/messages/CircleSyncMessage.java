/*
 * Message carrying a Java-serialized list of ShareCircle objects after type code 0x63. It is
 * framed with a 4-byte length, so the parser reads exactly the serialized bytes. A payload that
 * fails to deserialize throws IllegalArgumentException with the original as cause.
 */
package com.sb.platform.core.messages;

import com.sb.platform.core.ShareCircle;
import com.sb.platform.core.util.Utils;

import java.io.IOException;
import java.util.ArrayList;

public class CircleSyncMessage extends AbstractMessage
{

	/**
	 * Both constructors assign this field, so the initial empty list is replaced in every message
	 * that gets built.
	 */
	private ArrayList<ShareCircle> saveCircles = new ArrayList<ShareCircle>();

	public CircleSyncMessage(ArrayList<ShareCircle> circle)
	{
		this.saveCircles = circle;
	}

	public CircleSyncMessage(byte[] byteArray, int offset)
	{
		int objectByteLength = Utils.byteArrayToInteger(byteArray, offset);

		offset += 4;

		byte[] objectBytes = new byte[objectByteLength];

		System.arraycopy(byteArray, offset, objectBytes, 0, objectByteLength);

		try
		{
			saveCircles = (ArrayList<ShareCircle>) Utils.convertByteArrayToObject(objectBytes);
		}
		catch (ClassNotFoundException e)
		{
			throw new IllegalArgumentException("Invalid circle payload", e);
		}
		catch (IOException e)
		{
			throw new IllegalArgumentException("Invalid circle payload", e);
		}

	}


	public ArrayList<ShareCircle> getSaveCircles()
	{
		return saveCircles;
	}


	public void setSaveCircles(ArrayList<ShareCircle> getSaveCircles)
	{
		this.saveCircles = getSaveCircles;
	}

	@Override
	public byte[] toByteArray()
	{
		byte[] circleBytes = null;
		try
		{
			circleBytes = Utils.convertObjectToByteArray(saveCircles);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		// Example: a 13-byte header and 200 serialized bytes give 13 + 1 + 4 + 200 = 218 bytes.
		byte[] out = new byte[getHeaderSize() + 1 + 4 + circleBytes.length];

		int offset = super.toByteArray(out, 0);

		out[offset++] = (byte) 0x63;
		
		offset = Utils.integerToByteArray(circleBytes.length, out, offset);
		
		System.arraycopy(circleBytes, 0, out, offset, circleBytes.length);
		

		return out;
	}
	
}
