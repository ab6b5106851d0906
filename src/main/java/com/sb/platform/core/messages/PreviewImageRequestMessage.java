/*
 * Sends a FilePreviewRequestData as an 'I' message whose body is the object's bytes from Utils,
 * with no length prefix. The byte-array constructor takes every byte from offset to the end of the
 * array, so nothing may follow. It turns a failed rebuild into an IllegalArgumentException, which
 * MessageFactory.getMessage replaces with a DummyMessage.
 */
package com.sb.platform.core.messages;

import com.sb.platform.core.util.FilePreviewRequestData;
import com.sb.platform.core.util.Utils;

import java.io.IOException;

public class PreviewImageRequestMessage extends AbstractMessage {

	private FilePreviewRequestData requestData;

	public PreviewImageRequestMessage(FilePreviewRequestData folderPath) {
		this.requestData = folderPath;
	}

	public PreviewImageRequestMessage(byte[] byteArray, int offset) {
		byte[] folderPathBytes = new byte[byteArray.length - offset];
		System.arraycopy(byteArray, offset, folderPathBytes, 0, folderPathBytes.length);
		try {
			this.requestData = (FilePreviewRequestData) Utils.convertByteArrayToObject(folderPathBytes);
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException("Invalid preview request data", e);
		} catch (IOException e) {
			throw new IllegalArgumentException("Invalid preview request data", e);
		}
	}

	public byte[] toByteArray() {
		// If the conversion throws, this one-byte placeholder becomes the body.
		byte[] folderPathBytes = new byte[1];
		try {
			folderPathBytes = Utils.convertObjectToByteArray(requestData);
		} catch (IOException e) {
			e.printStackTrace();
		}
		byte[] out = new byte[getHeaderSize() + 1 + folderPathBytes.length];
		int offset = super.toByteArray(out, 0);
		out[offset++] = 'I';
		System.arraycopy(folderPathBytes, 0, out, offset, folderPathBytes.length);
		return out;
	}

	public FilePreviewRequestData getpreviewImgFp() {
		return requestData;
	}

	/**
	 * Replaces the request data that the next toByteArray call will send.
	 */
	public void setpreviewImgFp(FilePreviewRequestData requestData) {
		this.requestData = requestData;
	}

}
