/*
 * Keeps one shared cache of remote devices, keyed by peer id and device id, and tracks which of
 * them can be reached on the local network. refresh() checks incoming device lists against the
 * database copy or the cached copy, then calls notifyListeners for each device. notifyListeners
 * calls the subscribed RemoteContactListeners when the device is ONLINE and then applies any
 * unsubscriptions queued for that key. Lookups fill the cache from the DbListener and may start a
 * LAN ping through checkInSameNetwork, whose callback marks the shared device object as local or
 * not.
 */
package com.sb.platform.core.vicinage;

import static com.sb.platform.core.p2p.SBPeer.getListener;

import com.sb.platform.core.SBContactInfo;
import com.sb.platform.core.SBDevice;
import com.sb.platform.core.SBDevice.Status;
import com.sb.platform.core.SBDevice.Type;
import com.sb.platform.core.messages.LANPingMessage;
import com.sb.platform.core.p2p.SBPeer.ListenerType;
import com.sb.platform.core.util.Console;
import com.sb.platform.core.util.InternetCheck;
import com.sb.platform.core.util.RemoteContactListener;
import com.sb.platform.platforminterface.SBClientCallback;
import com.sb.platform.platforminterface.SBPlatformImpl;
import com.sb.platform.ui.listeners.DbListener;
import com.sb.platform.ui.listeners.PreferenceListener;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import net.tomp2p.peers.PeerAddress;

public class LocalPeerManager {
	/**
	 * Created lazily by getInstance under the class lock.
	 */
	private static LocalPeerManager localPeerManager;
	private SBDevice myDevice;
	/**
	 * Despite the name, entries can be in any status, because lookups cache whatever the database
	 * returns. Entries are added on lookup and by addNetworkPeer, and removed by refresh and
	 * clearNetworkPeersCache.
	 */
	private Map<String, SBDevice> onlinePeers = new ConcurrentHashMap<String, SBDevice>();
	/**
	 * Each value is a plain HashSet, so every read or write of a set synchronizes on that set.
	 */
	private Map<String, Set<RemoteContactListener>> peerIdVsListeners = new ConcurrentHashMap<String, Set<RemoteContactListener>>();
	/**
	 * Listeners queued for removal; they are taken out of peerIdVsListeners only at the next
	 * notifyListeners for the same key.
	 */
	private Map<String, Set<RemoteContactListener>> peerIdVsUnsubscribers = new ConcurrentHashMap<String, Set<RemoteContactListener>>();
	/**
	 * Static, so the first own-device change seen with a null device list only clears this flag
	 * and does not wipe the cache.
	 */
	private static AtomicBoolean isFirstTime = new AtomicBoolean(true);
	
	private LocalPeerManager() {
	}

	public static synchronized LocalPeerManager getInstance() {
		if (null == localPeerManager) {
			localPeerManager = new LocalPeerManager();
		}
		return localPeerManager;
	}

	public void refresh(List<SBContactInfo> contacts) {
		for(SBContactInfo c:contacts) {
			// Devices from contact lists are always compared against the database copy.
			refresh(c.getSbdevices().values(), true);
		}
	}
	/**
	 * A null device list runs only the own-device check. fromServer picks what each device is
	 * compared with: the database record when true, the cached entry when false.
	 */
	public void refresh(Collection<SBDevice> devices, boolean fromServer) {
		SBDevice myNewContact = SBPlatformImpl.getInstance().getSBPeer()
				.getPeerDevice();
		// myDevice starts as null, so the first non-null own device always counts as a change.
		if (null != myNewContact && !myNewContact.equals(myDevice)) {
			/*
			 * Our own device changed: unless this is the first call, drop the whole
			 * cache and report a network change.
			 */
			if (devices == null && !fromServer && !isFirstTime.get()) {
				Console.log("clearing the localpeermanager");
				onlinePeers.clear();
				InternetCheck.networkChanged();
			}
			else if(devices == null && !fromServer && isFirstTime.get()) {
				// The first change only consumes the flag, so startup does not report a network
				// change.
				isFirstTime.set(false);
			}
			// Updated on every change, including calls where a device list was given.
			myDevice = myNewContact;
		}
		if (null != devices) {
			for (SBDevice device : devices) {
				String uniqueId = getUniqueId(device.getPeerId(),
						device.getDeviceId());
				SBDevice oldPeer = getDeviceFromDB(device.getPeerId(),
						device.getDeviceId());
				// When the cache has no entry, oldPeer is null and equals fails, so the changed
				// branch runs and finds nothing to remove.
				if (!fromServer)
					oldPeer = onlinePeers.get(uniqueId);
				if (!device.equals(oldPeer)) {
					/*
					 * The device changed: drop the cached entry unless its local IP and port
					 * are still the same.
					 */
					SBDevice memoryDevice = onlinePeers.get(uniqueId);
					if (memoryDevice != null) {
						boolean check = checkIfLocalIpAndPortAreSame(device, memoryDevice);
						if (!check)
							onlinePeers.remove(uniqueId);

					} 
				}
				else {
					// Copies the new status onto the stored object instead of replacing it, so
					// existing holders of that instance see the change.
					oldPeer.setStatus(device.getStatus());
				}
				// Runs for every device, changed or not.
				notifyListeners(device);
			}
		}
	}

