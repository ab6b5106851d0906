/*
 * Carries a port and a remote file path as a reply message, converting them to and from bytes.
 * toByteArray writes the inherited header, the tag byte '5', a 4-byte port, a 4-byte path length
 * and then the path bytes. The byte-array constructor reads the same fields back, starting just
 * after the tag byte. The main method round-trips one instance through both directions and logs
 * each result.
 */
package com.sb.platform.core.messages;

import com.sb.platform.core.util.Console;
import com.sb.platform.core.util.Utils;

public class PublicIPDownloadReplyMessage extends AbstractMessage
{

	private int port;
	private String remoteFilePath;
	public PublicIPDownloadReplyMessage(String remoteFilePath, int port)
	{
		this.port = port;
		this.remoteFilePath = remoteFilePath;
		
	}
	
	/**
	 * Expects offset to point past the header and the tag byte, as main does by passing
	 * getHeaderSize() + 1. It reads the port, then the path length, then that many path bytes at
	 * offset + 4.
	 */
	public PublicIPDownloadReplyMessage(byte[] byteArray, int offset)
	{
		port = Utils.byteArrayToInteger(byteArray, offset);
		offset += 4;
		int fileNameLen = Utils.byteArrayToInteger(byteArray, offset);
		byte [] fileNameBytes = new byte[fileNameLen];
		System.arraycopy(byteArray, offset + 4, fileNameBytes, 0 , fileNameLen);
		remoteFilePath = new String(fileNameBytes);
	}
	
	@Override
	public byte[] toByteArray()
	{
		byte[] remoteFilePathBytes = remoteFilePath.getBytes();
		// Size example: a 13-byte path gives header + 1 + 4 + 4 + 13 = header + 22 bytes.
		byte[] out = new byte[getHeaderSize() + 1 + 4 + 4 + remoteFilePathBytes.length];
		int offset = super.toByteArray(out, 0);
		out[offset++] = '5';
		offset = Utils.integerToByteArray(port, out, offset);
		offset = Utils.integerToByteArray(remoteFilePathBytes.length, out, offset);
		System.arraycopy(remoteFilePathBytes, 0, out, offset, remoteFilePathBytes.length);
		return out;
	}
	
	public int getPort() {
		return port;
	}

	public String getRemoteFilePath() {
		return remoteFilePath;
	}

	@Override
	public String toString() {
		return "PublicIPDownloadReplyMessage [port=" + port
				+ ", remoteFilePath=" + remoteFilePath + "]";
	}

	public static void main(String[] args)
	{
		PublicIPDownloadReplyMessage ldrm = new PublicIPDownloadReplyMessage("adfkja;ldsjkf", 4525);
		ldrm.setPeerId("0x1");
		Console.log(ldrm);
		PublicIPDownloadReplyMessage ss = new PublicIPDownloadReplyMessage(ldrm.toByteArray(), ldrm.getHeaderSize() + 1);
		Console.log(ss);
	}
}
