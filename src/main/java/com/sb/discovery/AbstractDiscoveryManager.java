package com.sb.discovery;

import com.sb.platform.core.SBDevice;
import com.sb.platform.core.messages.LANPingMessage;
import com.sb.platform.core.p2p.SBPeer;
import com.sb.platform.core.util.Console;
import com.sb.platform.platforminterface.SBClientCallback;
import com.sb.platform.platforminterface.SBPlatformImpl;
import com.sb.platform.ui.listeners.PreferenceListener;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.Set;

import net.tomp2p.peers.Number160;
import net.tomp2p.peers.PeerAddress;

/**
 * Discovery Manager responsible for registering a device and to discover all the registered devices in the local Vicinage.
 * For every discovered service it pings the peer first and, on success, builds and caches its {@link SBDevice}
 * in the core local peer manager.
 * 
 */
public abstract class AbstractDiscoveryManager implements ServiceHandler {
	/**
	 * discovery helper used for registration and discovery
	 * @see DiscoveryHelper
	 */
	protected DiscoveryHelper discoveryHelper;
	 /**
	  * handler for discovered services
	  * @see ServiceHandler 
	  */
	protected ServiceHandler handler;
	/**
	 * flag indicating if I am registered in the vicinity
	 */
	protected volatile boolean registered = false;
    /**
     * flag indicating if I am discovering in the vicinity
     */
	protected volatile boolean discovering = false; 
	/**
	 * discovered peer's ids
	 */
	protected Set<String> discoveredIds;
	    /**
	     * registers the local device with the discovery service
	     */
		protected abstract void register();
		
		@Override 
		public void onServiceLost(Map<String, String> params) {
			//nothing for now.
		}
		
		@Override 
		public void onServiceFound(final Map<String, String> params) {
			String host = params.get(DiscoveryHelper.HOST);
			String tcp = params.get(DiscoveryHelper.TCP_PORT);
			String ucp = params.get(DiscoveryHelper.UDP_PORT);
			String peerId = params.get(DiscoveryHelper.PEER_ID);
			String s = params.get(DiscoveryHelper.MODEL_NO);
			InetAddress hostAddress = null;
			try {
				hostAddress = InetAddress.getByName(host);
			} catch (UnknownHostException e) {
				e.printStackTrace();
				return;
			}
			// Missing ports default to -1 rather than failing the parse.
			if (tcp == null){
				tcp = "-1";
			}
			if (ucp == null) ucp="-1";
			// A service without a peer id is dropped, because the device address below is derived
			// from it.
			if (peerId == null){
				Console.log("discoverymanager", "ignoring discovered service without peer id");
				return;
			}
			int deviceId;
			int tcpPort;
			int udpPort;
			Number160 pId;
			try {
				// DEVICE_ID has no default: a missing or non-numeric value makes parseInt throw
				// NumberFormatException, an IllegalArgumentException, and the service is dropped.
				deviceId = Integer.parseInt(params.get(DiscoveryHelper.DEVICE_ID));
				tcpPort = Integer.parseInt(tcp);
				udpPort   = Integer.parseInt(ucp);
				pId = new Number160(peerId);
			} catch (IllegalArgumentException e) {
				Console.log("discoverymanager", "ignoring discovered service with malformed metadata: "+e.getMessage());
				return;
			}
			
			// The id is recorded before the ping, so it stays listed even if the ping fails.
			discoveredIds.add(peerId);
			// The key is derived from "<peerId>_<deviceId>", e.g. device 2 uses "<peerId>_2", so
			// each device of one peer gets its own address.
			Number160 devicepid = Number160.getNumberFromUid(pId.toString()+"_"+deviceId);
			
			PeerAddress paNew = new PeerAddress(devicepid,hostAddress,tcpPort,udpPort);
			final SBDevice dummyContact = new SBDevice(deviceId,paNew,peerId);
			PreferenceListener pf = (PreferenceListener)SBPeer.getListener(SBPeer.ListenerType.PREFERENCE_LISTENER);
			// Without a registered preference listener an empty hotspot detail is sent.
			String s1 = pf != null?pf.getHotspotDetail():"";
 		LANPingMessage p = new LANPingMessage(true,s1);
 		SBClientCallback callback = new SBClientCallback(){
 			@Override
			public <T> void onSuccess(T result) {
 				Console.log("JMDNS Verify Message success");
 				SBDevice device = DiscoveryUtil.buildDeviceInfo(params);;
				
 			}
 			@Override
			public void onFailure(Throwable caught) {
				Console.log("JMDNS Failure Message failure");
				
			}
			
			
		};
		SBPlatformImpl.getInstance().getSBPeer().sendMessage(p, dummyContact, false, callback);
		}
		/**
		 * starts vicinity based discovery to discovery other {@link SBDevice}s
		 */
		public void startDiscovery() {
			Console.log("discoverymanager", "wifi going to start discovery; registered="+registered+ "and already discoverying = "+discovering);
			// Starts only when registered and not already discovering, so repeated calls do
			// nothing.
			if (registered && !discovering){
				discovering = true;
				discoveryHelper.startDiscovery(null);
			}
		}
		/**
		 * stops vicinity based discovery to discovery other {@link SBDevice}s
		 */
		public void stopDiscovery(){
			// Stops only when registered and currently discovering, so repeated calls do nothing.
			if (registered && discovering){
				discovering = false;
				discoveryHelper.stopDiscovery(null);
			}
		}
		/**
		 * unregister me with Discovery process
		 */
		public synchronized void unregister(){
			// Unregistration runs on its own thread, but join makes the caller wait for it; on any
			// exception the flag stays true.
			if (registered){
				Thread t = new Thread(new Runnable() {
					
					@Override
					public void run() {
						try{
							// Must run while registered is still true, because stopDiscovery does
							// nothing once the flag is false.
							stopDiscovery();
							discoveryHelper.unregister();
							registered = false;
						}catch (Exception e) {
							//ignore it.
							registered = true;
						}
					}
				});
				t.start();
				// An interrupt ends the wait early while the worker keeps running.
				try{
					t.join();
				}catch(InterruptedException ex){
					ex.printStackTrace();
				}
			}
		}
		
		/**
		 * get a set of peer ids discovered so far.
		 * @return set of strings carrying peerIds discovered so far.
		 */
		public Set<String> getDiscoveredPeerIds(){
			// Returns the same set instance the manager adds to, not a copy.
			return discoveredIds;
		}
		
		/**
		 * asks the discovery helper to list the services discovered so far.
		 */
		public void list(){
			if (registered && discovering) {
				discoveryHelper.list();
			}
		}
		/**
		 * check registration status
		 * @return true if registered
		 */
		public boolean isRegistered(){
			return registered;
		}
		
	}