	/**
	 * Just do a sanity check whether the old one's local IP and port remains the same
	 */
	private boolean checkIfLocalIpAndPortAreSame(SBDevice device,
			SBDevice memoryDevice) {
		// True only when the cached device is not of type INTERNET and the TCP port, local IP
		// (null-safe), peer id and device id all match.
		if (!memoryDevice.getType().equals(Type.INTERNET) && device.getPeerAddress().tcpPort() == memoryDevice.getPeerAddress().tcpPort() && Objects.equals(device.getLocalIp(), memoryDevice.getLocalIp()) 
				&& device.getPeerId().equals(memoryDevice.getPeerId()) && device.getDeviceId() == memoryDevice.getDeviceId())
		    return true;
		return false;
	}
	public void notifyListeners(SBDevice device) {
		String uniqueId = getUniqueId(device.getPeerId(), device.getDeviceId());
		if (device.getStatus().equals(Status.ONLINE)) {
			Set<RemoteContactListener> listeners = peerIdVsListeners
					.get(uniqueId);
			if (null != listeners && listeners.size() > 0) {
				// The copy is taken under the set's lock so listeners run without holding it, and
				// a callback can subscribe without changing the set mid-iteration.
				List<RemoteContactListener> snapshot;
				synchronized (listeners) {
					snapshot = new ArrayList<RemoteContactListener>(listeners);
				}
				for (RemoteContactListener listener : snapshot) {
					listener.notifiy(device);
				}
			}
		}
		// Runs after the callbacks, so a listener queued for removal still gets this notification.
		// It also runs for devices that are not ONLINE.
		handleUnsubscriptions(device.getPeerId(), device.getDeviceId());
	}

	/**
	 * Sets the local-peer flag in one of three ways. Two addresses that are not relayed and share
	 * the same public address mean local. A stored external IP that equals our local IP, or a
	 * remote public address that equals its local IP, means not local. Otherwise the device is
	 * pinged on its local IP. With no local IP the flag is left unchanged.
	 */
	private void checkInSameNetwork(SBDevice device, boolean blockuntilcheck) {
		try {
			if (SBPlatformImpl.getInstance().getSBPeer() != null
					&& SBPlatformImpl.getInstance().getSBPeer().getPeerDevice() != null) {
				// Reads the current own device without replacing the value that refresh() compares against.
				SBDevice myDevice = SBPlatformImpl.getInstance().getSBPeer().getPeerDevice();
				String externalIp = SBPlatformImpl.getInstance().getSBPeer().getStoredExternalIp();
				if (!myDevice.getPeerAddress().isRelayed() && !device.getPeerAddress().isRelayed() && 
						myDevice.getPeerAddress().inetAddress().equals(device.getPeerAddress().inetAddress())) {
					device.setLocalPeer(true);
				} else if (externalIp != null && (externalIp.equals(myDevice.getLocalIp()) || device.getPeerAddress().inetAddress().getHostAddress().equals(device.getLocalIp()))){
					device.setLocalPeer(false);
				}
				
				else {
					final PeerAddress pa = device.getPeerAddress();
					final SBDevice dummyContact;
					final PeerAddress paNew;
					String localIp = device.getLocalIp();
					if(localIp != null && !localIp.isEmpty()) {
						// Ping the device on its local IP to see whether it is reachable over the LAN
						paNew = new PeerAddress(pa.peerId(), InetAddress.getByName(localIp), pa.tcpPort(), pa.udpPort());
						dummyContact = new SBDevice(device.getDeviceId(), paNew, device.getPeerId());
						// Left empty when no preference listener is registered.
						String s = "";
						PreferenceListener pf = (PreferenceListener) getListener(ListenerType.PREFERENCE_LISTENER);
						if(pf != null)
							s = pf.getHotspotDetail();
						LANPingMessage pingMessage = new LANPingMessage(true, s);
						// Both callbacks change the cached instance that callers share. On success
						// the device's address becomes the LAN address, which is why
						// getOriginalPeerAddress reads the database copy for local peers.
						SBClientCallback callback = new SBClientCallback() {

							@Override
							public <T> void onSuccess(T result) {
								device.setType(Type.INTERNET_JMDNS);
								device.setLocalPeer(true);
								device.setPeerAddress(paNew);
								Console.log("LANPINGMEssage success");
								
							}

							@Override
							public void onFailure(Throwable caught) {
								device.setLocalPeer(false);
								Console.log("LANPINGMEssage failure");
								
							}
							
						};
						SBPlatformImpl.getInstance().getSBPeer()
						.sendMessage(pingMessage, dummyContact,blockuntilcheck, callback);
					}

				}
			}
			else {
				// Without our own peer device nothing can be compared, so the device is left as it
				// was.
				Console.log("SameNetwork", "Returning");
			}
		} catch (UnknownHostException e) {
			device.setLocalPeer(false);
		}
	}

