/*
 * One preview request: the source device, the file path and the view to update.
 */
package com.sb.platform.common.preview;

public class Request{
	public String filePath;
	public Request(int deviceId, String filePath,
			PreviewContainer requester) {
		this.deviceId = deviceId;
		this.filePath = filePath;
		this.requester = requester;
	}
	public int deviceId;
	public PreviewContainer requester;
}
