package com.sb.platform.core.util;

import java.io.Serializable;

/**
 * Holds preview images as one byte array per image. The array passed in is kept, not copied.
 */
public class FilePreviewReplyData implements Serializable {

	byte[][] imageByteArray;

	public void setReplyData(byte[][] data) {
		this.imageByteArray = data;
	}

	public byte[][] getPreviewImage() {
		return imageByteArray;
	}

}