	public SBDevice getDevice(String peerId, int deviceId) {
		return getDevice(peerId, deviceId, false, false);
	}
	public SBDevice getDeviceAfterLanCheck(String peerId, int deviceId) {
		return getDevice(peerId, deviceId, true, true);
	}
	/**
	 * A cache hit returns at once unless blockUntilCheck is set. A miss loads the device from the
	 * database and caches it. forcefullyCheck re-checks any INTERNET device; otherwise only
	 * devices not yet verified are checked.
	 */
	private SBDevice getDevice(String peerId, int deviceId, boolean blockUntilCheck, boolean forcefullyCheck) {
		String uniqueId = getUniqueId(peerId, deviceId);
		// Interning gives equal keys the same monitor, so concurrent lookups of one device do not
		// load or ping it twice. That string is shared across the JVM, so other code locking on it
		// would contend.
		synchronized (uniqueId.intern()) {
			SBDevice device = onlinePeers.get(uniqueId);
			if (null == device) {
				DbListener db = (DbListener) getListener(ListenerType.DATABASE_LISTENER);
				if (null != db) {
					device = db.getDevice(peerId, deviceId);
					if (null != device) {
						onlinePeers.put(uniqueId, device);
					}
				}
			}
			else if(!blockUntilCheck) {
				return device;
			}
			if (forcefullyCheck && null != device && Type.INTERNET.equals(device.getType())) {
				checkInSameNetwork(device, blockUntilCheck);
			} else if (null != device && !device.isLocalPeerVerified()) {
				checkInSameNetwork(device, blockUntilCheck);
			}
			return device;
		}
	}
	/**
	 * Works like getDevice, but seeds the cache with the given database copy. An existing cached
	 * entry wins over the argument.
	 */
	private SBDevice getCachedDevice(SBDevice deviceFromDB, boolean blockUntilCheck) {
		String uniqueId = getUniqueId(deviceFromDB.getPeerId(), deviceFromDB.getDeviceId());
		synchronized (uniqueId.intern()) {
			SBDevice device = onlinePeers.get(uniqueId);
			if (null == device) {
				onlinePeers.put(uniqueId, deviceFromDB);
				device = deviceFromDB;
			}
			else if(!blockUntilCheck) {
				return device;
			}

			if (null != device && !device.isLocalPeerVerified()) {
				checkInSameNetwork(device, blockUntilCheck);
			}
			return device;
		}
	}
	/**
	 * Devices are cached even when there is no contact record; in that case null is returned.
	 */
	public SBContactInfo getContactWithDevices(String peerid) {
		DbListener db = (DbListener) getListener(ListenerType.DATABASE_LISTENER);
		SBContactInfo info = getContactInfo(peerid);

        if(db != null) {
            ArrayList<SBDevice> devices = db.getAllContactDevices(peerid);
            HashMap<Integer, SBDevice> infoDevices = new HashMap<Integer, SBDevice>();
            for (SBDevice deviceFromDB : devices) {
            	// Non-blocking, so a device that is already cached comes back without a LAN check.
            	SBDevice cachedDevice =  getCachedDevice(deviceFromDB, false);
            	infoDevices.put(cachedDevice.getDeviceId(), cachedDevice);
            }
            if(info!=null) {
            	info.setSbdevices(infoDevices);
            }
            return info;
        } else{
            return info;
        }
	}

