/*
 * Declares a callback that shows a send-file notification for a device and its attached files.
 */
package com.sb.platform.ui.listeners;

import com.sb.platform.core.SBDevice;
import com.sb.platform.core.util.AttachFileData;

import java.util.ArrayList;

public interface SendFileDataListner {
	public void showSendFileNotification(SBDevice sbDevice, ArrayList<AttachFileData> arrfileList);
}
