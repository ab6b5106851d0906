/*
 * Asks a peer for a file as a '3' message. The body holds the host (length-prefixed), the port,
 * the file name (length-prefixed) and an 8-byte seek position. The byte-array constructor reads
 * these back in the same order. isForwardDownload tells from the host and port whether a target
 * address was given.
 */
package com.sb.platform.core.messages;

import com.sb.platform.core.util.Console;
import com.sb.platform.core.util.Utils;

public class LanDownloadRequestMessage extends AbstractMessage {

	String host;
	int port;
	String fileName;
	/**
	 * seek is carried as a full long and fills the last 8 bytes of the message.
	 */
	long seek;
	
	public LanDownloadRequestMessage(String host, int port, String fileName, long seek) {
		this.host = host;
		this.port = port;
		this.fileName = fileName;
		this.seek = seek;
	}

	public LanDownloadRequestMessage(byte[] byteArray, int offset) {
		int size = Utils.byteArrayToInteger(byteArray, offset);
		offset+=4;
		byte[] dst = new byte[size];
		System.arraycopy(byteArray, offset, dst, 0, dst.length);
		offset += dst.length;
		this.host = new String(dst);
		this.port = Utils.byteArrayToInteger(byteArray, offset);
		offset+=4;
		size = Utils.byteArrayToInteger(byteArray, offset);
		offset+=4;
		dst = new byte[size];
		System.arraycopy(byteArray, offset, dst, 0, dst.length);
		offset += dst.length;
		this.fileName = new String(dst);
		this.seek=Utils.byteArrayToLong(byteArray, offset);
	}
	
	public byte[] toByteArray(){
		byte[] dst2 = this.fileName.getBytes();
		byte[] dst = this.host.getBytes();
		// The body after the type byte is the host length and bytes, the port, the name length and
		// bytes, and 8 bytes for seek. For host "" and name "remoteFile" that is 4+0+4+4+10+8 = 30
		// bytes.
		byte[] out = new byte[getHeaderSize() + 1+4+dst.length+4+4+dst2.length+8];
		
		int offset = super.toByteArray(out, 0);
		out[offset++] = '3';

		offset = Utils.integerToByteArray(dst.length , out, offset);
		System.arraycopy(dst, 0, out, offset, dst.length);
		offset+=dst.length;
		offset = Utils.integerToByteArray(this.port , out, offset);
		offset = Utils.integerToByteArray(dst2.length , out, offset);
		System.arraycopy(dst2, 0, out, offset, dst2.length);
		offset+=dst2.length;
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
		return "LanDownloadRequestMessage [host=" + host + ", port=" + port + ", fileName=" + fileName + ", seek=" + seek + "]";
	}
	
	/**
	 * Encodes a request with an empty host and port -1, decodes it again from just past the type
	 * byte, and logs both.
	 */
	public static void main(String[] args) {
		LanDownloadRequestMessage ldrm = new LanDownloadRequestMessage("", -1, "remoteFile", 3232);
		ldrm.setPeerId("0x1");
		Console.log(ldrm);
		
		LanDownloadRequestMessage ss = new LanDownloadRequestMessage(ldrm.toByteArray(), ldrm.getHeaderSize() + 1);
		
		Console.log(ss);
	}
	
	/**
	 * An empty host with port -1, as in main, gives false. Any non-empty host or any other port
	 * gives true.
	 */
	public boolean isForwardDownload(){
		return !host.isEmpty() || port != -1;
	}
	
	
	
}
