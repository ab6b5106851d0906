/*
 * Views implement these methods to receive a preview image or a fallback.
 */
package com.sb.platform.common.preview;

import java.io.File;

public interface PreviewContainer {

	void loadImage(byte[] bytes, String filePath);

	void loadDefault();

	void loadImage(File dFile);
	

}
