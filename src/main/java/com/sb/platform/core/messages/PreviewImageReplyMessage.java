/*
 * Sends a FilePreviewReplyData as a 'J' message whose body is the object's bytes from Utils,
 * filling the rest of the array with no length prefix. The byte-array constructor reads every byte
 * from offset to the end back into the object. It throws IllegalArgumentException when that fails,
 * which MessageFactory.getMessage turns into a DummyMessage.
 */
package com.sb.platform.core.messages;

import com.sb.platform.core.util.FilePreviewReplyData;
import com.sb.platform.core.util.Utils;

import java.io.IOException;

public class PreviewImageReplyMessage extends AbstractMessage {

	private FilePreviewReplyData replyData;

	public PreviewImageReplyMessage(FilePreviewReplyData pImgsBytes) {
		replyData = pImgsBytes;
	}

	public PreviewImageReplyMessage(byte[] byteArray, int offset) {
		byte[] pImgsBytes = new byte[byteArray.length - offset];
		System.arraycopy(byteArray, offset, pImgsBytes, 0, pImgsBytes.length);
		try {
			this.replyData = (FilePreviewReplyData) Utils.convertByteArrayToObject(pImgsBytes);
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException("Could not read preview reply data", e);
		} catch (IOException e) {
			throw new IllegalArgumentException("Could not read preview reply data", e);
		}
	}

	public byte[] toByteArray() {
		// If the conversion throws, this one-byte body is kept, so a message is still produced.
		byte[] previewImgsBytes = new byte[1];
		try {
			previewImgsBytes = Utils.convertObjectToByteArray(replyData);
		} catch (IOException e) {
			e.printStackTrace();
		}
		byte[] out = new byte[getHeaderSize() + 1 + previewImgsBytes.length];
		int offset = super.toByteArray(out, 0);
		out[offset++] = 'J';
		System.arraycopy(previewImgsBytes, 0, out, offset, previewImgsBytes.length);
		return out;
	}

	public FilePreviewReplyData getpreviewImgs() {
		return replyData;
	}

	/**
	 * Replaces the reply data that the next toByteArray call will send.
	 */
	public void setFolderStructure(FilePreviewReplyData pImgsBytes) {
		this.replyData = pImgsBytes;
	}

}
