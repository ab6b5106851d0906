/*
 * Declares the stored settings that other code reads and writes: download, database and thumbnail
 * locations, device and peer ids, master address and port, and hotspot and local network details.
 * It also declares hooks that apply circle lists received from a server.
 */
package com.sb.platform.ui.listeners;

import com.sb.platform.core.ShareCircle;

import java.util.ArrayList;

public interface PreferenceListener {

	public String getDownloadLocation();
	public String  getDatabaseLocation();
    public Integer getDeviceId();
    public String getPeerId();
    public void addCircleSyncFromServer( ArrayList<ShareCircle> circles );
    public void updateCirclesReplyFromServer(  ArrayList<ShareCircle> updateCirclesReply  );
    public String getMasterIp();
	public void setMasterIp( String masterIp);
	public int getMasterPort();
	public void setMasterPort( int port );
	public String getHotspotDetail();
	public String getLocalIp();
    public void  updateHotspotPeers( String peerList);
	public String getThumbnailLocation();
}