	/**
	 * With no stored contact, a new one is built and named after the device. The device map holds
	 * at most this one device, or is empty when the lookup fails.
	 */
	public SBContactInfo getContactWithOneDevice(String peerid, int deviceid) {
		SBContactInfo contact = getContactInfo(peerid);
		SBDevice device = getDevice(peerid,deviceid);
		HashMap<Integer,SBDevice> tmp_devices = new HashMap<>();
		String contactName;
		if(contact == null) {
			contact = new SBContactInfo(peerid);
			contactName = device != null ? device.getName() : null;
		}
		else {
			contactName = contact.getName();
		}
		if(device != null) {
			tmp_devices.put(deviceid,device);
		}
		else
		{
			Console.log("Something wrong");
		}
		contact.setSbdevices(tmp_devices);
		contact.setName(contactName);
		return contact;
	}

	public void addNetworkPeer(SBDevice device) {
		String uniqueId = getUniqueId(device.getPeerId(), device.getDeviceId());
		// Overwrites any cached entry and marks it local before listeners are told.
		onlinePeers.put(uniqueId, device);
		device.setLocalPeer(true);
		notifyListeners(device);
	}

	/**
	 * Returns the local peers except our own device. Without preferences the values stay null and
	 * 0, so only a device with a null peer id and device id 0 is left out.
	 */
	public List<SBDevice> getNetworkPeers() {
		String myPeerId = null;
		int myDeviceId = 0;
		PreferenceListener pf = (PreferenceListener) getListener(ListenerType.PREFERENCE_LISTENER);
		if(pf != null) {
			myPeerId = pf.getPeerId();
			myDeviceId = pf.getDeviceId();
		}
		List<SBDevice> list = new ArrayList<SBDevice>();
		for (String uniqueId : onlinePeers.keySet()) {
			SBDevice device = onlinePeers.get(uniqueId);
			if (device.isLocalPeer()) {
				if (!Objects.equals(device.getPeerId(), myPeerId)
						|| device.getDeviceId() != myDeviceId)
					list.add(device);
			}
		}
		return list;
	}

