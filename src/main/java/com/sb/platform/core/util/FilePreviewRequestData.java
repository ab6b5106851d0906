package com.sb.platform.core.util;

import java.io.Serializable;

/**
 * Carries the file paths whose previews are requested. The given array is kept by reference.
 */
public class FilePreviewRequestData implements Serializable {

	String filePath[];

	public void setRequestData(String[] data) {
		this.filePath = data;
	}

	public String[] getFilePath() {
		return filePath;
	}

}
