/*
 * Pairs a file path with the preview bytes to write for it.
 */
package com.sb.platform.common.preview;

public class FileIORequest {
	public String filePath;
	public FileIORequest(String filePath, byte[] bytes) {
		this.filePath = filePath;
		this.bytes = bytes;
	}
	byte[] bytes;
	
}
