/*
 * Keeps one process-wide instance that owns a single SBPeer connection, a download manager with
 * its persisted data source, and a configuration. Callers first create the peer with a uid and
 * device id, or connect it through initialize, and then send server or peer messages through it.
 * Each download call goes to the DownloadManager when one is running; otherwise it reads and
 * writes the DataSource directly, so download state can be recorded and shown before the manager
 * exists. Listener registration mostly forwards to static SBPeer registries. The hotspot methods
 * exchange one serialized string over a raw socket on a background executor.
 */
package com.sb.platform.platforminterface;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.sb.platform.core.SBContactInfo;
import com.sb.platform.core.SBDevice;
import com.sb.platform.core.ShareCircle;
import com.sb.platform.core.configuration.Configuration;
import com.sb.platform.core.downloadnew.DataSource;
import com.sb.platform.core.downloadnew.DownloadManager;
import com.sb.platform.core.downloadnew.DownloadStatus;
import com.sb.platform.core.downloadnew.FileDataSource;
import com.sb.platform.core.messages.BGPingMessage;
import com.sb.platform.core.messages.BlockContactRequestMessage;
import com.sb.platform.core.messages.CircleSyncRequestMessage;
import com.sb.platform.core.messages.ContactRequestMessage;
import com.sb.platform.core.messages.DeviceIdMessage;
import com.sb.platform.core.messages.FolderRequestMessage;
import com.sb.platform.core.messages.GCMDeviceRegisterMessage;
import com.sb.platform.core.messages.LanNotificationMessage;
import com.sb.platform.core.messages.PreviewImageRequestMessage;
import com.sb.platform.core.messages.RegisterCodeConfirmMessage;
import com.sb.platform.core.messages.RegisterMessage;
import com.sb.platform.core.messages.SBContactRequestMessage;
import com.sb.platform.core.messages.SaveCircleRequestMessage;
import com.sb.platform.core.messages.SendSmsInstallRequestMessage;
import com.sb.platform.core.p2p.SBPeer;
import com.sb.platform.core.upload.LanUploader;
import com.sb.platform.core.util.CircleToDeviceMap;
import com.sb.platform.core.util.Console;
import com.sb.platform.core.util.DownloadDetail;
import com.sb.platform.core.util.ExecutorPool;
import com.sb.platform.core.util.FilePreviewRequestData;
import com.sb.platform.core.util.InternetCheck;
import com.sb.platform.ui.listeners.DbListener;
import com.sb.platform.ui.listeners.DesktopGcmListner;
import com.sb.platform.ui.listeners.FolderListener;
import com.sb.platform.ui.listeners.LanNotificationListner;
import com.sb.platform.ui.listeners.NotificationEventListener;
import com.sb.platform.ui.listeners.PreferenceListener;
import com.sb.platform.ui.listeners.PreviewImgListener;
import com.sb.platform.ui.listeners.SendFileDataListner;
import com.sb.platform.ui.listeners.WakeLockListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.lang.reflect.Type;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class SBPlatformImpl implements SBPlatform {

	/**
	 * Set lazily by getInstance and replaced on every getTestInstance call.
	 */
	private static SBPlatformImpl instance;
	private SBPeer sbpeer;

	/**
	 * Built only by startdownloader, and only after the peer exists and a database location is
	 * known; while it is null, download calls fall back to dataSource.
	 */
	private DownloadManager downlaodManager;
	/**
	 * Created from the first non-null path that reaches downloadFile, getAllDownloadedFileStatus
	 * or startdownloader; later paths are ignored once it exists.
	 */
	private DataSource dataSource;
	private Configuration configuration;

	/**
	 * Synchronized on the class, so concurrent first calls still build only one instance.
	 */
	public synchronized static SBPlatformImpl getInstance() {
		if (instance == null) {
			instance = new SBPlatformImpl();
		}
		return instance;
	}

	/**
	 * Replaces the shared instance unconditionally, so references obtained earlier keep pointing
	 * at the old object, and each construction adds another shutdown hook.
	 */
	public synchronized static SBPlatformImpl getTestInstance() {
		instance = new SBPlatformImpl();
		return instance;
	}

	private SBPlatformImpl() {
		// Each constructed instance registers its own hook, which tears down peer, downloader and
		// uploader when the JVM exits.
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				shutdownAndSetNull();
			}
		});
		configuration = new Configuration();
	}

	/**
	 * Stops the peer but keeps the reference; an InterruptedException is only printed, so callers
	 * see a normal return.
	 */
	public synchronized void shutdown() {
		try {
			if (sbpeer != null) {
				sbpeer.shutdown();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public synchronized void shutdownAndSetNull() {
		shutdown();
		// Clearing the reference lets the next initializeSBPeer build a fresh peer instead of only
		// updating the device id.
		sbpeer = null;
		if (downlaodManager != null) {
			downlaodManager.shutDown();
		}
		// The uploader singleton is shut down even when no peer was ever created.
		LanUploader.get().shutDown();
	}

	/**
	 * Device id -1 is the value initializeSBPeer treats as not yet assigned; this method returns
	 * true even if peer creation failed and was only printed.
	 */
	public boolean initializeForRegister(String uid) {
		initializeSBPeer(uid, -1);
		return true;
	}

	/**
	 * Creates the peer at most once. Later calls can only fill in a missing device id: a first
	 * call with (uid, -1) for registration and a later one with (uid, 42) leaves the same peer
	 * with id 42, while a different uid on a later call is ignored.
	 */
	public synchronized void initializeSBPeer(String uid, int deviceId) {
		if (sbpeer == null) {
			try {
				sbpeer = new SBPeer(uid, deviceId);
				// The download manager needs the peer, so it is started here. An exception from it
				// is caught below and printed, leaving the peer created but without a manager.
				startdownloader();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if ((deviceId != -1) && (sbpeer.getDeviceId() == -1)) {
			sbpeer.setDeviceId(deviceId);
		}
	}

	/**
	 * Always replaces any existing peer with one bound to the given port and starts no downloader.
	 */
	public synchronized void initializeSBPeerTest(String uid, int deviceId, int port) {
		try {
			sbpeer = new SBPeer(uid, deviceId, port);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns NOT_CONNECTED when the internet check fails or any step throws. If peer construction
	 * failed, sbpeer is null and the connect call throws inside the try, which also ends in
	 * NOT_CONNECTED.
	 */
	public synchronized SBPeer.ConnectionState initialize(String uid, int deviceId) {
		Console.log("Online ...initializing");
		SBPeer.ConnectionState connected = SBPeer.ConnectionState.NOT_CONNECTED;
		try {
			Console.log("Online ...going to connect");
			initializeSBPeer(uid, deviceId);

			// The peer is still created while offline, so a later call can connect it without
			// rebuilding it.
			if (InternetCheck.isAvailable()) {
				connected = sbpeer.connect();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return connected;
	}

	public synchronized SBPeer.ConnectionState initializeForTest(String uid, int deviceId, String relay, int port) {
		Console.log("Online ...initializing");
		SBPeer.ConnectionState connected = SBPeer.ConnectionState.NOT_CONNECTED;
		try {
			Console.log("Online ...going to connect");
			initializeSBPeerTest(uid, deviceId, port);

			if (InternetCheck.isAvailable()) {
				connected = sbpeer.connectForTest(relay);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return connected;
	}

	/**
	 * Has no null guard on the peer, so calling before initialization throws to the caller.
	 */
	public void getContact(String uidToGet, HashMap<String, ArrayList<CircleToDeviceMap>> userCircleVersionMapping, Boolean blockUntilReply, SBClientCallback callback) {
		SBPeer peer = getSBPeer();
		ContactRequestMessage contactRequestMessage = new ContactRequestMessage(uidToGet, userCircleVersionMapping);
		peer.sendMessageToServer(contactRequestMessage, blockUntilReply, callback);
	}

	/**
	 * Creates the peer with device id -1 and sends a blocking register request. Any Throwable is
	 * swallowed and reported as false.
	 */
	public boolean register(String countryCode, String phoneNumber, String uid, SBClientCallback callback, boolean isSms, boolean autoRegister, String uniqueId, String osType,
			String deviceType) {
		boolean result = false;
		try {
			if (!initializeForRegister(uid)) {
				result = false;
			} else {
				SBContactInfo contactToRegister = new SBContactInfo(countryCode, phoneNumber, "");
				if (autoRegister) {
					// Builds the full number by plain concatenation, for example "91" and
					// "9876543210" give "919876543210".
					contactToRegister.setFullNumber(countryCode + phoneNumber);
				}
				RegisterMessage registerMessage = new RegisterMessage(contactToRegister, isSms, uniqueId, osType, deviceType);

				// Passing true blocks until the server replies; the returned flag is whatever
				// sendMessageToServer reports.
				result = sbpeer.sendMessageToServer(registerMessage, true, callback);
			}
		} catch (Throwable e) {
		}
		return result;
	}

	@Override
	public String getFolderStructure(SBDevice contact, SBClientCallback callback) {

		SBPeer peer = getSBPeer();
		if ((peer != null) && (contact.getPeerAddress() != null)) {
			FolderRequestMessage folderRequestMessage = new FolderRequestMessage();
			peer.sendMessage(folderRequestMessage, contact, false, callback);
		}
		return null;
	}

	public void sendlanNotificationMessage(SBContactInfo mycontact, SBDevice contact) {
		SBPeer peer = getSBPeer();
		if ((peer != null) && (contact.getPeerAddress() != null)) {
			LanNotificationMessage message = new LanNotificationMessage(mycontact);
			peer.sendMessage(message, contact, false, null);
		}
	}

	@Override
	public byte[] getFilePreview(SBDevice contact, FilePreviewRequestData filePath, SBClientCallback callback) {
		SBPeer peer = getSBPeer();
		if ((peer != null) && (contact != null) && (contact.getPeerAddress() != null)) {
			PreviewImageRequestMessage previewImageRequestMessage = new PreviewImageRequestMessage(filePath);
			peer.sendMessage(previewImageRequestMessage, contact, false, callback);
		}
		return null;
	}

	// file logic for downloading
	@Override
	public void downloadFile(String downloadDirectory, String databaseLocation, String remotePeerUid, int remoteDeviceId, String remoteFilePath, String fileName, long size, boolean isLocalSure) {

		if (dataSource == null) {
			dataSource = new FileDataSource(databaseLocation);
		}

		if (downlaodManager != null) {
			// The key is derived from remote uid and remote path only, so requesting the same
			// remote file again maps to the same stored record.
			String fileKey = DownloadManager.getFileKey(remotePeerUid, remoteFilePath);
			dataSource.removeIfCancelled(fileKey);
			downlaodManager.downlaod(fileName, remotePeerUid, remoteFilePath, size, remoteDeviceId, isLocalSure);
		} else {
			String localFilePath = downloadDirectory + File.separator + (fileName);
			dataSource.createDownloadContext(fileName, localFilePath, remotePeerUid, remoteFilePath, size, remoteDeviceId, isLocalSure);
		}
	}

	@Override
	public void pauseDownload(String downloadDirectory, String remoteUid, String remoteFilePath) {
		if (downlaodManager != null) {
			downlaodManager.pauseDownload(remoteUid, remoteFilePath);
		} else {
			String fileKey = DownloadManager.getFileKey(remoteUid, remoteFilePath);
			dataSource.changeState(fileKey, DownloadStatus.PAUSED);
		}
	}

	@Override
	public void resumeDownload(String downloadDirectory, String remoteUid, String remoteFilePath) {

		if (downlaodManager != null) {
			downlaodManager.resumseDownload(remoteUid, remoteFilePath);
		} else {
			String fileKey = DownloadManager.getFileKey(remoteUid, remoteFilePath);
			dataSource.changeState(fileKey, DownloadStatus.RESUMED);
		}
	}

	@Override
	public boolean cancelDownload(String downloadDirectory, String remoteUid, String remoteFilePath) {
		boolean cancelDownload;
		if (downlaodManager != null) {
			cancelDownload = downlaodManager.cancelDownload(remoteUid, remoteFilePath);
		} else {
			String fileKey = DownloadManager.getFileKey(remoteUid, remoteFilePath);
			cancelDownload = dataSource.removeState(fileKey);
		}
		return cancelDownload;
	}

	@Override
	public void clearDownload(String downloadDirectory, String remoteUid, String remoteFilePath) {
		if (downlaodManager != null) {
			downlaodManager.removeContext(remoteUid, remoteFilePath);
		} else {
			String fileKey = DownloadManager.getFileKey(remoteUid, remoteFilePath);
			dataSource.removeState(fileKey);
		}
	}

	@Override
	public ArrayList<DownloadDetail> getAllDownloadedFileStatus(String downloadLocation) {
		ArrayList<DownloadDetail> downloadDetails;
		if (downlaodManager != null) {
			downloadDetails = downlaodManager.getAllDownloadedFileStatus();
		} else {
			// The location creates the data source only when none exists yet; an existing one
			// keeps its original path.
			if ((downloadLocation != null) && (dataSource == null)) {
				dataSource = new FileDataSource(downloadLocation);
			}
			downloadDetails = dataSource.getDownloadDetails();
			for (DownloadDetail dd : downloadDetails) {
				if (!DownloadStatus.COMPLETED.equals(dd.getDownloadStatus()) && !DownloadStatus.PAUSED.equals(dd.getDownloadStatus())) {
					dd.setDownloadStatus(DownloadStatus.CONNECTING);
				}
			}

		}
		return downloadDetails;
	}

	@Override
	public void removeAllCompletedDownloads(String downloadDirectory) {
		if (downlaodManager != null) {
			downlaodManager.removeAllCompletedDownloads();
		} else if (dataSource != null) {
			dataSource.removeCompletedDownloads();
		}
	}

	public boolean isAnyPendingDownloadForDevice(String remoteUid, int remoteDeviceId) {
		// Reports true when no manager runs, so callers assume work may still be pending for the
		// device.
		return ((downlaodManager != null) ? downlaodManager.isPendingDownloadForDevice(remoteUid, remoteDeviceId) : true);
	}

	@Override
	public void registerFolderListener(FolderListener sbClientFolderListener) {
		SBPeer.registerFolderListener(sbClientFolderListener);
	}

	@Override
	public void registerPreviewImageListener(PreviewImgListener sbImageListener) {
		SBPeer.registerPrevImgListener(sbImageListener);
	}

	@Override
	public void registerPreferenceListener(PreferenceListener listener) {
		SBPeer.registerPreferenceListener(listener);
	}

	@Override
	public void registerDbListener(DbListener listener) {
		SBPeer.registerDbListener(listener);
	}

	@Override
	public SBPeer getSBPeer() {
		return sbpeer;
	}

	@Override
	public boolean isConnected() {
		boolean result = false;
		SBPeer peer = getSBPeer();
		if (peer == null) {
			Console.log(" Online ::: SBPeer is null return false");
		} else {
			result = peer.isConnected();
		}
		return result;
	}

	@Override
	public Configuration getConfiguration() {
		return configuration;
	}

	public int getMinVersion() {
		// Falls back to 1 while the peer or its domain service is missing.
		return ((sbpeer != null) && (sbpeer.getDomainService() != null)) ? sbpeer.getDomainService().getMinVersion() : 1;
	}

	public int getDesktopVersion() {
		// Unlike getMinVersion this has no fallback and needs an initialized peer with a domain
		// service.
		return sbpeer.getDomainService().getDekstopVersion();
	}

	/**
	 * Registers on the peer instance rather than statically, so the peer must exist first.
	 */
	public void registerSendFileDataListener(SendFileDataListner sendData) {
		SBPeer peer = getSBPeer();
		peer.registerSendFileDataListener(sendData);
	}

	public void registerNotificationEventListener(NotificationEventListener listener) {
		SBPeer.registerNotificationEventListener(listener);
	}

	public void registerWakeLockListener(WakeLockListener listener) {
		SBPeer.registerWakeLockListener(listener);
	}

	public void saveCircles(SBClientCallback callback, ArrayList<ShareCircle> cir) {
		// Sends without blocking for the reply.
		saveCircles(callback, cir, false);
	}

	public void saveCircles(SBClientCallback callback, ArrayList<ShareCircle> cir, boolean blockUntilReply) {
		SBPeer peer = getSBPeer();
		Console.log("saveCircles:" + peer);
		if (peer != null) {
			SaveCircleRequestMessage saveCircleRequestMessage = new SaveCircleRequestMessage(cir);
			peer.sendMessageToServer(saveCircleRequestMessage, blockUntilReply, callback);
		}
	}

	/**
	 * Takes the database location from the registered preference listener when no data source
	 * exists yet. A null location returns without a manager, which leaves every download call on
	 * the data-source path. The peer's incoming handler is given the manager before init runs.
	 */
	private void startdownloader() {
		if (downlaodManager == null) {
			if (dataSource == null) {
				String path = ((PreferenceListener) SBPeer.getListener(SBPeer.ListenerType.PREFERENCE_LISTENER)).getDatabaseLocation();
				if (path == null) {
					return;
				}
				dataSource = new FileDataSource(path);
			}

			downlaodManager = new DownloadManager(sbpeer, dataSource);
			sbpeer.getIncomingMessageHandler().setDownloadManager(downlaodManager);
			downlaodManager.init();
		}
	}

	/**
	 * When no peer exists, the failure is reported through the callback, so the callback must not
	 * be null in that case.
	 */
	public void sendGCMDeviceId(String deviceid, SBClientCallback callback) {
		GCMDeviceRegisterMessage message = new GCMDeviceRegisterMessage(deviceid);
		if (sbpeer != null) {
			sbpeer.sendMessageToServer(message, false, callback);
		} else {
			Console.log("gcmdevice::::sbpeer is null");
			callback.onFailure(new Exception("SBPeer is Null"));
		}
	}

	public void sendCircleRequest() {
		// Sent with no callback, so any reply or failure is not reported to the caller.
		CircleSyncRequestMessage message = new CircleSyncRequestMessage(false);
		if (sbpeer != null) {
			sbpeer.sendMessageToServer(message, false, null);
		}
	}

	@Override
	public void pingServer(SBClientCallback callback) {
		if (sbpeer != null) {
			BGPingMessage message = new BGPingMessage(sbpeer.getLocalIp());
			sbpeer.sendMessageToServer(message, false, callback);
		} else {
			callback.onFailure(new Exception("SBPeer is Null"));
		}
	}

	/**
	 * A missing peer raises a NullPointerException inside the try, which is logged and passed to
	 * callback.onFailure like any other exception.
	 */
	public void getOnlineContacts(String[] numbers, HashMap<String, ArrayList<CircleToDeviceMap>> userCircleVersionMapping, SBClientCallback callback, boolean blockUntilReply) {
		try {
			SBContactRequestMessage message;
			message = new SBContactRequestMessage(numbers, userCircleVersionMapping);
			sbpeer.sendMessageToServer(message, blockUntilReply, callback);
		} catch (Exception e) {
			Console.log(this, e.getMessage());
			callback.onFailure(e);
		}
	}

	public void startDiscovery() {
	}

	/**
	 * Mirrors register: it ensures a peer exists with device id -1, sends a blocking request, and
	 * turns any Throwable into false.
	 */
	public Boolean registerCodeConfirm(String uid, String code, SBClientCallback callback) {
		boolean result;
		try {
			if (!initializeForRegister(uid)) {
				result = false;
			} else {

				RegisterCodeConfirmMessage registerMessage = new RegisterCodeConfirmMessage(uid, code);
				boolean sent = sbpeer.sendMessageToServer(registerMessage, true, callback);
				result = sent;

			}
		} catch (Throwable e) {
			result = false;
		}
		return result;
	}

	public void sendUqiqueId(String uniqueid, SBClientCallback callback) {
		DeviceIdMessage message = new DeviceIdMessage(uniqueid);
		// Without a peer the id is dropped silently and the callback is never called.
		if (sbpeer != null) {
			sbpeer.sendMessageToServer(message, false, callback);
		}
	}
	
	// Block Contact Request
	public void sendBLockContactRequest(HashSet<String> hashSet, SBClientCallback callback) {
		BlockContactRequestMessage message = new BlockContactRequestMessage(hashSet);
		// Same rule as the other fire-and-forget sends: with no peer the request and the callback
		// are skipped.
		if (sbpeer != null) {
			sbpeer.sendMessageToServer(message, false, callback);
		}
	}

	public void sendSendSmsInstall(HashSet<String> hashSet, SBClientCallback callback) {
		SendSmsInstallRequestMessage message = new SendSmsInstallRequestMessage(hashSet);
		if (sbpeer != null) {
			sbpeer.sendMessageToServer(message, false, callback);
		}		
	}

	public void registerGCMDesktopListner(DesktopGcmListner listenr) {
		SBPeer.registerGCMDesktopListner(listenr);
	}

	public void registerLanNotificationListner(LanNotificationListner listenr) {
		SBPeer.registerLanNotificationListner(listenr);
	}
	
	/**
	 * Needs an initialized peer with a domain service; there is no null guard here.
	 */
	public String getChecksumForlatestJar() {
		return sbpeer.getDomainService().getNewJarCheckSum();
	}

	/**
	 * Runs on the general executor and returns at once. It connects to the ip on the hotspot port,
	 * sends "hotspotdetail", reads one string reply, parses it as a JSON object of strings and
	 * adds HOST_ADDRESS. For example, the reply {"ssid":"x"} yields ssid=x plus HOST_ADDRESS set
	 * to the given ip.
	 */
	public void getHotspotData(final String ip, final SBClientCallback callback){
	    ExecutorPool.getGeneralExecutorService().submit(new Runnable() {
	        @Override
	        public void run() {
				try (Socket socket = new Socket(ip,SBPeer.getHostspotSocket())) {
                    // Limits each read to 5000 ms; a timeout raises an IOException, which ends in
                    // onFailure. No connect timeout is set.
                    socket.setSoTimeout(5000);

				    ObjectOutputStream oos = new ObjectOutputStream(socket.getOutputStream());
                    Console.log(new String[]{"HOTSPOT", "Sending request to Socket Server"});
                    oos.writeObject("hotspotdetail");
                    // Any serialized object other than a plain string fails class resolution and
                    // is reported as an IOException.
                    ObjectInputStream ois = openStringInput(socket.getInputStream());
                    String message = (String) ois.readObject();
                    Console.log(new String[]{"HOTSPOT", "Message: " + message});
                    Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                    Type TT_mapStringString = new TypeToken<Map<String, String>>() {}.getType();
                    Map<String, String> ret = new HashMap<>();
                    // A null or empty reply produces an empty map without HOST_ADDRESS, and it is
                    // still delivered as a success.
                    if(message != null && !message.isEmpty()){
                        ret = gson.fromJson(message, TT_mapStringString);
                        ret.put("HOST_ADDRESS",ip);
                    }
                    // The callback runs before the streams close; try-with-resources closes the
                    // socket in every case.
                    callback.onSuccess(ret);
                    ois.close();
                    oos.close();
				} catch (JsonParseException e) {
			        callback.onFailure(new IOException("Something went wrong"));
				} catch (IOException e) {
			        callback.onFailure(new IOException("Something went wrong"));
				} catch (ClassNotFoundException e) {
	                callback.onFailure(new IOException("Something went wrong"));
					e.printStackTrace();
				}
	        }
	    });
	}
	/**
	 * Performs the same exchange as getHotspotData but logs to standard output and flushes
	 * explicitly.
	 */
	public void getHotspotList(final String ip, final SBClientCallback callback){
	    ExecutorPool.getGeneralExecutorService().submit(new Runnable() {
	        @Override
	        public void run() {
				try (Socket socket = new Socket(ip,SBPeer.getHostspotSocket())) {
				    socket.setSoTimeout(5000);
				    ObjectOutputStream oos = new ObjectOutputStream(socket.getOutputStream());
				    System.out.println("Sending request to Socket Server");
				    oos.writeObject("hotspotdetail");
		            // Pushes the buffered request out so the server receives it before this side
		            // blocks reading the reply.
		            oos.flush();
				    ObjectInputStream ois = openStringInput(socket.getInputStream());
				    String message = (String) ois.readObject();
				    System.out.println("Message: " + message);
                    Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                    Type TT_mapStringString = new TypeToken<Map<String, String>>() {}.getType();
                    Map<String, String> ret = new HashMap<>();
                    if(message != null && !message.isEmpty()){
                        ret = gson.fromJson(message, TT_mapStringString);
                        ret.put("HOST_ADDRESS",ip);
                    }
                    callback.onSuccess(ret);
				    ois.close();
                    oos.close();
				} catch (IOException e) {
			        callback.onFailure(new IOException("Something went wrong"));
				} catch (ClassNotFoundException e) {
	                callback.onFailure(new IOException("Something went wrong"));
					e.printStackTrace();
				}
	        }
	    });
	}
	/**
	 * Refuses every class and proxy descriptor, so only data that ObjectInputStream reads without
	 * resolving a class, such as strings, can be read. The constructor reads the stream header, so
	 * it blocks until the other side has created its output stream.
	 */
	private static ObjectInputStream openStringInput(InputStream in) throws IOException {
		return new ObjectInputStream(in) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				throw new InvalidClassException(desc.getName(), "Unexpected class in stream");
			}

			@Override
			protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
				throw new InvalidClassException("Unexpected proxy class in stream");
			}
		};
	}

	/**
	 * Sends the same peer list to each ip in ips, but not to myIp. For example, ips [a, b] and
	 * myIp c send updatepeer:["a","b","c"] to a and then to b. Each send uses its own socket, and
	 * a failure is printed before the loop moves on.
	 */
	public void updateAllHotspotPeers(final ArrayList<String> ips,String myIp){
	    // The copy keeps the caller's list from gaining myIp; the background loop still iterates
	    // the caller's original list.
	    ArrayList<String> copyofIp = new ArrayList<>(ips);
	    copyofIp.add(myIp);
	    Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	    final String listofIps = gson.toJson(copyofIp);
	    Console.log("ips are"+copyofIp+" and gson is"+listofIps);
	    ExecutorPool.getGeneralExecutorService().submit(new Runnable() {
            @Override
            public void run() {
                for(String ip:ips){
                    try (Socket socket = new Socket(ip,SBPeer.getHostspotSocket())) {
                        ObjectOutputStream oos = new ObjectOutputStream(socket.getOutputStream());
                        System.out.println("Sending request to Socket Server"+listofIps);
                        oos.writeObject("updatepeer:"+listofIps);
                        oos.flush();
                        ObjectInputStream ois = openStringInput(socket.getInputStream());
                        // The reply is read so each exchange completes before the next ip is
                        // tried; its content is only printed.
                        String message = (String) ois.readObject();
                        System.out.println("Message: " + message);
                        ois.close();
                        oos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
	}


}
