/*
 * A long-running background service that keeps the client connected and the contact list current.
 * onStartCommand queues a message to a background thread. There, handleMessage does one-time
 * setup, fetches contacts, starts JmDNS registration, and then loops every 60 seconds until
 * destroyed. Each pass reconnects when offline, saves circles when connected, or checks for a
 * changed local IP on Wi-Fi. Foreground and background changes start and stop a 15-second
 * discovery refresh timer. A server connection triggers a re-fetch and re-sync.
 * getUndiscoveredContactsNumber fills cache from the phone's contacts, and processResult uses it
 * to overwrite server names and photo ids.
 */
package com.norvatec.fileshare.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.provider.ContactsContract;
import android.util.Log;
import android.widget.Toast;

import com.sb.platform.common.IPlatformConnected;
import com.sb.platform.core.SBContactInfo;
import com.sb.platform.core.SBDevice;
import com.sb.platform.core.p2p.SBPeer;
import com.sb.platform.core.util.Console;
import com.sb.platform.core.util.InternetCheck;
import com.sb.platform.notification.SBNotification;
import com.sb.platform.platforminterface.SBPlatformImpl;
import com.norvatec.fileshare.db.OnlineUsersData;
import com.norvatec.fileshare.utils.NetworkUtil;
import com.norvatec.fileshare.utils.PlatformUtil;
import com.norvatec.fileshare.utils.PreferenceUtil;
import com.norvatec.foreground.Foreground;

