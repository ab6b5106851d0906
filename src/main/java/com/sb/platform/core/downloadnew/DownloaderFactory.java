/*
 * Builds download contexts and picks the downloader class for each one. createContext fills a new
 * context, sets COMPLETED for zero size or USER_OFFLINE for an offline device, and saves it
 * through the manager. getDownloader checks the device and NAT situation in a fixed order of
 * precedence. It also converts saved progress between the byte counter used by the "LAN"
 * downloaders and the per-block table used by the multipart one.
 */
package com.sb.platform.core.downloadnew;

import com.sb.platform.core.SBDevice;
import com.sb.platform.core.p2p.SBPeer;
import com.sb.platform.core.vicinage.LocalPeerManager;

public class DownloaderFactory {
	
	public static final String INTERNET = "INTERNET";
	public static final String LAN = "LAN" ;
	private SBPeer sbPeer ;
	private DownloadManager downlaodManager ;
	public static final String BLOCK_SIZE = "BLOCK_SIZE";
	/**
	 * 64 KiB blocks. The value is stored in every new context's params and sets the size of the
	 * multipart part table.
	 */
	private static int blockSize = 64*1024;
	
	public DownloaderFactory(SBPeer sbPeer,DownloadManager downloaMmanager) {
		this.sbPeer = sbPeer ; 
		this.downlaodManager = downloaMmanager;
	}
	
	public DownloadContext createContext(String fileName,
			String localFilePath,String remoteUid,String remoteFilePath,long size,String contextKey,int remoteDeviceId,boolean isLocalSure) {
		DownloadContext context = getContext(fileName, localFilePath, remoteUid, remoteFilePath, size, contextKey,remoteDeviceId,isLocalSure);
		if(context.size == 0){
    		context.downloadStatus = DownloadStatus.COMPLETED ;
    		// doClear is true on both the zero-size and the offline path, so such contexts never
    		// stay in the manager's active map.
    		downlaodManager.saveContext(context,true);
    	}else{
    		SBDevice contact = LocalPeerManager.getInstance().getDevice(context.remoteUid,context.remoteDeviceId);
    		if(contact.getStatus().equals(SBDevice.Status.OFFLINE)){
    			context.downloadStatus = DownloadStatus.USER_OFFLINE ;
    			downlaodManager.registerToCheckOnline(context.remoteUid,context.remoteDeviceId);
    			downlaodManager.saveContext(context,true);
    		}else
    			downlaodManager.saveContext(context,false);
    	}
		
		return context ;
	}

	public static DownloadContext getContext(String fileName,
			String localFilePath, String remoteUid,
			String remoteFilePath, long size,String contextKey,int remoteDeviceId,boolean isLocalSure) {
		DownloadContext context = new DownloadContext();
		// Every new context starts as STARTED, with its start time taken now; createContext may
		// then change the status.
		context.downloadStatus = DownloadStatus.STARTED;
		context.contextKey = contextKey ;
		context.remoteUid = remoteUid ;
		context.remoteFilePath = remoteFilePath ;
		context.fileName = fileName ;
		context.localFilePath = localFilePath ;
		context.size = size ;
		context.remoteDeviceId = remoteDeviceId ;
		context.starttime = System.currentTimeMillis();
		context.contextParams.put(BLOCK_SIZE, blockSize+"");
		context.isLocalSure = isLocalSure;
		return context;
	}

	public FileDownloader getDownloader(DownloadContext context) {
		FileDownloader downloader = null ;		
		boolean downloadFromOlderVersion = downlaodManager.isDownloadFromOlderVersion(context);
		SBDevice contact = LocalPeerManager.getInstance().getDeviceAfterLanCheck(context.remoteUid, context.remoteDeviceId);
		SBDevice myContact = sbPeer.getPeerDevice();
		// Order of precedence: forced local, then the older-version flag, then a LAN-reachable
		// peer, then this device public and not relayed, then the remote public and not relayed,
		// and otherwise multipart over the internet. The NAT downloaders are tagged LAN so that
		// they track progress as a byte count.
		if(context.isLocalSure()) {
			context = updateContext(context,LAN);
			downloader = new LanDownloader(context, sbPeer, downlaodManager);
		}
		else if(downloadFromOlderVersion) {
			context = updateContext(context,INTERNET);
			downloader = new MultipartFileDownloader(context, sbPeer, downlaodManager);
		}
		else if(contact != null && contact.isLocalPeer()) {
			context = updateContext(context,LAN);
			downloader = new LanDownloader(context, sbPeer, downlaodManager);
		}
		else if(myContact.getNatCount() == 0 && !myContact.getPeerAddress().isRelayed()) {
			context = updateContext(context,LAN);
			downloader = new NatToPublicDownloader(context, sbPeer, downlaodManager);
		}else if(contact != null && contact.getNatCount() == 0 && !contact.getPeerAddress().isRelayed()) {
			context = updateContext(context,LAN);
			downloader = new PublicToNatDownloader(context, sbPeer, downlaodManager);
		}else {
			context = updateContext(context,INTERNET);
			downloader = new MultipartFileDownloader(context, sbPeer, downlaodManager);
		}
		
		return downloader ;
	}

	/**
	 * Converts the saved progress when the transfer type changes:
	 * LAN to INTERNET marks the parts covered by the downloaded bytes as done,
	 * INTERNET to LAN sets the downloaded bytes to the leading run of finished parts.
	 */
	private DownloadContext updateContext(DownloadContext context, String type) {
		// On first use only INTERNET needs the part table; LAN progress is kept in
		// downloadedBytes.
		if(context.type == null) {
			if(type.equals(INTERNET))
				context.partsStatus = new byte[(int) Math.ceil((double)context.size/blockSize)];
		}else if(context.type.equals(LAN) && type.equals(INTERNET)) {
			// Only whole blocks count. For example, size 200000 gives ceil(3.05) = 4 parts, and
			// 150000 downloaded bytes give 150000/65536 = 2 parts marked done.
			int downloadPartsCount = (int)(context.downloadedBytes/blockSize) ;
			context.partsStatus = new byte[(int) Math.ceil((double)context.size/blockSize)];
			for(int i = 0 ; i < downloadPartsCount ; i++)
				context.partsStatus[i] = 1;
		}else if(context.type.equals(INTERNET) && type.equals(LAN)) {
			int continuousPartsDownloaded = 0 ;
			// Only the unbroken run of finished parts from the start counts. For example,
			// [1,1,0,1] gives 2, so downloadedBytes becomes 131072.
			for(int i = 0 ; i < context.partsStatus.length;i++){
				if(context.partsStatus[i] == 0)
					break;
				continuousPartsDownloaded++;
			}
			context.downloadedBytes = (long)continuousPartsDownloaded*blockSize ;
		}
		context.type = type;
		return context;
	}


}
