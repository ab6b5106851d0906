/*
 * Runs one device's TomP2P peer: binds it to a port, joins the network through NAT port forwarding
 * and relays, sends serialized messages to other devices or to the bootstrap server, and passes
 * incoming raw messages to a registered handler. A constructor reads the local IP from the
 * preference listener in the static UI-listener map, then builds the peer and its incoming
 * handler. Each send goes through connectivity and status checks, then a direct send. Its future
 * listener decodes replies, marks devices online or counts failures, retries pings, and asks the
 * server to wake devices it cannot reach. A separate thread answers plain-string requests on a
 * fixed hotspot port, and the static maps are shared by every instance.
 */
package com.sb.platform.core.p2p;

import com.sb.domainservice.DomainService;
import com.sb.handlers.DefaultIncomingMessageHandler;
import com.sb.platform.core.SBDevice;
import com.sb.platform.core.communication.IncomingMessageHandler;
import com.sb.platform.core.exception.DHTConnectionException;
import com.sb.platform.core.messages.AbstractMessage;
import com.sb.platform.core.messages.BGPingMessage;
import com.sb.platform.core.messages.BlockAttachRequestMessage;
import com.sb.platform.core.messages.BlockRequestMessage;
import com.sb.platform.core.messages.DeviceWakeupGCMRequestMessage;
import com.sb.platform.core.messages.GCMPingMessage;
import com.sb.platform.core.messages.LANPingMessage;
import com.sb.platform.core.messages.LanDownloadRequestMessage;
import com.sb.platform.core.messages.PingMessage;
import com.sb.platform.core.messages.PublicIPDownloadRequestMessage;
import com.sb.platform.core.messages.RegisterCodeConfirmMessage;
import com.sb.platform.core.messages.RegisterMessage;
import com.sb.platform.core.messages.SBContactRequestMessage;
import com.sb.platform.core.util.Console;
import com.sb.platform.core.util.ExecutorPool;
import com.sb.platform.core.util.InternetCheck;
import com.sb.platform.core.util.Utils;
import com.sb.platform.core.vicinage.LocalPeerManager;
import com.sb.platform.platforminterface.SBClientCallback;
import com.sb.platform.platforminterface.SBPlatformImpl;
import com.sb.platform.ui.listeners.DbListener;
import com.sb.platform.ui.listeners.DesktopGcmListner;
import com.sb.platform.ui.listeners.FolderListener;
import com.sb.platform.ui.listeners.LanNotificationListner;
import com.sb.platform.ui.listeners.NotificationEventListener;
import com.sb.platform.ui.listeners.PreferenceListener;
import com.sb.platform.ui.listeners.PreviewImgListener;
import com.sb.platform.ui.listeners.SendFileDataListner;
import com.sb.platform.ui.listeners.WakeLockListener;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandler;
import io.netty.util.concurrent.EventExecutorGroup;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import net.tomp2p.connection.ChannelClientConfiguration;
import net.tomp2p.connection.ChannelServerConficuration;
import net.tomp2p.connection.PipelineFilter;
import net.tomp2p.futures.BaseFutureAdapter;
import net.tomp2p.futures.FutureDirect;
import net.tomp2p.futures.FutureDiscover;
import net.tomp2p.futures.FuturePeerConnection;
import net.tomp2p.message.Buffer;
import net.tomp2p.message.CountConnectionOutboundHandler;
import net.tomp2p.nat.FutureNAT;
import net.tomp2p.nat.FutureRelayNAT;
import net.tomp2p.nat.PeerBuilderNAT;
import net.tomp2p.nat.PeerNAT;
import net.tomp2p.p2p.Peer;
import net.tomp2p.p2p.PeerBuilder;
import net.tomp2p.p2p.builder.SendDirectBuilder;
import net.tomp2p.peers.Number160;
import net.tomp2p.peers.PeerAddress;
import net.tomp2p.peers.PeerSocketAddress;
import net.tomp2p.rpc.RawDataReply;
import net.tomp2p.utils.Pair;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SBPeer {
	/**
	 * Fixed TCP port of the hotspot server started by startListeningForHotspot; the same value is
	 * exposed through getHostspotSocket.
	 */
	private static final int HOTSPOT_SOCKET=14298;
	private static final Logger logger = LoggerFactory.getLogger(SBPeer.class);
	/**
	 * Cached connections keyed by a contact's tomp2p id. The map is static, so every SBPeer shares
	 * it; handlerMessageFailure removes single entries and flushAllCachedPeerConnection closes and
	 * clears them all.
	 */
	private static Map<String, FuturePeerConnection> peerConnections = new HashMap<String, FuturePeerConnection>();
	/**
	 * One listener per type, shared by all instances; registering a second listener of the same
	 * type replaces the first. The preference listener must be registered before either
	 * constructor runs, because both dereference it straight away.
	 */
	private static Map<ListenerType, Object> uiListener = new HashMap<ListenerType, Object>();
	private IncomingMessageHandler incomingMessageHandler;
	private Peer peer;
	private SBDevice myContact;
	private PeerAddress serverPeerAddress;
	private String myExternalIp;
	private String localIp;
	/**
	 * Checked by the raw-data reply handler: while false, incoming requests are dropped and no
	 * reply is returned.
	 */
	private boolean receiveMessages = false;
	private DomainService domainService = null;
	/**
	 * Cleared at the start of every register or code-confirm send and set true by the future
	 * listener when such a send gets a reply; for those messages it is what the private
	 * sendMessage returns.
	 */
	private boolean registered = false;
	/**
	 * When true, sends are refused unless wifi is available, and wifiDisableMode records the
	 * outcome of that check.
	 */
	private boolean wifiModeSwitch = false;
	private boolean wifiDisableMode = false;
	private final boolean enableConnectionPooling = false;
	private final Integer REQUEST_FAIL_THRESHOLD = 3;
	/**
	 * Counts consecutive failed requests per contact tomp2p id; any successful reply from that
	 * contact removes its entry.
	 */
	private Map<String, Integer> requestFailMap = new ConcurrentHashMap<>();

	public int getPort() {
		return port;
	}


	public static int getHostspotSocket() {
		return HOTSPOT_SOCKET;
	}


	
	/**
	 * Holds -20 until bindPort succeeds, then holds the bound port.
	 */
	private int port = -20;
	private ServerSocket hotspotSocket;
	
	// flags to handle connection/disconnection.
	private volatile boolean connected = false;
	/**
	 * Log tag shared by the connection and binding messages.
	 */
	private static String ONLINE_TAG = "Online";
	private String uid;
	private int deviceId;

	public boolean isWifiModeDisable() {
		return wifiDisableMode;
	}

	public void setWifiModeDisable(boolean wifiModeDisable) {
		this.wifiDisableMode = wifiModeDisable;
	}

	public boolean isWifiModeSwitch() {
		return wifiModeSwitch;
	}

	public void setWifiModeSwitch(boolean wifiModeSwitch) {
		this.wifiModeSwitch = wifiModeSwitch;
	}

	public String getLocalIp() {
		return localIp;
	}

	public enum ConnectionState {
		ALREADY_CONNECTED, CONNECTED, NOT_CONNECTED
	}

	public static Object getListener(ListenerType type) {
		return uiListener.get(type);
	}

	public enum ListenerType {
		DATABASE_LISTENER, FOLDER_LISTENER, PREFERENCE_LISTENER, PREVIEW_IMAGE_LISTENER, SEND_FILE_LISTENER, NOTIFICATION_EVENT_LISTENER, WAKE_LOCK_LISTENER, GCM_DESKTOP_LISTENER, LAN_NOTIFICATION_LISTENER;
	}

	public PeerAddress getServerPeerAddress() {
		return serverPeerAddress;
	}

	public void setServerPeerAddress(PeerAddress serverPeerAddress) {
		this.serverPeerAddress = serverPeerAddress;
	}

	/**
	 * Per-thread flag: a send clears it on its own thread, the future listener sets it when a ping
	 * or block-attach request fails, and the send's result reads it back on the same thread.
	 */
	private final ThreadLocal<Boolean> pingFailed = new ThreadLocal<Boolean>();

	
	public static void registerFolderListener(FolderListener listener) {
		uiListener.put(ListenerType.FOLDER_LISTENER, listener);
	}

	public static void registerPreferenceListener(PreferenceListener listener) {
		uiListener.put(ListenerType.PREFERENCE_LISTENER, listener);
	}

	public static void registerDbListener(DbListener listener) {
		uiListener.put(ListenerType.DATABASE_LISTENER, listener);
	}

	public static void registerPrevImgListener(PreviewImgListener listener) {
		uiListener.put(ListenerType.PREVIEW_IMAGE_LISTENER, listener);
	}

	/**
	 * Main constructor: binds to the port from DomainService and also starts the hotspot listener,
	 * which the three-argument constructor does not.
	 */
	public SBPeer(String uid, int deviceId) throws IOException {
		this.uid = uid;
		this.deviceId = deviceId;
		PreferenceListener pf = (PreferenceListener) getListener(ListenerType.PREFERENCE_LISTENER);
		localIp = pf.getLocalIp();
		initiaizeDomainService();
		startListeningForHotspot();

	}
	
	/**
	 * Binds to the given port instead of the DomainService port and starts no hotspot listener.
	 */
	public SBPeer(String uid, int deviceId, int port) throws IOException {
		this.uid = uid;
		this.deviceId = deviceId;
		PreferenceListener pf = (PreferenceListener) getListener(ListenerType.PREFERENCE_LISTENER);
		localIp = pf.getLocalIp();
		initiaizeDomainServiceTest(port);
	}

	/**
	 * The server peer address gets id Number160.ONE and the master socket from DomainService. The
	 * incoming handler has to be registered before bindPort, because bindPort calls
	 * startListening, and startListening throws when no handler is set. myContact is built from
	 * the new peer's address, so it is only valid once binding has succeeded.
	 */
	public void initiaizeDomainService() throws IOException {
		domainService = new DomainService();
		InetSocketAddress bootstrapSocket = domainService.getMasterSocketAddress();
		PeerAddress pa = new PeerAddress(Number160.ONE, bootstrapSocket);
		setServerPeerAddress(pa);
		IncomingMessageHandler incomingHandler = new DefaultIncomingMessageHandler();
		incomingHandler.setSbPeer(this);
		registerIncomingMessageHandler(incomingHandler);
		boolean isPortBinded = bindPort(domainService.getLocalPort());
		if (!isPortBinded) {
			Console.log(ONLINE_TAG, "not able to bind port", isPortBinded + "", pa.toString());
			throw new IOException("Not able to bind port");
		}
		myContact = new SBDevice(deviceId, peer.peerAddress(), getNumber160Old().toString());
	}
	
	/**
	 * If the server socket cannot be created, for example because the port is in use, the method
	 * returns without starting a thread and hotspotSocket stays null. Each accepted client sends
	 * one serialized string and gets one serialized string back before the socket closes.
	 */
	private void startListeningForHotspot() {
		try {
			hotspotSocket = new ServerSocket(HOTSPOT_SOCKET);
		} catch (Exception e1) {
			return;
		}
		Thread t=new Thread(new Runnable() {
			public void run() {
				while(true) {
					System.out.println("Waiting for client request");

					// shutdown closes the server socket, which makes a blocked accept throw
					// IOException; the loop then comes back here and ends the thread.
					if(hotspotSocket.isClosed())
						break;

					try (Socket socket = hotspotSocket.accept()) {


						ObjectInputStream ois = createStringInputStream(socket.getInputStream());
						ObjectOutputStream oos=new ObjectOutputStream(socket.getOutputStream());
						// Read Message from client
						String message = (String) ois.readObject();
						System.out.println("Message Received: " + message);
						Console.log("In HotspotMessageHandler");
						String details=null;
						// "hotspotdetail" gets the preference listener's hotspot detail, or null
						// when no listener is registered.
						if(message.equals("hotspotdetail")){
							PreferenceListener pf = (PreferenceListener) getListener(ListenerType.PREFERENCE_LISTENER);
							if(pf!=null){
								details = pf.getHotspotDetail();
							}
							oos.writeObject(details);
						}else if(message.startsWith("updatepeer:")){
							// Everything after the first colon is passed on as JSON, so
							// "updatepeer:{...}" yields "{...}"; the client always gets "ok", even
							// when no listener is registered.
							String json=message.substring(message.indexOf(":")+1, message.length());
							PreferenceListener	pf = (PreferenceListener) getListener(ListenerType.PREFERENCE_LISTENER);
							if(pf!=null){
								pf.updateHotspotPeers(json);
							}
							oos.writeObject("ok");
						}else{
							// Any other request gets a null reply.
							oos.writeObject(details);
						}


						oos.flush();
						ois.close();
						oos.close();
						socket.close();
					}catch (IOException e) {
						e.printStackTrace();
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
				}


			}
		});
		t.start();
	}

	
	/**
	 * Only java.lang.String may be resolved; any other class descriptor, and any proxy class,
	 * throws InvalidClassException before an object of that class is built. The resulting
	 * IOException is caught by the accept loop.
	 */
	private static ObjectInputStream createStringInputStream(InputStream in) throws IOException {
		return new ObjectInputStream(in) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				if (!String.class.getName().equals(desc.getName())) {
					throw new InvalidClassException(desc.getName(), "Unexpected class in hotspot message");
				}
				return super.resolveClass(desc);
			}

			@Override
			protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
				throw new InvalidClassException("Unexpected proxy class in hotspot message");
			}
		};
	}

	/**
	 * Same steps as initiaizeDomainService, but binds the given port.
	 */
	public void initiaizeDomainServiceTest(int port) throws IOException {
		domainService = new DomainService();
		InetSocketAddress bootstrapSocket = domainService.getMasterSocketAddress();
		PeerAddress pa = new PeerAddress(Number160.ONE, bootstrapSocket);
		setServerPeerAddress(pa);
		IncomingMessageHandler incomingHandler = new DefaultIncomingMessageHandler();
		incomingHandler.setSbPeer(this);
		registerIncomingMessageHandler(incomingHandler);
		boolean isPortBinded = bindPort(port);
		if (!isPortBinded) {
			Console.log(ONLINE_TAG, "not able to bind port", isPortBinded + "", pa.toString());
			throw new IOException("Not able to bind port");
		}
		myContact = new SBDevice(deviceId, peer.peerAddress(), getNumber160Old().toString());
	}

	/**
	 * Synchronized so that concurrent rebinds cannot interleave shutting down and replacing the
	 * peer. Any exception, including one from startListening, makes it return false, and in that
	 * case the port field keeps its old value.
	 */
	private synchronized boolean bindPort(int port) {
		boolean bound = true;
		try {
			Console.log(ONLINE_TAG, "bindPort", port + "");
			// stop old peer and close(create new one)
			if (peer != null && !peer.isShutdown()) {
				Console.log(ONLINE_TAG, "bindPort", "Shutting down the peer" + peer.peerAddress());
				disconnect();
			}
			// add connection counting filters to the default channel configurations
			ChannelServerConficuration csc = PeerBuilder.createDefaultChannelServerConfiguration();
			ChannelClientConfiguration ccc = PeerBuilder.createDefaultChannelClientConfiguration();
			csc.pipelineFilter(createFilter());
			ccc.pipelineFilter(createFilter());
			Console.log(ONLINE_TAG, "bindPort", "Binding adress again..." + peer + "port number is" + port);
			// The peer id mixes the uid with the device id, so every device of one uid gets its
			// own DHT id.
			peer = new PeerBuilder(getNumber160Tomp2p()).ports(port).start();
			startListening();
			this.port = port;
		} catch (IOException e) {
			Console.log(new String[] { ONLINE_TAG, "exception caught while binding" + e });
			bound = false;
		} catch (Exception e) {
			e.printStackTrace();
			bound = false;
		}

		return bound;
	}

	/**
	 * Hashes the string form of the uid's Number160 joined with "_" and the device id; this id is
	 * used only to build the peer.
	 */
	private Number160 getNumber160Tomp2p() {
		return Number160.getNumberFromUid(Number160.getNumberFromUid(uid).toString() + "_" + deviceId);
	}

	/**
	 * Uid-only id: it is stamped on outgoing messages and replies and used in SBDevice records,
	 * unlike the per-device id from getNumber160Tomp2p.
	 */
	public Number160 getNumber160Old() {
		return Number160.getNumberFromUid(uid);
	}

	/**
	 * Skips discovery when the peer is already connected and both the external and local IPs are
	 * unchanged. If the external IP cannot be read it reports the current state unchanged.
	 * Otherwise it redoes NAT and relay setup, and returns CONNECTED only when the relay future
	 * succeeds. Every exception, including the DHTConnectionException thrown here, ends in
	 * NOT_CONNECTED.
	 */
	public synchronized ConnectionState connect() throws DHTConnectionException {
		Console.log("Online :::IN connect method..going to connect--connected is" + connected);
		Console.log("Online ::: my external ip is" + myExternalIp + " new external ip is" + getExternalIP());
		String newExternalIp = getExternalIP();
		PreferenceListener pf = (PreferenceListener) getListener(ListenerType.PREFERENCE_LISTENER);
		String newLocalIp = pf.getLocalIp();
		if (connected && myExternalIp != null && localIp != null && myExternalIp.equals(newExternalIp)
				&& localIp.equals(newLocalIp)) {
			Console.log("Online : Already connected--skipping discover");
			return ConnectionState.ALREADY_CONNECTED;
		} else if (newExternalIp == null) {
			return connected ? ConnectionState.ALREADY_CONNECTED : ConnectionState.NOT_CONNECTED;
		} else {
			connected = false;
			// Clears the relay socket addresses advertised from earlier setups before new relays
			// are added.
			peer.peerAddress().changePeerSocketAddresses(new ArrayList<PeerSocketAddress>());
			try {
				PeerNAT peerNAT = new PeerBuilderNAT(peer).start();
				Console.log("Online : stage 1");
				PeerAddress pa = getServerPeerAddress();
				Console.log("Online:: download relays are:::" + domainService.getDownloadRelays());
				for (String socketAndId : domainService.getDownloadRelays()) {
					// Each relay entry has the form host:port:id, for example "relayhost:4001:7",
					// which gives a relay at relayhost port 4001 with Number160(7). Entries
					// without exactly three parts are skipped, and a non-numeric port or id throws
					// NumberFormatException, which makes the whole connect fail.
					String[] array = socketAndId.trim().split(":");
					if (array.length == 3) {
						InetSocketAddress socketAddress = new InetSocketAddress(array[0], Integer.parseInt(array[1]));
						PeerAddress relay = new PeerAddress(new Number160(Integer.parseInt(array[2])), socketAddress);
						Console.log("Online::: relay is " + array);
						peerNAT.addRelay(relay);
					}
				}

				Console.log("Online : stage 2");
				// Discovery against the bootstrap server feeds port-forwarding setup, and both
				// feed relay setup; only the relay future is awaited.
				FutureDiscover fd = peer.discover().peerAddress(pa).discoverTimeoutSec(15).start();
				FutureNAT fn = peerNAT.startSetupPortforwarding(fd);
				FutureRelayNAT frn = peerNAT.startRelay(fd, fn);
				Console.log("Online : stage 3");
				frn.awaitUninterruptibly();
				if (!frn.isSuccess()) {
					Console.log("Online Relay failed" + frn.failedReason());
					connected = false;
					throw new DHTConnectionException();
				}

				// The stored IPs are updated only after the relay succeeds, so a failed attempt
				// leaves the old values to compare against next time.
				myExternalIp = newExternalIp;
				Console.log(myExternalIp);
				localIp = newLocalIp;
				Console.log("Online Relay Successfull " + localIp);
				Console.log("My LocalIp is " + localIp);
				// myContact is rebuilt because the peer address changed during NAT and relay
				// setup.
				myContact = new SBDevice(deviceId, peer.peerAddress(), getNumber160Old().toString());
				myContact.setLocalIp(localIp);
				connected = true;
				LocalPeerManager.getInstance().refresh(null, false);
			} catch (Exception e) {
				connected = false;
				e.printStackTrace();
			}
			return (!connected) ? ConnectionState.NOT_CONNECTED : ConnectionState.CONNECTED;

		}
	}

	/**
	 * connected is cleared in finally, so it ends up false even when shutdown throws a
	 * RuntimeException.
	 */
	public void disconnect() throws InterruptedException {
		try {
			peer.shutdown();
		} catch (RuntimeException re) {
			logger.warn("RunTime exception when disconnecting: " + re.getMessage());
			re.printStackTrace();
		} finally {
			connected = false;
		}
	}

	public boolean isConnected() {
		return connected;
	}

	public SBDevice getPeerDevice() {
		return myContact;
	}

	/**
	 * Stamps the sender's device id and uid-derived id on the message, then makes up to two
	 * attempts (countDown 2). When not blocking, it submits the send to the general executor and
	 * returns true at once, so the outcome only reaches the caller through the callback. When
	 * blocking, it returns the private sendMessage result.
	 */
	public boolean sendMessage(final AbstractMessage message, final SBDevice contact, final boolean blockUntilReply,
			final SBClientCallback callback) {
		boolean sent = true;
		if (peer.isShutdown()) {
			Console.log("Something Wrong...Peer is shut down do some action");
		}
		// fixing device id and hostid every time message is send
		message.setDeviceId(deviceId);
		message.setPeerId(getNumber160Old().toString());
		if (!blockUntilReply) {
			ExecutorPool.getGeneralExecutorService().submit(new Runnable() {
				@Override
				public void run() {
					try {
						sendMessage(message, contact, blockUntilReply, 2, callback);
					} catch (Exception e) {
						logger.error("error in sendMessage(" + message + "," + contact + "," + blockUntilReply + "): "
								+ e.getMessage());
						e.printStackTrace();
						if (callback != null)
							callback.onFailure(e);
					}
				}
			});
		} else {
			sent = sendMessage(message, contact, blockUntilReply, 2, callback);
		}


		return sent;
	}

	/**
	 * Checks run in this order: wifi-only mode, offline contact, missing internet, device id,
	 * retry budget. Each rejection reports onFailure when a callback is given and returns false.
	 * The message is sent only after every check passes.
	 */
	private boolean sendMessage(final AbstractMessage liveshiftMessage, final SBDevice contact,
			boolean blockUntilReply, int countDown, final SBClientCallback callback) {

			if (wifiModeSwitch && !InternetCheck.isWifiAvailable()) {
				wifiDisableMode = true;
				if (callback != null)
					callback.onFailure(new Exception("wifi mode on"));
				return false;
			} else {
				wifiDisableMode = false;
			}

			// A contact marked OFFLINE only accepts PingMessage and its subtypes, which lets a
			// ping bring it back online.
			if (SBDevice.Status.OFFLINE.equals(contact.getStatus()) ) {
				if (!(liveshiftMessage instanceof PingMessage)) {
					if (callback != null)
						callback.onFailure(new Exception("OFFLINE"));
					return false;
				}
			}

			// Without internet a send still goes ahead when wifi is up and either the contact is a
			// local peer or the message is a LANPingMessage; every other case is rejected here.
			if (!InternetCheck.isAvailable() && (!InternetCheck.isWifiAvailable() || !contact.isLocalPeer())
					&& (!InternetCheck.isWifiAvailable() || !(liveshiftMessage instanceof LANPingMessage))) {
				if (InternetCheck.isWifiAvailable()) {
					if (callback != null)
						callback.onFailure(new Exception("Wifi available but contact not local peer"));
					Console.log(
							"Online No internet connection , Wifi Available but contact not local peer--- returning all messages");

				} else {
					if (callback != null)
						callback.onFailure(new Exception("No Connection"));
					Console.log("Online No internet connection --- returning all messages");
				}
				return false;
			} else {
				if (liveshiftMessage instanceof RegisterMessage || liveshiftMessage instanceof RegisterCodeConfirmMessage) {
					registered = false;
				} else if (deviceId == -1) {
					try {
						throw new IOException("Device id found -1");
					} catch (IOException e) {
						e.printStackTrace();
						return false;
					}
				}
				pingFailed.set(false);
				FuturePeerConnection connection = null;
				Console.log(new String[] { "peerconnection", "size is " + peerConnections.size() });
				// fail message after certain retries
				if (countDown <= 0) {
					if (liveshiftMessage instanceof BGPingMessage) {
						Console.log(ONLINE_TAG, "Retries Failed for request message ", liveshiftMessage.toString());
					}
					if (callback != null) {
						callback.onFailure(new Exception("Retries Failed for request message " + liveshiftMessage));
					}
					return false;
				}
				Console.log("SBPEER::::sending message" + liveshiftMessage + " sending to<<<< " + contact.getName()
						+ " deviceid:" + contact.getDeviceId() + " - peeraddress:" + contact.getPeerAddress()
						+ " >>>>>  my peer address is <<<<" + getPeerAddress() + " my device id is " + getDeviceId()
						+ ">>>>");
				try {
					sendDirectMessageToPeer(liveshiftMessage, contact, blockUntilReply, countDown, callback,
							connection);
				} catch (Exception e) {
					Console.log(this, "Online message send exception");
					e.printStackTrace();
					if (callback != null)
						callback.onFailure(new Exception("exception caught: " + e.getMessage()));
					return false;
				}
				// The result is false when a ping failure was flagged on this thread. For register
				// and code-confirm messages it is the registered flag; for every other message it
				// is true.
				return (Boolean.TRUE.equals(pingFailed.get())) ? (false)
						: ((registered) || (!(liveshiftMessage instanceof RegisterMessage) && !(liveshiftMessage instanceof RegisterCodeConfirmMessage)));
			}
		}

	/**
	 * Reuses a cached connection only when its remote address still matches the contact's address
	 * and the connection is open; otherwise the cached connection is closed. New connections use a
	 * 120 second keep-alive. Register, code-confirm and LAN ping connections are not cached, and
	 * all others are stored under the contact's tomp2p id.
	 */
	private FuturePeerConnection storeAndCreatePeerConnection(AbstractMessage liveshiftMessage, SBDevice contact) {
		FuturePeerConnection connection = null;
		String peerid = contact.getTomp2pId();
		if (peerConnections.containsKey(peerid)) {
			Console.log(new String[] { "peerconnection", "SBPeer:::getting old connection for " + peerid });
			connection = peerConnections.get(peerid);
			if (!connection.remotePeer().equals(contact.getPeerAddress())) {
				Console.log(new String[] { "peerconnection", "SBPEER:::connection is closed :( :( : peer address different  " });
				try {
					connection.close();
					connection = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (connection != null && connection.peerConnection() != null
					&& connection.peerConnection().isOpen()) {
				Console.log(new String[] { "peerconnection", "SBPEER:::connection is stil open" });
			} else {
				try {
					connection.close();
					connection = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		if (connection == null) {
			if (liveshiftMessage instanceof RegisterMessage || liveshiftMessage instanceof RegisterCodeConfirmMessage
					|| liveshiftMessage instanceof LANPingMessage) {
				connection = peer.createPeerConnection(contact.getPeerAddress(), 120);

			} else {
				connection = peer.createPeerConnection(contact.getPeerAddress(), 120);
				peerConnections.put(peerid, connection);
			}
			Console.log(new String[] { "peerconnection", "SBPeer:::creating new connection for " + peerid });
		}
		return connection;
	}

	/**
	 * Serializes the message into a Netty buffer and sends it directly with TomP2P. When
	 * blockUntilReply is set it waits for the future before attaching the listener.
	 */
	public void sendDirectMessageToPeer(final AbstractMessage liveshiftMessage, final SBDevice contact,
			boolean blockUntilReply, int countDown, final SBClientCallback callback, FuturePeerConnection connection) {
		byte[] bytes = liveshiftMessage.toByteArray();
		Buffer b = new Buffer(Unpooled.copiedBuffer(bytes));
		PeerAddress peerAddress = getModifiedPeerAddress(contact, liveshiftMessage);
		SendDirectBuilder sdbuilder = peer.sendDirect(peerAddress).buffer(b);
		// Block requests keep the library's default timeouts. Pings get 5 seconds, contact
		// requests 20, and all others 10; the TCP connect timeout is the same value in
		// milliseconds, for example 10 becomes 10000.
		if (!(liveshiftMessage instanceof BlockRequestMessage)) {
			int timeout = 10;
			if (liveshiftMessage instanceof PingMessage) {
				timeout = 5;
			} else if (liveshiftMessage instanceof SBContactRequestMessage) {
				timeout = 20;
			}
			sdbuilder.idleTCPSeconds(timeout).idleUDPSeconds(timeout).connectionTimeoutTCPMillis(timeout * 1000);
		}
		FutureDirect futureDirect = sdbuilder.start();
		if (blockUntilReply)
			futureDirect.awaitUninterruptibly();
		futureDirect.addListener(new SBPeerFutureDirectListener(liveshiftMessage, contact, countDown, callback));
		Console.log("Sent Message Size : " + liveshiftMessage + " " + format(bytes.length));
	}

	/**
	 * For a block request to a remote contact with more than one relay, the address is narrowed to
	 * a single relay socket picked by block number modulo relay count. For example, block 7 with 3
	 * relays uses the socket at index 1.
	 */
	private PeerAddress getModifiedPeerAddress(final SBDevice contact, AbstractMessage message) {
		PeerAddress peerAddress = contact.getPeerAddress();
		// spread block requests over the contact's relays by block number
		if (message instanceof BlockRequestMessage && !contact.isLocalPeer() && peerAddress.relaySize() > 1) {
			BlockRequestMessage brm = (BlockRequestMessage) message;
			int blockNumber = brm.getBlockNumber();
			Collection<PeerSocketAddress> peerSocketAddresses = new ArrayList<PeerSocketAddress>();
			peerSocketAddresses.add((PeerSocketAddress) peerAddress.peerSocketAddresses()
					.toArray()[blockNumber % peerAddress.relaySize()]);
			peerAddress = peerAddress.changePeerSocketAddresses(peerSocketAddresses);
		}
		return peerAddress;
	}

	/**
	 * Drops and closes the cached connection to the contact. For contacts that are not the server,
	 * not a LAN ping target and not the special user type checked by Utils, it counts the failure.
	 * It can also ask the server to wake the device.
	 */
	public void handlerMessageFailure(final AbstractMessage liveshiftMessage, final SBDevice contact) {
		String peerid = contact.getTomp2pId();
		FuturePeerConnection connec = peerConnections.remove(peerid);
		if (connec != null) {
			try {
				connec.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Console.log(new String[] { "peerconnection", "message failure -- size is " + peerConnections.size() });
		// set device offline after repeated failures
		if (!Utils.isShareboardUser(contact) && !contact.getPeerAddress().equals(serverPeerAddress) && !(liveshiftMessage instanceof LANPingMessage)) {
			// With a threshold of 3, the first failure stores 1, the next two raise it to 3, and
			// the fourth removes the entry and marks the device offline.
			if (requestFailMap.containsKey(contact.getTomp2pId())) {
				int currentFailCount = requestFailMap.get(contact.getTomp2pId());
				if (currentFailCount < REQUEST_FAIL_THRESHOLD) {
					currentFailCount++;
					requestFailMap.put(contact.getTomp2pId(), currentFailCount);
				} else {
					requestFailMap.remove(contact.getTomp2pId());
					LocalPeerManager.getInstance().changeDeviceStatusToOffline(contact);
				}
			} else {
				requestFailMap.put(contact.getTomp2pId(), 1);
			}
		}
		// ask the server to wake up the device
		if (!contact.getPeerAddress().equals(serverPeerAddress)) {
			// Pings, block, download and wakeup-ping messages never trigger a wakeup request;
			// among the messages that do, a ping marks the request urgent.
			if (!(liveshiftMessage instanceof GCMPingMessage) && !(liveshiftMessage instanceof LANPingMessage)
					&& !(liveshiftMessage instanceof BlockRequestMessage)
					&& !(liveshiftMessage instanceof LanDownloadRequestMessage)
					&& !(liveshiftMessage instanceof PublicIPDownloadRequestMessage)) {
				if (!Utils.isShareboardUser(contact)) {
					Console.log(new String[] { "peerconnection", "sbpeer:::GCM GCM GCM GCM SENDING SENDING  " + contact.getPeerAddress() });
					boolean isUrgent = false;
					if (liveshiftMessage instanceof PingMessage) {
						isUrgent = true;
					}
					PeerAddress peerAddressToWakeup = LocalPeerManager.getInstance()
							.getOriginalPeerAddress(contact.getPeerId(), contact.getDeviceId());

					// The wakeup targets the original address kept by LocalPeerManager; when none
					// is known, nothing is sent. The request goes to the server without blocking
					// and with no callback.
					if (peerAddressToWakeup != null)
						sendMessageToServer(new DeviceWakeupGCMRequestMessage(peerAddressToWakeup, isUrgent,
								contact.getDeviceId(), contact.getPeerId()), false, null);
				}
			}
		}
	}

	/**
	 * Handles the three outcomes of a direct send: success without a reply body, success with a
	 * reply, and failure. It keeps the retry budget of the attempt it belongs to.
	 */
	class SBPeerFutureDirectListener extends BaseFutureAdapter<FutureDirect> {
		int countDown = 0;
		final SBClientCallback callback;
		final SBDevice contact;
		final AbstractMessage liveshiftMessage;
		final String peerid;

		public SBPeerFutureDirectListener(AbstractMessage liveshiftMessage, SBDevice contact, int countDown,
				SBClientCallback callback) {
			this.callback = callback;
			this.contact = contact;
			this.liveshiftMessage = liveshiftMessage;
			this.peerid = contact.getPeerId();
			this.countDown = countDown;
		}

		/**
		 * Replies decoded here go through the same incoming handler as unsolicited messages,
		 * together with the original callback.
		 */
		@Override
		public void operationComplete(FutureDirect future) throws Exception {

			// An empty reply counts as success only for a ping to a device that is not the server;
			// for any other message it is reported as a failure.
			if (future.isSuccess() && future.buffer() == null) {
				Console.log(liveshiftMessage, "future.isSuccess() && future.getBuffer()==null");
				Console.log(liveshiftMessage, "callback is " + callback);
				// an empty reply to a ping means the device is online
				if (liveshiftMessage instanceof PingMessage
						&& !(contact.getPeerAddress().equals(serverPeerAddress))  && !Utils.isShareboardUser(contact)) {
					LocalPeerManager.getInstance().changeDeviceStatusToOnline(contact);
					requestFailMap.remove(contact.getTomp2pId());
					if (callback != null)
						callback.onSuccess(true);
				} else {
					if (callback != null)
						callback.onFailure(new Exception("future.getBuffer() is null"));
				}

			} else if (future.isSuccess() && future.buffer() != null) {// respond
				// to
				// successfull
				// messages

				try {
					if (!contact.getPeerAddress().equals(serverPeerAddress) && !Utils.isShareboardUser(contact)) {
						LocalPeerManager.getInstance().changeDeviceStatusToOnline(contact);
						requestFailMap.remove(contact.getTomp2pId());
					}
					// The whole readable reply is copied out before decoding; the offset passed to
					// getMessage is 0.
					byte[] bytes = new byte[future.buffer().buffer().readableBytes()];
					future.buffer().buffer().readBytes(bytes);
					AbstractMessage message = incomingMessageHandler.getMessage(contact.getPeerAddress(), bytes, 0);
					incomingMessageHandler.handleIncomingMessage(message, callback);
					// Setting registered here is what makes a blocking register send return true.
					if (liveshiftMessage instanceof RegisterMessage
							|| liveshiftMessage instanceof RegisterCodeConfirmMessage) {
						registered = true;
					}
					Console.log("Recieved Message Size : " + message + " " + format(bytes.length));
				} catch (Exception e) {
					logger.error("error handling IncomingMessage:" + e.getMessage());
					if (callback != null)
						callback.onFailure(new Exception("error handling IncomingMessage:"));
					e.printStackTrace();

				}
			} else {// message failed to reach peer
				String failedReason = future.failedReason();
				Console.log("Message Failure for " + contact.getName() + "deviceid-"+contact.getDeviceId() + liveshiftMessage
						+ " sbpeer:::Online future failed " + failedReason);
				// Background and LAN pings are resent without blocking after 2 seconds with one
				// fewer retry. The timer cancels itself inside run so that its thread ends after
				// the single retry.
				if ((liveshiftMessage instanceof BGPingMessage|| liveshiftMessage instanceof LANPingMessage)) {
					// retry background and LAN pings after 2 seconds
					final Timer retryTimer = new Timer();
					retryTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							retryTimer.cancel();
							sendMessage(liveshiftMessage, contact, false, countDown - 1, callback);
						}
					}, 2000);
				} else {
					// Flags a failed ping or block-attach request for the send result on this
					// thread.
					if (liveshiftMessage instanceof PingMessage || liveshiftMessage instanceof BlockAttachRequestMessage) {
						pingFailed.set(true);
					}
					handlerMessageFailure(liveshiftMessage, contact);
					if ((liveshiftMessage instanceof LanDownloadRequestMessage
							|| liveshiftMessage instanceof PublicIPDownloadRequestMessage) && callback != null) {
						String reason = "UNKNOWN";
						// Download requests get a reason the caller can match on: "PEER_ABORT"
						// when the library's failure text contains it, otherwise "UNKNOWN".
						if (failedReason.contains("PEER_ABORT")) {
							reason = "PEER_ABORT";
						}
						callback.onFailure(new Exception(reason));
					} else {
						if (callback != null) {
							callback.onFailure(new Exception("Message failed"));
						}
					}
				}

			}

		}
	}

	/**
	 * Must be called before startListening, which throws without a handler.
	 */
	public void registerIncomingMessageHandler(final IncomingMessageHandler incomingMessageHandler) {
		this.incomingMessageHandler = incomingMessageHandler;
	}

	public IncomingMessageHandler getIncomingMessageHandler() {
		return incomingMessageHandler;
	}

	/**
	 * Listens for incoming messages, once the method is called it will respond
	 * to incoming message requests - your handler must be registered by calling
	 * {@link SBPeer#registerIncomingMessageHandler(IncomingMessageHandler)}
	 */
	public void startListening() throws Exception {
		if (incomingMessageHandler == null) {
			throw new Exception("registerIncomingMessageHandler() must be called before startListening()");
		}
		Console.log("Start listening");
		receiveMessages = true;
		peer.rawDataReply(new RawDataReply() {
			// Returning null sends no reply body; this happens when listening is off or the
			// handler produces no reply. A reply gets this peer's uid-derived id before it is
			// serialized into a new buffer.
			@Override
			public Buffer reply(PeerAddress sender, final Buffer requestBuffer, boolean complete) throws Exception {
				AbstractMessage replyMessage = null;
				if (receiveMessages) {
					// handle incoming message
					byte[] bytes = new byte[requestBuffer.buffer().readableBytes()];
					requestBuffer.buffer().readBytes(bytes);

					AbstractMessage message = incomingMessageHandler.getMessage(sender, bytes, 0);
					Console.log("PEER:::message recieved" + message + " send by " + sender);
					replyMessage = incomingMessageHandler.handleIncomingMessage(message,null);
					if (replyMessage != null)
						replyMessage.setPeerId(getNumber160Old().toString());

					Console.log("PEER:::message reply" + replyMessage + " to " + sender);
				}
				if (replyMessage == null)
					return null;
				ByteBuf bu = Unpooled.copiedBuffer(replyMessage.toByteArray());
				return new Buffer(bu);

			}
		});

	}

	/**
	 * Only drops later requests and shuts down the handler; the reply hook stays installed on the
	 * peer.
	 */
	public void stopListening() {
		receiveMessages = false;
		incomingMessageHandler.shutdown();

	}
	
	

	/**
	 * Shuts the peer down and closes the hotspot socket, which ends the hotspot thread.
	 */
	public void shutdown() throws InterruptedException {
		connected = false;
		peer.shutdown();
		try {
			if(hotspotSocket!=null) {
				hotspotSocket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public PeerAddress getPeerAddress() {
		return peer.peerAddress();
	}

	/**
	 * Wraps the server address in a contact marked ONLINE and not local, so it passes the offline
	 * and local-peer checks in sendMessage. With no server address it fails at once and returns
	 * false.
	 */
	public boolean sendMessageToServer(final AbstractMessage message, final boolean blockUntilReply,
			final SBClientCallback callback) {
		boolean sent = false;
		if (getServerPeerAddress() == null) {
			if (callback != null) {
				callback.onFailure(new Exception("Server peer address is null"));
			} else {
				Console.log(this, "Weired Server Peer address should not be null");
			}
		} else {
			final SBDevice contact = new SBDevice(deviceId, serverPeerAddress, getNumber160Old().toString());
			contact.setStatus(SBDevice.Status.ONLINE);
			contact.setLocalPeer(false);
			sent = sendMessage(message, contact, blockUntilReply, callback);
		}
		return sent;
	}

	/**
	 * Reads the first line served by the configured external-IP URL. Any URL or I/O error yields
	 * null, which connect treats as being unable to tell.
	 */
	private String getExternalIP() {
		try {
			URL whatismyip = new URL(SBPlatformImpl.getInstance().getConfiguration().getExternalIpUrl());
			try (BufferedReader in = new BufferedReader(new InputStreamReader(whatismyip.openStream()))) {
				return in.readLine();
			}
		} catch (MalformedURLException e) {

		} catch (IOException e) {
		}
		return null;

	}

	public void registerSendFileDataListener(final SendFileDataListner liveShiftSendFileDataListner) {
		uiListener.put(ListenerType.SEND_FILE_LISTENER, liveShiftSendFileDataListner);

	}

	public static void registerNotificationEventListener(NotificationEventListener notificationEventListener) {
		uiListener.put(ListenerType.NOTIFICATION_EVENT_LISTENER, notificationEventListener);
	}

	public static void registerWakeLockListener(WakeLockListener wakeLockListener) {
		uiListener.put(ListenerType.WAKE_LOCK_LISTENER, wakeLockListener);
	}

	public DomainService getDomainService() {
		return domainService;
	}

	/**
	 * Puts a "counter" handler ahead of the existing handlers and keeps their order through a
	 * LinkedHashMap. All TCP channels built with this filter share one counter, and all UDP
	 * channels share the other.
	 */
	private PipelineFilter createFilter() {
		final CountConnectionOutboundHandler ccohTCP = new CountConnectionOutboundHandler();
		final CountConnectionOutboundHandler ccohUDP = new CountConnectionOutboundHandler();
		PipelineFilter pf = new PipelineFilter() {
			@Override
			public Map<String, Pair<EventExecutorGroup, ChannelHandler>> filter(
					final Map<String, Pair<EventExecutorGroup, ChannelHandler>> channelHandlers, final boolean tcp,
					final boolean client) {
				final Map<String, Pair<EventExecutorGroup, ChannelHandler>> retVal = new LinkedHashMap<String, Pair<EventExecutorGroup, ChannelHandler>>();
				retVal.put("counter", new Pair<EventExecutorGroup, ChannelHandler>(null, tcp ? ccohTCP : ccohUDP));
				retVal.putAll(channelHandlers);
				return retVal;
			}
		};
		return pf;
	}

	/**
	 * Closes and forgets all cached peer connections.
	 */
	public void flushAllCachedPeerConnection() {
		// Works on the static map, so it closes connections cached by every SBPeer instance.
		Console.log(new String[] { "peerconnection", "start flushing all peer connection ..size is" + peerConnections.size() });
		for (FuturePeerConnection connec : peerConnections.values()) {
			if (connec != null) {
				try {
					connec.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		peerConnections.clear();
		Console.log(new String[] { "peerconnection", "end flushed all peer connection ..size is" + peerConnections.size() });
	}

	/**
	 * Both bounds are strict and division truncates: 5000 gives "4 kb", while exactly 1024 or
	 * 1048576 bytes fall through to plain bytes.
	 */
	private String format(int bytes) {
		if (bytes > 1024 && bytes < 1024 * 1024) {
			return ((bytes / 1024) + " kb");
		} else if (bytes > 1024 * 1024 && bytes < 1024 * 1024 * 1024) {
			return ((bytes / 1024 / 1024) + " mb");
		} else {
			return bytes + " b";
		}
	}

	public String getStoredExternalIp() {
		return myExternalIp;
	}

	public int getDeviceId() {
		return deviceId;
	}

	/**
	 * Changing the device id changes the per-device peer id, so the peer is rebound on the
	 * DomainService port. A failed bind is only logged. When the old peer was running, connected
	 * is cleared and connect has to run again.
	 */
	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
		// rebind the peer so it uses the new device id
		boolean isPortBinded = bindPort(domainService.getLocalPort());
		if (!isPortBinded) {
			Console.log(ONLINE_TAG, "not able to bind port", isPortBinded + "");
		}
	}

	/**
	 * Keeps myContact's local IP in step with the stored value once myContact exists.
	 */
	public void setLocalIp(String localip) {
		localIp = localip;
		if (myContact != null) {
			myContact.setLocalIp(localip);
		}
	}

	public static void registerGCMDesktopListner(DesktopGcmListner desktopGCMListener) {
		uiListener.put(ListenerType.GCM_DESKTOP_LISTENER, desktopGCMListener);
	}

	public static void registerLanNotificationListner(LanNotificationListner lanNotificationListner) {
		uiListener.put(ListenerType.LAN_NOTIFICATION_LISTENER, lanNotificationListner);
	}
	
	/**
	 * Test path that uses a single relay string of the form host:port:id without trimming it. The
	 * discover future is marked failed before relay setup starts, and no port-forwarding future is
	 * passed. Unlike connect, it does not update the stored IPs or myContact.
	 */
	public ConnectionState connectForTest(String relayString) {
		List<String> downloadRelays =  new ArrayList<String>();
		downloadRelays.add(relayString);
		try {
			PeerNAT peerNAT = new PeerBuilderNAT(peer).start();
			Console.log("Online : stage 1");
			PeerAddress pa = getServerPeerAddress();
			Console.log("Online:: download relays are:::" + relayString);
			for (String s : downloadRelays) {
				String[] array = s.split(":");
				if (array.length == 3) {
					InetSocketAddress socketAddress = new InetSocketAddress(array[0], Integer.parseInt(array[1]));
					PeerAddress relay = new PeerAddress(new Number160(Integer.parseInt(array[2])), socketAddress);
					Console.log("Online::: relay is " + array);
					peerNAT.addRelay(relay);
				}
			}

			Console.log("Online : stage 2");
			FutureDiscover fd = peer.discover().peerAddress(pa).discoverTimeoutSec(5).start();
			fd.failed("test failed");
			FutureRelayNAT frn = peerNAT.startRelay(fd, null);
			Console.log("Online : stage 3");
			frn.awaitUninterruptibly();
			if (!frn.isSuccess()) {
				Console.log("Online Relay failed" + frn.failedReason());
				connected = false;
				throw new DHTConnectionException();
			}else {
				connected=true;
				Console.log("Online Relay succesful");
			}
		} catch (Exception e) {
			connected = false;
			e.printStackTrace();
		}
		
		return (!connected) ? ConnectionState.NOT_CONNECTED : ConnectionState.CONNECTED;
	}


}
