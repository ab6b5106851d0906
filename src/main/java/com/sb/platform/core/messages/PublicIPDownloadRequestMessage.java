/*
 * Holds a host, port, file name and seek position for a download request and serializes them after
 * the inherited header and the tag byte '4'. Each string is written as a 4-byte length followed by
 * its bytes, the port as 4 bytes and seek as 8 bytes. The byte-array constructor reads them in
 * exactly that order, so any layout change must be made on both sides together. isForwardDownload
 * treats an empty host paired with port -1 as not forwarded, which is the case main builds before
 * round-tripping it.
 */
package com.sb.platform.core.messages;

import com.sb.platform.core.util.Console;
import com.sb.platform.core.util.Utils;

public class PublicIPDownloadRequestMessage extends AbstractMessage {

	String host;
	int port;
	String fileName;
	long seek;
	
	public PublicIPDownloadRequestMessage(String host, int port, String fileName, long seek)
	{
		this.host = host;
		this.port = port;
		this.fileName = fileName;
		this.seek = seek;
	}

	/**
	 * Reads the host length and bytes, the port, the name length and bytes, and finally an 8-byte
	 * seek, advancing offset past each field; offset must start just after the tag byte.
	 */
	public PublicIPDownloadRequestMessage(byte[] byteArray, int offset)
	{
		int hostStrLen = Utils.byteArrayToInteger(byteArray, offset);
		offset += 4;
		byte[] hostNameByteStr = new byte[hostStrLen];
		System.arraycopy(byteArray, offset, hostNameByteStr, 0, hostStrLen);
		host = new String(hostNameByteStr);
		offset = offset + hostStrLen;
		
		port = Utils.byteArrayToInteger(byteArray, offset);
		offset += 4;
		
		int len = Utils.byteArrayToInteger(byteArray, offset);
		offset += 4;
		
		byte[] fileNameBytes = new byte[len];
		System.arraycopy(byteArray, offset, fileNameBytes, 0 , len);
		fileName = new String(fileNameBytes);
		offset = offset + len;
		
		seek = Utils.byteArrayToLong(byteArray, offset);
	}
	
	@Override
	public byte[] toByteArray()
	{
		byte[] fileNameBytes = fileName.getBytes();
		byte[] hostNameBytes = host.getBytes();
		// Size example: host "h" (1 byte) and name "f.txt" (5 bytes) give header + 1 + 4 + 1 + 4 +
		// 4 + 5 + 8 = header + 27 bytes.
		int size = getHeaderSize() + 1 + 4+ hostNameBytes.length + 4 + 4 + fileNameBytes.length + 8;
		byte[] out = new byte[size];
		int offset = super.toByteArray(out, 0);
		out[offset++] = '4';
		
		offset = Utils.integerToByteArray(hostNameBytes.length, out, offset);
		System.arraycopy(hostNameBytes, 0, out, offset, hostNameBytes.length);
		offset += hostNameBytes.length;
		
		offset = Utils.integerToByteArray(port, out, offset);
		
		offset = Utils.integerToByteArray(fileNameBytes.length, out, offset);
		System.arraycopy(fileNameBytes, 0, out, offset, fileNameBytes.length);
		offset += fileNameBytes.length;
		
		// Seek is the last field, so the offset this call returns is not needed.
		Utils.longToByteArray(seek, out, offset);
		
		return out;
	}
	
	
	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public String getFileName() {
		return fileName;
	}

	public long getSeek() {
		return seek;
	}

	@Override
	public String toString() {
		return "PublicIPDownloadRequestMessage [host=" + host + ", port="
				+ port + ", fileName=" + fileName + ", seek=" + seek + "]";
	}

	public static void main(String[] args)
	{
		PublicIPDownloadRequestMessage ldrm = new PublicIPDownloadRequestMessage("", -1, "remoteFile", 3232);
		ldrm.setPeerId("0x1");
		Console.log(ldrm);
		PublicIPDownloadRequestMessage ss = new PublicIPDownloadRequestMessage(ldrm.toByteArray(), ldrm.getHeaderSize() + 1);
		Console.log(ss);
	}

	/**
	 * Returns false only when the host is empty and the port is -1 at the same time; any non-empty
	 * host, or any other port, counts as forward.
	 */
	public boolean isForwardDownload() 
	{
		return ! (this.host.isEmpty() && port == -1);
	}
	
}