import io.netty.util.internal.ConcurrentSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class SBFileService extends Service implements Foreground.Listener, IPlatformConnected{	
	private ServiceHandler mServiceHandler;
    private Looper mServiceLooper;
    /**
     * Set in the constructor and returned by getService.
     */
    private static SBFileService service;
    /**
     * Created in onCreate and shared by checkIfJMDNSregisterRequired and platformConnected.
     * Whichever runs first only clears it; later calls may re-register.
     */
    private AtomicBoolean isFirstTime;
    /**
     * volatile so the loop on the handler thread sees the write made in onDestroy.
     */
    private volatile boolean destroyed;
    /**
     * Maps a phone number to {name, photo id as text}. Both methods that touch it are synchronized
     * on the service, so rebuilding and reading never interleave.
     */
    private Map<String, String[]> cache = new HashMap<String, String[]>(); 
    /**
     * The whole number must consist of digits, "+", parentheses, "#", ".", whitespace, "/" and the
     * characters e, x, t and "-". For example, "12 (34) 567-8 ext 9" matches, but a number with
     * other letters does not.
     */
    private String REGEX = "^[0-9+\\(\\)#\\.\\s\\/ext-]+$";
	private SBContactCallBack callback;
	private BGPingCallBack bgPingCallBack;	
	PowerManager mgr;
	SBWakeLock sbWakeLock;
	private JmdnsListRefreshTask refreshTask;
	private Timer timer;
	private static final int TIME_TO_PING=60;
	private Set<SBNotification> pendingNotification = new ConcurrentSet<SBNotification>();
	
	/**
	 * Listeners are registered before onCreate runs, so callbacks can arrive while sbWakeLock and
	 * callback are still null.
	 */
	public SBFileService() {
		service = SBFileService.this;
		PlatformUtil.registerPlatformConnectedListener(this);
		Foreground.get().addListener(this);
	}
		
	/**
	 * After the first call, this compares the current local IP with the one the peer registered
	 * with. It resets and restarts discovery registration only when they differ; an empty or null
	 * IP skips the check.
	 */
	private void  checkIfJMDNSregisterRequired(){
		if(isFirstTime.get()){
			isFirstTime.set(false);
		}else{
			String newLocalIp = NetworkUtil.getLocalIp();	
			if(newLocalIp != null && !newLocalIp.isEmpty()){
				SBPeer peer = SBPlatformImpl.getInstance().getSBPeer();
				if(peer != null && !peer.getLocalIp().equals(newLocalIp)){
					Console.log("Different Ip..Reregistering JMDNS");
					NetworkUtil.resetLocalIpWithWifi();
					startJMDNSDiscovery();
				}			
			}
		}
	}
	
	private void checkIfDisconnected() {
		Log.d("Online","Online Acquired Lock: " + PlatformUtil.isConnected());
		if(!PlatformUtil.isConnected() && NetworkUtil.haveNetworkConnection()){
			Log.d("Online","Online Connecting: " + PlatformUtil.isConnected());
			// The partial wake lock is held only while connectToServer runs, and the finally block
			// releases it even if the call throws.
			PowerManager.WakeLock wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SBLock");
			wakeLock.acquire();
			try {
				PlatformUtil.connectToServer();
			} finally {
				wakeLock.release();
			}		
		}		
	}	
	
	@Override
	public void onCreate() {
		// Posting to the main looper forces AsyncTask to be loaded and initialized on the main
		// thread.
		Handler h = new Handler(Looper.getMainLooper());
		h.post(new Runnable() {
		  public void run() {
		    try {
				Console.log("ContactFolder-- loading asynctask class");
				Class.forName("android.os.AsyncTask");	
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		  }
		});
		Console.log("ContactFolder-- loaded asynctask class");
		mgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
		sbWakeLock = PlatformUtil.getSBWakeLock();
		// Both callbacks release the same wake lock that is acquired before each contacts fetch or
		// ping.
		callback =  new SBContactCallBack(sbWakeLock, this,pendingNotification);
		bgPingCallBack = new BGPingCallBack(sbWakeLock);
		Console.log("Online service started");
		isFirstTime = new AtomicBoolean(true);
		HandlerThread thread = new HandlerThread("ServiceStartArguments",Process.THREAD_PRIORITY_FOREGROUND);
	    thread.start();	    
	    mServiceLooper = thread.getLooper();
	    mServiceHandler = new ServiceHandler(mServiceLooper);
	}
	
	 @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	// handleMessage only returns after destroyed is set, so any later start messages wait in
    	// the queue behind the first.
    	Message msg = mServiceHandler.obtainMessage();
        msg.arg1 = startId;
        mServiceHandler.sendMessage(msg);
		return START_STICKY;
    }
    private final class ServiceHandler extends Handler {
      public ServiceHandler(Looper looper) {
        super(looper);
      }

      @Override
      public void handleMessage(Message msg) {      
    	  NetworkUtil.haveNetworkConnection();
    	  PlatformUtil.registerListeners();
    	  PlatformUtil.initializeSBPeer();
    	  PlatformUtil.getOnlineContactsNew(getUndiscoveredContactsNumber(), callback, true);
    	  startJMDNSDiscovery();
    	  // Both branches wait 60 seconds; onDestroy can cut the wait short.
    	  while (!destroyed) {
    			checkIfDisconnected();
    			if (InternetCheck.isAvailable() && PlatformUtil.isConnected()) {
    				PlatformUtil.saveCircles();
    				dowait(60*1000);
    			}
    			else {
					Console.log("Sleeeping");
    				if(InternetCheck.isWifiAvailable()){
    					checkIfJMDNSregisterRequired();
    				}
    				dowait(60*1000);
    			}
    		}
    	}    	
      /**
       * Waits on the handler's monitor, the one onDestroy notifies. Any exception, including an
       * interrupt, just ends the wait early.
       */
      private void dowait(long duration) {
  			synchronized (this) {
  				try {
  					this.wait(duration);
  				} catch (Exception ex) {}
  			}
  		}
    }
    
    /**
     * Returns "phn:<number>:<name>" entries for local contacts the server should learn about. The
     * cache is rebuilt first from discovered contacts and then from the phone book. A number of
     * 12345678 saved locally as "Ann", but discovered under "Anne", yields "phn:12345678:Ann".
     */
    private synchronized String[] getUndiscoveredContactsNumber(){
    	ArrayList<String> list=new ArrayList<String>();
    	OnlineUsersData oluserdata = new OnlineUsersData(SBFileService.this);
		HashMap<String, SBContactInfo> dc= oluserdata.getDiscoveredContactsByFullNumber();
		SBContactInfo contact;
		cache.clear();
		for (String fullNumber : dc.keySet()) {
			contact = dc.get(fullNumber);
			cache.put(contact.getPhoneNumber(), new String[]{contact.getName(), String.valueOf(contact.getPhotoId())});
		}
		Cursor cntctsCur = getContactsInCursor();
		String selfPhoneNo = PreferenceUtil.getInstance().getPhoneNumber();
		
		try {
		while(cntctsCur.moveToNext()){
			String name="";
			String fullPhoneNumber= "";			
			
			fullPhoneNumber = cntctsCur.getString(cntctsCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
			
			// Numbers shorter than six characters are skipped entirely.
			if (fullPhoneNumber.length() < 6)
				continue;
			name = cntctsCur.getString(cntctsCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
			int photoId = cntctsCur.getInt(cntctsCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_ID));
			// discovered contacts are sent again only when their local name differs
			if(selfPhoneNo != null && !dc.containsKey(fullPhoneNumber) && !selfPhoneNo.contains(fullPhoneNumber)){
				if(fullPhoneNumber.matches(REGEX)){
					list.add("phn:"+fullPhoneNumber+":"+name);		
					cache.put(fullPhoneNumber, new String[]{name, String.valueOf(photoId)});
				}
			}else if(dc.containsKey(fullPhoneNumber) && name != null && dc.get(fullPhoneNumber).getName() != null && !dc.get(fullPhoneNumber).getName().equals(name) ){
				list.add("phn:"+fullPhoneNumber+":"+name);
				cache.put(fullPhoneNumber, new String[]{name, String.valueOf(photoId)});
			}
		}
		
		} finally {
		if(cntctsCur != null){
			cntctsCur.close();
		}
		}
		
		return list.toArray(new String[0]);
    }
    private Cursor getContactsInCursor(){
    	Cursor cntcts = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
		return cntcts;
    }
    @Override
     public IBinder onBind(Intent intent) 
    {
       return null;
    }
  
    @Override
    public void onDestroy() {
    	Toast.makeText(this, "service done", Toast.LENGTH_SHORT).show();
    	// destroyed is set before the notify, so the woken loop sees it and exits.
    	destroyed = true;
    	stopListingJmdns();
    	if (mServiceHandler != null) {
    		// notifyAll requires holding the handler's monitor, which is the same one dowait waits
    		// on.
    		synchronized (mServiceHandler) {
    			mServiceHandler.notifyAll();
    		}
    	}
    	if (mServiceLooper != null) {
    		mServiceLooper.quit();
    	}
        super.onDestroy();
    }
	
    public static SBFileService getService(){
    	return service;
    }
    	
	@Override
	public void onBecameForeground() {
			// These fields are null until onCreate has run.
			if (sbWakeLock != null && callback != null) {
				sbWakeLock.acquire();
				Console.log("foreground hit for online ");
				PlatformUtil.getOnlineContactsNew(getUndiscoveredContactsNumber(), callback,false);
			}
			PlatformUtil.resetWifiDirectDiscovery();
			startListingJmdns();
	}
	
	@Override
	public void onBecameBackground() {
		stopListingJmdns();
		PlatformUtil.stopDiscovery();
	}

	/**
	 * Drops contacts whose peer id is on the block list. For each contact kept, it looks up the
	 * full number, or the phone number when the full number is null, in cache. On a hit, it
	 * overwrites the contact name, photo id and every device name with the local values. If
	 * parsing the photo id throws, the name is already set and the contact is still returned.
	 */
	public synchronized ArrayList<SBContactInfo> processResult(SBContactInfo[] result) {
		HashSet<String> set = PreferenceUtil.getInstance().getBlockListClient();
		if(set == null){
			set = new HashSet<String>();
		}
		ArrayList<SBContactInfo> list = new ArrayList<SBContactInfo>();
		for(SBContactInfo contact : result){
			if(!set.contains(contact.getPeerId())){
				list.add(contact);
				String number = contact.getFullNumber();
				if(number == null){
					number = contact.getPhoneNumber();
				}
				if (number != null && cache.containsKey(number)) {
					try {
						String[] value = cache.get(number);
						contact.setName(value[0]);
						contact.setPhotoId(Integer.parseInt(value[1]));
						if (contact.getSbdevices() != null) {
							for (SBDevice device : contact.getSbdevices().values())
								device.setName(value[0]);
						}
					} catch (Exception e) {
						Log.d("ERROR", e.toString());
					}
				}
			}
		}
		return list;
	}

	@Override
	public void platformConnected() {
		NetworkUtil.resetLocalIpWithWifi();
		if (InternetCheck.isAvailable() && PlatformUtil.isConnected()) {
			// Cached peer connections are flushed once the server connection is back.
			SBPlatformImpl.getInstance().getSBPeer().flushAllCachedPeerConnection();
			if (sbWakeLock != null && callback != null) {
				sbWakeLock.acquire();
				Console.log("Connected with server..fetching contact again for online ");
				PlatformUtil.sendBackgroundPingMessage(bgPingCallBack);
				// Contacts are fetched here only if no fetch has succeeded yet.
				if(!PlatformUtil.isContactFetched.get()){
					PlatformUtil.getOnlineContactsNew(getUndiscoveredContactsNumber(), callback,false);
				}
				PlatformUtil.syncCircle();
				PlatformUtil.sendSmsInstall();
			}
		}
		// This uses the same first-time flag as checkIfJMDNSregisterRequired, so discovery
		// registration is skipped only on the very first connection event.
		if(isFirstTime.get()){
			isFirstTime.set(false);
		}else{
			startJMDNSDiscovery();
		}
	}

	@Override
	public void showConnectingIcon() {
		
	}
	
	/**
	 * Each call runs the reset and both registrations on a new thread, off the caller's thread.
	 */
	private void startJMDNSDiscovery() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				NetworkUtil.resetLocalIpWithWifi();
				PlatformUtil.startDiscoveryRegistration();
				PlatformUtil.startWiFiDirectRegistration();
			}
		}).start();
		
	}
	
	private void startListingJmdns(){
		refreshTask = new JmdnsListRefreshTask();
		timer = new Timer();
		// The first refresh runs at once, then every 15 seconds on the timer's own thread.
		timer.scheduleAtFixedRate(refreshTask, 0, 15*1000);
	}

	private void stopListingJmdns() {
		if (timer != null && refreshTask != null) {
			refreshTask.cancel();
			timer.cancel();
		}
	}
	
	class JmdnsListRefreshTask extends TimerTask {
		@Override
		public void run() {
			Console.log("Jmdns Task");
			if(InternetCheck.isWifiAvailable())
				PlatformUtil.resetDiscovery();
		}
	}
	
}
