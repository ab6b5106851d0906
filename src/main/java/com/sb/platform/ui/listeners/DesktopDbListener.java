/*
 * Extends DbListener with circle queries: files by drive id, circles related to a device, and this
 * side's own device id.
 */
package com.sb.platform.ui.listeners;

import com.sb.platform.common.FileDetailHolder;
import com.sb.platform.core.SBDevice;
import com.sb.platform.core.ShareCircle;

import java.util.ArrayList;
import java.util.List;

public interface DesktopDbListener extends DbListener {

    public List<FileDetailHolder> getAllFilesOfCircle( int driveId );
    public ArrayList<ShareCircle> checkAndGetCircleRelatedToContact(SBDevice sbDevice );

    public int getDeviceId();
}
