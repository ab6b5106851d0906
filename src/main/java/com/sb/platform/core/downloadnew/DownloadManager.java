/*
 * Downloads files from remote peers. Each request becomes a saved download context, the factory
 * picks a downloader for it, and the downloader runs on a five-thread priority pool.
 * downloadRequests maps context keys (remote uid plus path hash) to active downloaders. An entry
 * is added when work starts and dropped when the run ends, when a context is saved with clearing,
 * or when it is removed. Saved state lives in the data source, and network events, peer-online
 * notices and a one-minute timer all lead back to recovery. init must run after construction to
 * start that recovery; shutDown stops active downloaders and the timer.
 */
package com.sb.platform.core.downloadnew;

import com.sb.platform.core.SBDevice;
import com.sb.platform.core.messages.BlockReplyMessage;
import com.sb.platform.core.messages.DeviceWakeupGCMRequestMessage;
import com.sb.platform.core.p2p.SBPeer;
import com.sb.platform.core.util.Console;
import com.sb.platform.core.util.DownloadDetail;
import com.sb.platform.core.util.ExecutorPool;
import com.sb.platform.core.util.InternetCheck;
import com.sb.platform.core.util.NetworkListner;
import com.sb.platform.core.util.RemoteContactListener;
import com.sb.platform.core.vicinage.LocalPeerManager;
import com.sb.platform.ui.listeners.PreferenceListener;
import com.sb.platform.ui.listeners.WakeLockListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import net.tomp2p.peers.PeerAddress;

public class DownloadManager implements NetworkListner,RemoteContactListener {
	private final int nthreads = 5 ;
	/**
	 * Fixed pool of nthreads workers. Submitted runnables carry the context's priority, which the
	 * executor uses to order queued work.
	 */
	private PriorityExecutorService  executor = Executors.newPriorityFixedThreadPool(nthreads);
	private SBPeer sbPeer ;
	private String downlaodlocation ;
	private DownloaderFactory downloaderFactory;
	private DataSource dataSource ;
	/**
	 * Concurrent map because pool workers, the timer thread and network callbacks all add and
	 * remove entries.
	 */
	private Map<String,FileDownloader> downloadRequests ;
	private Timer timer  ;


	public DownloadManager(SBPeer sbPeer,DataSource dataSource) {
		this.sbPeer = sbPeer ;
		this.downlaodlocation = ((PreferenceListener)SBPeer.getListener(SBPeer.ListenerType.PREFERENCE_LISTENER)).getDownloadLocation() ;
		  this.downloaderFactory = new DownloaderFactory(sbPeer,this);
		  this.dataSource = dataSource ;
		  this.downloadRequests = new ConcurrentHashMap<String, FileDownloader>();
	}	
	
	public void init() {
		// Subscribing before the first recovery pass means a network event that arrives during
		// startup triggers another pass.
		InternetCheck.subscribe(this);
		recoverDownloads();				
		scheduleManagerThread();
	}

	/**
	 * First run is 60 s after init and then every 60 s. Unlike the other recovery paths, it starts
	 * downloaders through their own schedule() rather than the priority pool.
	 */
	private void scheduleManagerThread() {		
		this.timer = new Timer();
		this.timer.schedule(new TimerTask() {			
			@Override
			public void run() {
				ArrayList<DownloadContext> contexts = dataSource.getIncompleteContexts();
				for(DownloadContext context:contexts) {
					// A USER_OFFLINE context is skipped: it restarts when its device comes online.
					if(context.downloadStatus.equals(DownloadStatus.USER_OFFLINE))
						continue;
					if(shouldRecover(context)) {
						FileDownloader downloader = downloaderFactory.getDownloader(context);
						if(downloader != null) {
							// Registers the downloader before scheduling so that later
							// shouldRecover checks see it as active and do not start it twice.
							downloadRequests.put(getFileKey(context.remoteUid, context.remoteFilePath), downloader);
							downloader.schedule();
						}
					}
				}
			}
		}, 60*1000,60*1000);
	}	

	private void dowait() {
		while(!sbPeer.isConnected()) {
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}		
	}