	/**
	 * Local peers with a pending download are kept. ConcurrentHashMap iterators support remove
	 * during the loop.
	 */
	public void clearNetworkPeersCache() {
		Iterator<Entry<String, SBDevice>> iter = onlinePeers.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, SBDevice> entry = iter.next();
			SBDevice device = entry.getValue();
			if (device.isLocalPeer()) {
				boolean isPendingDownloads = SBPlatformImpl.getInstance()
						.isAnyPendingDownloadForDevice(device.getPeerId(),
								device.getDeviceId());
				if (!isPendingDownloads) {
					iter.remove();
				}
			}
		}
	}

	/**
	 * Rejects a null or empty uid, a null listener and device id -1. Returns false for a duplicate
	 * listener or an exception.
	 */
	public boolean subsribe(String remoteUid, int remoteDeviceId, RemoteContactListener listener) {
		boolean result = false;
		if (null != remoteUid && !remoteUid.isEmpty() && null != listener && remoteDeviceId != -1) {
			String uniqueId = getUniqueId(remoteUid, remoteDeviceId);
			try {
				result = true;
				Set<RemoteContactListener> listeners = peerIdVsListeners
						.get(uniqueId);
				// Double-checked creation under the map lock, so two first subscribers for one key
				// share a single set.
				if (null == listeners) {
					synchronized (peerIdVsListeners) {
						listeners = peerIdVsListeners.get(uniqueId);
						if (null == listeners) {
							listeners = new HashSet<RemoteContactListener>();
							peerIdVsListeners.put(uniqueId, listeners);
						}
					}
				}
				synchronized (listeners) {
					if (listeners.contains(listener)) {
						result = false;
					} else {
						listeners.add(listener);
					}
				}
			} catch (Exception e) {
				result = false;
				Console.log(this, "subsribe", e.toString());
			}
		}
		return result;
	}

	private void handleUnsubscriptions(String contactUid, int deviceId) {
		String uniqueId = getUniqueId(contactUid, deviceId);
		Set<RemoteContactListener> unsubscribers = peerIdVsUnsubscribers
				.get(uniqueId);
		if (null != unsubscribers) {
			Set<RemoteContactListener> subscriptionSet = peerIdVsListeners
					.get(uniqueId);
			synchronized (peerIdVsUnsubscribers) {
				// The two-argument remove deletes the entry only if it still maps to this set.
				// Listeners added to this set before the loop below are still applied.
				peerIdVsUnsubscribers.remove(uniqueId, unsubscribers);
			}
			synchronized (unsubscribers) {
				for (RemoteContactListener remoteContactListener : unsubscribers) {
					if (null != subscriptionSet) {
						synchronized (subscriptionSet) {
							subscriptionSet.remove(remoteContactListener);
						}
					}
				}
			}
		}
	}

	/**
	 * Does not remove the listener at once. It is removed at the next notifyListeners for this
	 * key. Returns true unless an exception occurs.
	 */
	public boolean unsubscribe(String remoteUid, int remoteDeviceId,RemoteContactListener listener) {
		boolean result = true;
		try {
			String uniqueId = getUniqueId(remoteUid, remoteDeviceId);
			Set<RemoteContactListener> unsubscribers = peerIdVsUnsubscribers
					.get(uniqueId);
			synchronized (peerIdVsUnsubscribers) {
				// The read above is redone under the lock, so creating the set and adding to it is
				// atomic with handleUnsubscriptions.
				unsubscribers = peerIdVsUnsubscribers.get(uniqueId);
				if (null == unsubscribers) {
					unsubscribers = new HashSet<RemoteContactListener>();
					peerIdVsUnsubscribers.put(uniqueId, unsubscribers);
				}
				synchronized (unsubscribers) {
					unsubscribers.add(listener);
				}
			}
		} catch (Exception e) {
			result = false;
			Console.log(this, "unsubscribe", e.toString());
		}
		return result;
	}

	public void changeDeviceStatusToOnline(SBDevice device) {
		DbListener db = (DbListener) getListener(ListenerType.DATABASE_LISTENER);
		// Acts only when the passed device says OFFLINE and the stored copy is not already ONLINE.
		// It then saves the new status and refreshes against the cache, which notifies listeners.
		if (Status.OFFLINE.equals(device.getStatus())) {
			SBDevice c = getDevice(device.getPeerId(), device.getDeviceId());
			if (c != null && !c.getStatus().equals(Status.ONLINE)) {
				device.setStatus(Status.ONLINE);
				db.updateStatus(device);
				getInstance().refresh(Arrays.asList(device), false);
			}
		}
	}
	
	public void changeDeviceStatusToOffline(SBDevice device) {
		DbListener db = (DbListener) getListener(ListenerType.DATABASE_LISTENER);
		// Mirror of the online case: the passed device must say ONLINE and the stored copy must
		// not already be OFFLINE.
		if (Status.ONLINE.equals(device.getStatus())) {
			SBDevice c = getDevice(device.getPeerId(), device.getDeviceId());
			if (c != null && !c.getStatus().equals(Status.OFFLINE)) {
				device.setStatus(Status.OFFLINE);
				db.updateStatus(device);
				getInstance().refresh(Arrays.asList(device), false);
			}
		}
	}

	public void updateContactStatusAndPeerAddress(SBDevice contact) {
		DbListener db = (DbListener) getListener(ListenerType.DATABASE_LISTENER);
		// Refresh runs before the database write, so the comparison is made with the old stored
		// record and a change is detected.
		getInstance().refresh(Arrays.asList(contact), true);
		db.updatePeerAddressAndStatus(contact);
	}

	public PeerAddress getOriginalPeerAddress(String peerId, int deviceId) {
		SBDevice device = getDevice(peerId, deviceId);
		if (null != device) {
			// A local peer's cached address may have been switched to the LAN address, so the
			// database copy's address is returned instead.
			if (device.isLocalPeer()) {
				DbListener db = (DbListener) getListener(ListenerType.DATABASE_LISTENER);
				if (null != db) {
					SBDevice contactFromDb = db.getDevice(peerId, deviceId);
					if (null != contactFromDb) {
						device = contactFromDb;
					}
				}
			}
		}
		if (device == null) {
			Console.log(this,
					"Device is null this should not happen, some bug is there");
		}
		return (null != device ? device.getPeerAddress() : null);
	}

	public SBContactInfo getContactInfo(String peerId){
		DbListener db = (DbListener) getListener(ListenerType.DATABASE_LISTENER);
        return db == null ? null : db.getContactInfo(peerId);
    }

    private SBDevice getDeviceFromDB(String peerId, int deviceId){
        DbListener db = (DbListener) getListener(ListenerType.DATABASE_LISTENER);   
        return db == null ? null : db.getDevice(peerId, deviceId);
    }
	/**
	 * For example, "abc" and 2 give "abc-2"; a null peer id gives "null-2".
	 */
	private static String getUniqueId(String peerId, int deviceId) {
		return new StringBuilder(String.valueOf(peerId)).append("-").append(String.valueOf(deviceId)).toString();
	}
	/**
	 * Reads the cache only, with no database fallback and no LAN check.
	 */
	public SBDevice getDeviceFromCache(String peerId, int deviceId) {
		String uniqueId = getUniqueId(peerId, deviceId);
        return onlinePeers.get(uniqueId);
	}
}
