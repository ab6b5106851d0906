/*
 * Turns the metadata map of a LAN-discovered service into an SBDevice and returns it, never null.
 * A newly built PeerAddress is compared byte for byte with the one on the cached device for the
 * same peer and device id. On a match the cached object is refreshed and returned. Otherwise the
 * new device is registered and returned.
 */
package com.sb.discovery;

import com.sb.platform.core.SBDevice;
import com.sb.platform.core.util.Console;
import com.sb.platform.core.vicinage.LocalPeerManager;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Map;

import net.tomp2p.peers.Number160;
import net.tomp2p.peers.PeerAddress;

/**
 * utility method to build SBDevice from LAN based service info such as JMDNS.
 * It reuses the device cached in LocalPeerManager when its PeerAddress is unchanged,
 * otherwise it adds the newly built device to LocalPeerManager of core.
 * 
 *
 */
public class DiscoveryUtil {

    
	public static SBDevice buildDeviceInfo (final Map<String, String> params ) {
		String host = params.get(DiscoveryHelper.HOST);
		String tcp = params.get(DiscoveryHelper.TCP_PORT);
		String ucp = params.get(DiscoveryHelper.UDP_PORT);
		String peerId = params.get(DiscoveryHelper.PEER_ID);
		// A missing or non-numeric device id throws NumberFormatException out of this method.
		int deviceId = Integer.parseInt(params.get(DiscoveryHelper.DEVICE_ID));
		String  s = params.get(DiscoveryHelper.TYPE);
		String model = params.get(DiscoveryHelper.MODEL_NO);
		String deviceType = params.get(DiscoveryHelper.DEVICE_TYPE);
		String osType = params.get(DiscoveryHelper.OS_TYPE);
		InetAddress hostAddress = null;
		try {
			hostAddress = InetAddress.getByName(host);
		} catch (UnknownHostException e) {
			// An unresolvable host is only printed, and hostAddress stays null for the PeerAddress
			// below.
			e.printStackTrace();
		}
		// Absent ports default to -1 instead of failing.
		if (tcp == null){
			tcp = "-1";
		}
		int tcpPort = Integer.parseInt(tcp);
		if (ucp == null) ucp="-1";
		int udpPort   = Integer.parseInt(ucp);
		Number160 pId = new Number160(peerId);
		// Each device of a peer gets its own id, derived from the peer id text plus "_" and the
		// device id; for example, device 3 appends "_3".
		Number160 devicepid = Number160.getNumberFromUid(pId.toString()+"_"+deviceId);
		
		PeerAddress paNew = new PeerAddress(devicepid,hostAddress,tcpPort,udpPort);
		final SBDevice hotspotContact = new SBDevice(deviceId,paNew,peerId);
		SBDevice deviceFromCache  = LocalPeerManager.getInstance().getDeviceFromCache(peerId, deviceId);
		if (deviceFromCache !=null && Arrays.equals(deviceFromCache.getPeerAddress().toByteArray(),paNew.toByteArray())){
			Console.log("Peer address from cache is same"+deviceFromCache.getPeerAddress());
			// The cached device keeps its earlier device type and OS type; only the local flag,
			// name and status are refreshed.
			deviceFromCache.setLocalPeer(true);
			deviceFromCache.setName(model);
			deviceFromCache.setStatus(SBDevice.Status.ONLINE);
			LocalPeerManager.getInstance().notifyListeners(deviceFromCache);
		}else{
			hotspotContact.setDeviceType(deviceType);
			hotspotContact.setOsType(osType);
			hotspotContact.setName(model);
			hotspotContact.setStatus(SBDevice.Status.ONLINE);
		    LocalPeerManager.getInstance().addNetworkPeer(hotspotContact);
		    deviceFromCache = hotspotContact;
		}
		
		return deviceFromCache;
	}
	
}