	public void downlaod(final String fileName, final String remoteUid,final String remoteFilePath, final long size,int remoteDeviceId,boolean isLocalSure) {				
		// fileName comes from the caller and can hold separators or "..", so the joined path is
		// checked before anything is saved.
		String localFilePath = downlaodlocation+File.separator+fileName;
		if(!isInsideDownloadLocation(localFilePath)) {
			Console.log(DownloadManager.this, "Download target outside download location: " + fileName);
			return;
		}
		// intern() returns one shared String per key value, so concurrent calls for the same
		// remote file lock the same monitor and only one creates the context.
		String contextKey = getFileKey(remoteUid, remoteFilePath).intern();
		synchronized (contextKey) {
			if(!downloadRequests.containsKey(contextKey)) {
				DownloadContext context = dataSource.getSavedContext(contextKey);
				// A saved context for this key is resumed through the recovery rules instead of
				// being created again.
				if(context != null)
					recoverDownloads(context);
				else {	
					DownloadContext newContext = downloaderFactory.createContext(fileName,localFilePath,remoteUid,remoteFilePath,size,contextKey,remoteDeviceId,isLocalSure);
					// createContext has already marked a zero-size context COMPLETED and saved it,
					// so there is nothing to transfer.
					if(newContext.size != 0) {
						final FileDownloader downloader = downloaderFactory.getDownloader(newContext);
						// An offline context was saved and registered for an online notice by
						// createContext; notifiy restarts it later.
						if(!newContext.downloadStatus.equals(DownloadStatus.USER_OFFLINE)) {
							downloadRequests.put(contextKey,downloader);
							executor.submit(new Runnable() {						
								@Override
								public void run() {
									try{
										downloader.startDownload();
									}catch(Exception e) {
										Console.log(DownloadManager.this, e.toString());
									}finally {
										// Removing the entry when the run ends, whether it
										// succeeded or threw, lets shouldRecover pick the context
										// up again on a later pass.
										if(downloadRequests.containsKey(downloader.getDownloadContext().contextKey))
											downloadRequests.remove(downloader.getDownloadContext().contextKey);
									}							
								} 
							},downloader.getDownloadContext().getPriority());
						}
					}
				}
			}	
		}		
	}	
	
	/**
	 * Both paths are made canonical, so ".." segments and symbolic links are resolved before
	 * comparing. The base counts only as a strict ancestor: for fileName "../x" the target's
	 * parent is the base's parent, and the result is false. A path equal to the base is also
	 * rejected. An IOException during resolution is treated as outside.
	 */
	private boolean isInsideDownloadLocation(String localFilePath) {
		try {
			File base = new File(downlaodlocation+File.separator).getCanonicalFile();
			File target = new File(localFilePath).getCanonicalFile();
			for(File parent = target.getParentFile(); parent != null; parent = parent.getParentFile()) {
				if(parent.equals(base))
					return true;
			}
			return false;
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Restarts every saved context for one remote device; shouldRecover decides which of them
	 * actually run.
	 */
	public void recoverDownloads(String remoteUid,int remoteDeviceId) {		
		ArrayList<DownloadContext> contexts = dataSource.getSavedContexts();
		for(DownloadContext context : contexts) {			
			if(context.remoteUid.equals(remoteUid) && context.remoteDeviceId == remoteDeviceId) {
				recoverDownloads(context);
			}
		}
	}
	
	/**
	 * Reads saved state only, so a context counts as pending only if its stored status is RUNNING.
	 */
	public boolean isPendingDownloadForDevice(String remoteUid,int remoteDeviceId) {
		ArrayList<DownloadContext> contexts = dataSource.getSavedContexts();
		for(DownloadContext context : contexts) {			
			if(context.remoteUid.equals(remoteUid)
					&& context.remoteDeviceId == remoteDeviceId
					&& context.downloadStatus.equals(DownloadStatus.RUNNING)) {
				return true;
			}
		}
		
		return false;
	}
	
	private void recoverDownloads() {		
		ArrayList<DownloadContext> contexts = dataSource.getSavedContexts();
		for(final DownloadContext context : contexts) {			
			recoverDownloads(context);
		}
	}
	
	/**
	 * True only for a context that has a key, has no active downloader, and whose status is none
	 * of the six terminal or user-held states listed.
	 */
	private boolean shouldRecover(DownloadContext context) {
		return context != null && context.contextKey != null && !downloadRequests.containsKey(context.contextKey) && !context.downloadStatus.equals(DownloadStatus.PAUSED) 
				&& !context.downloadStatus.equals(DownloadStatus.DONT_HAVE_FILE) && !context.downloadStatus.equals(DownloadStatus.COMPLETED)
				&& !context.downloadStatus.equals(DownloadStatus.CANCELLED) && !context.downloadStatus.equals(DownloadStatus.STOPED)
				&& !context.downloadStatus.equals(DownloadStatus.RETRY_LIMIT_EXCEEDED);
	}
	
	public void recoverDownloads(final DownloadContext context) {
		if(context != null && context.contextKey != null) {
			// Locks on the context's key string, the same value that downlaod locks on, so
			// recovery and new requests for one file do not overlap.
			synchronized (context.contextKey) {
				if(shouldRecover(context)) {
					// Status is set before the factory call, so the downloader is built around a
					// context that already reads STARTED.
					context.downloadStatus = DownloadStatus.STARTED;
					final FileDownloader downloader = downloaderFactory.getDownloader(context);
					if(downloader != null) {
						downloadRequests.put(context.contextKey, downloader);
						executor.submit(new Runnable() {						
							@Override
							public void run() {
								try{
									downloader.startDownload();
								}catch(Exception e) {
									Console.log(DownloadManager.this, e.toString());
								}finally {
									if(downloadRequests.containsKey(downloader.getDownloadContext().contextKey))
										downloadRequests.remove(downloader.getDownloadContext().contextKey);
								}							
							} 
						},downloader.getDownloadContext().getPriority());
					}
				}
			}
		}
	}
		
	public boolean startDownlaod(String remoteUid,String remoteFilePath) {
		
		return true;
	}
	
	public boolean pauseDownload(final String remoteUid,final String remoteFilePath) {
		String contextKey = getFileKey(remoteUid, remoteFilePath);
		synchronized (contextKey) {
			if(downloadRequests.containsKey(contextKey)) {
				FileDownloader downloader = downloadRequests.get(contextKey);
				if(downloader != null) {
					downloader.pauseDownload();
					return true;
				}
			}
			return false;
		} 
	}	
	
	/**
	 * Returns false only for a null key; otherwise true, whether or not anything was resumed.
	 */
	private boolean resumseDownload(final String contextKey) {
		if(contextKey == null) return false;
		
		synchronized (contextKey) {					
			final FileDownloader downloader = downloadRequests.get(contextKey);
			// Path 1: an active downloader that is PAUSED is resumed on the pool. Path 2:
			// otherwise a saved PAUSED context is marked RESUMED, which shouldRecover does not
			// exclude, and restarted.
			if(downloader != null && downloader.context.downloadStatus.equals(DownloadStatus.PAUSED)) {
				executor.submit(new Runnable() {
					@Override
					public void run() {
						downloader.resumeDownload();	
					}
				}, downloader.getDownloadContext().getPriority());					
			}else {
				DownloadContext context = dataSource.getSavedContext(contextKey);
				if(context != null && context.downloadStatus.equals(DownloadStatus.PAUSED)) {
					context.downloadStatus = DownloadStatus.RESUMED;
					recoverDownloads(context);
				}
			}		
		}
		
		return true;
	}
	
	public boolean resumseDownload(final String remoteUid,final String remoteFilePath) {				
		return resumseDownload(getFileKey(remoteUid, remoteFilePath));
	}

	
	
	public boolean cancelDownload(String remoteUid,String remoteFilePath) {
		String contextKey = getFileKey(remoteUid, remoteFilePath);
		synchronized (contextKey) {
			FileDownloader downloader = downloadRequests.get(getFileKey(remoteUid,remoteFilePath));
			// An active download is stopped through its downloader. With no active one, the result
			// is whether the saved state was removed.
			if(downloader != null) {
				downloader.stopDownload();
				return true;
			}else {
				return dataSource.removeState(getFileKey(remoteUid,remoteFilePath));
			}
		}
	}
	
	public SBPeer getSbPeer() {
		return sbPeer ;
	}
	
	
	/**
	 * With doClear the context is also dropped from the active map. Any exception while saving is
	 * swallowed and reported as false.
	 */
	public boolean saveContext(DownloadContext context,boolean doClear) {
		boolean saved = false ;
		if(context != null && context.contextKey != null)
			synchronized (context.contextKey) {
				try{
					dataSource.saveDownloadState(context.contextKey, context);
					if(doClear)
						downloadRequests.remove(context.contextKey);
					saved = true ;
				}catch(Exception e) {}
			}
		return saved;
	}
	
	public ArrayList<DownloadDetail> removeAllCompletedDownloads(){
		ArrayList<DownloadDetail> completedDownloads = new ArrayList<DownloadDetail>();
		ArrayList<DownloadContext> contexts = dataSource.getSavedContexts();
		ArrayList<DownloadContext> completedContexts = new ArrayList<DownloadContext>();
		for(DownloadContext ctx:contexts) { 
			// Each completed context is removed from storage and from the active map, but it is
			// still kept in the list used to build the returned details.
			if(ctx != null && ctx.downloadStatus.equals(DownloadStatus.COMPLETED)) {
				completedContexts.add(ctx);
				removeContext(ctx);
			}
		}
		completedDownloads.addAll(getDownloadDetails(completedContexts));
		return completedDownloads;
	}
	

	public ArrayList<DownloadDetail> getAllDownloadedFileStatus() {
		return getDownloadDetails(dataSource.getSavedContexts());
	}
	
	public ArrayList<DownloadDetail> getFinishedDownloadedFileStatus() {
		return getDownloadDetails(dataSource.getFinishedContexts());
	}

	public ArrayList<DownloadDetail> getRunningDownloadedFileStatus() {
		return getDownloadDetails(dataSource.getIncompleteContexts());
	}
	
	
	private ArrayList<DownloadDetail> getDownloadDetails(ArrayList<DownloadContext> contexts){
		ArrayList<DownloadDetail> details = new ArrayList<DownloadDetail>();
		for(DownloadContext ctx:contexts) { 
			if(ctx != null ) {
				try{				
					// Cancelled contexts are left out. An active downloader supplies live progress
					// and the LAN flag; otherwise the stored percentage is used and isLan stays
					// false.
					if(!ctx.downloadStatus.equals(DownloadStatus.CANCELLED)) {
						DownloadDetail dwnlDetail = null ; 
						FileDownloader downloader = downloadRequests.get(getFileKey(ctx.remoteUid, ctx.remoteFilePath));
						boolean isLan = false;
						if(downloader != null) {
							if(downloader instanceof LanDownloader)
								isLan = true ;
							dwnlDetail = new DownloadDetail(ctx.remoteUid,ctx.remoteDeviceId,
									ctx.remoteFilePath,ctx.fileName,downloader.getDownloadedStatus()+"",ctx.size+"",ctx.downloadStatus,ctx.starttime,ctx.contextKey,isLan);
						}else {
							String pd = ctx.getPercentageCompleted()+"";
							dwnlDetail = new DownloadDetail(ctx.remoteUid,ctx.remoteDeviceId,
									ctx.remoteFilePath,ctx.fileName,pd,ctx.size+"",ctx.downloadStatus,ctx.starttime,ctx.contextKey,isLan);
						}
						details.add(dwnlDetail);
					}					
				}catch(Exception e){}
			}
		}
		// Order comes from DownloadDetail's natural ordering.
		Collections.sort(details);		
		return details;
	}
	
	private String formatSpeed(float bytes) {
		if(bytes > 1024 && bytes < 1024*1024)
			return bytes/1024.0+" kb/s";
		else if (bytes > 1024*1024 && bytes < 1024*1024*1024)
			return (bytes/1024.0F/1024.0)+" mb/s";
		
		return bytes+" b/s";
	}


	public void savePartition(String remoteUid, String remoteFilePath,
			BlockReplyMessage blockReplyMessage) {
		// Hands an incoming block reply to the active downloader for that file; if no download is
		// active, the block is ignored.
		MultipartFileDownloader downloader = (MultipartFileDownloader) downloadRequests.get(getFileKey(remoteUid, remoteFilePath));
		if(downloader != null)
			downloader.savePartition(blockReplyMessage);		
	}

	public boolean removeContext(DownloadContext context) {
		String key = getFileKey(context.remoteUid,context.remoteFilePath); 
		downloadRequests.remove(key);
		return dataSource.removeState(key);		
	}
	
	public boolean removeContext(String remoteUid, String remoteFilePath) {
		return dataSource.removeState(getFileKey(remoteUid, remoteFilePath));			
	}

	public static String getFileKey(String remoteUid,String remoteFilePath) {
		// The key is the uid followed by the absolute path hash. For example, uid "u1" and
		// hashCode -42 give "u142".
		return remoteUid+Math.abs(remoteFilePath.hashCode());
	}

	@Override
	public void networkFound() {
		recoverDownloads();		
	}

	@Override
	public void networkLost() {
		// Each active downloader handles the disconnect itself; the map is left unchanged.
		for(FileDownloader downloader:downloadRequests.values()) {
			downloader.onDisconnected();
		}
	}

	@Override
	public void networkChanged() {
		Collection<FileDownloader> downloaders = downloadRequests.values();
		for(FileDownloader downloader : downloaders) {
			downloader.onNetworkChange();
		}
		// After each downloader has reacted to the change, saved contexts that are not active are
		// restarted.
		recoverDownloads();
	}

	@Override
	public void notifiy(final SBDevice remoteContact) {
		// The work runs on the general executor so the notifying thread is not blocked by storage
		// reads. The subscription is one-shot: it is dropped after the device's downloads are
		// restarted.
		ExecutorPool.getGeneralExecutorService().submit(new Runnable() {
			@Override
			public void run() {
				recoverDownloads(remoteContact.getPeerId(), remoteContact.getDeviceId());	
				LocalPeerManager.getInstance().unsubscribe(remoteContact.getPeerId(), remoteContact.getDeviceId(), DownloadManager.this);
			}
		});
	}

	public void registerToCheckOnline(String remoteContactUid,int remoteDeviceId) {
		boolean isNewSubscription = LocalPeerManager.getInstance().subsribe(remoteContactUid, remoteDeviceId, this);		
		// The wake-up request goes out only when the subscription is new, so repeated offline
		// requests for one device send it once.
		if(isNewSubscription) {
			PeerAddress originalPeerAddress = LocalPeerManager.getInstance().getOriginalPeerAddress(remoteContactUid,remoteDeviceId);
			if(originalPeerAddress != null) {
				sbPeer.sendMessageToServer(new DeviceWakeupGCMRequestMessage(originalPeerAddress,false,remoteDeviceId,remoteContactUid), false, null);
			}
		}
	}

	public boolean isDownloadFromOlderVersion(DownloadContext context) {
		// True only when the "trymultipart" parameter equals "true". The factory then chooses the
		// multipart downloader ahead of the LAN and NAT checks.
		String tryMultiPart = context.contextParams.get("trymultipart");
		if(tryMultiPart != null && tryMultiPart.equals("true"))
			return true;
		return false;
	}
	
	public void aqureLocks() {
		WakeLockListener wakeLockeListener = (WakeLockListener) SBPeer.getListener(SBPeer.ListenerType.WAKE_LOCK_LISTENER);
		if(wakeLockeListener != null)
			wakeLockeListener.acquire();
	}
	
	public void releaseLocks() {
		WakeLockListener wakeLockeListener = (WakeLockListener) SBPeer.getListener(SBPeer.ListenerType.WAKE_LOCK_LISTENER);
		if(wakeLockeListener != null)
			wakeLockeListener.release();
	}
	
	public DownloadDetail getDownloadDetails(String contextKey) {
		DownloadContext context = dataSource.getSavedContext(contextKey);
		ArrayList<DownloadContext> contexts = new ArrayList<DownloadContext>();
		contexts.add(context);
		ArrayList<DownloadDetail> downloadDetails = getDownloadDetails(contexts);
		// A missing saved context is skipped by getDownloadDetails, so the result is null; a
		// cancelled one also gives null.
		return downloadDetails.size() > 0 ? downloadDetails.get(0) : null;
	}


	public ArrayList<String> getIncompleteContextKeys() {
		ArrayList<DownloadContext> incompleteContexts = dataSource.getIncompleteContexts();
		ArrayList<String> result = new ArrayList<String>();
		for(DownloadContext context:incompleteContexts) {
			result.add(context.contextKey);
		}
		return result;		
	}

	public ArrayList<String> getAllContextKeys() {
		ArrayList<DownloadContext> finishedContexts = dataSource.getSavedContexts();
		ArrayList<String> result = new ArrayList<String>();
		for(DownloadContext context:finishedContexts) {
			result.add(context.contextKey);
		}
		return result;
	}

	public ArrayList<String> getFinishedContexts() {
		ArrayList<DownloadContext> finishedContexts = dataSource.getFinishedContexts();
		ArrayList<String> result = new ArrayList<String>();
		for(DownloadContext context:finishedContexts) {
			result.add(context.contextKey);
		}
		return result;
	}

	public void shutDown() {		
		// Downloaders are shut down but left in the map.
		for(String contextKey:downloadRequests.keySet()) {			
			FileDownloader fileDownloader = downloadRequests.get(contextKey);
			fileDownloader.shutDown();			
		}
		if(timer != null) {
			timer.cancel();
			timer = null;
		}
	}	
}
