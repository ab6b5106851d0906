/*
 * Advertises the local peer as a Wi-Fi Direct DNS-SD service and discovers other peers' services,
 * collecting the devices that answer. The constructor opens a P2P channel on the main looper and
 * reopens it if the framework drops it. init must then fill the intent filter and build the
 * broadcast receiver before startDiscovery registers that receiver. register clears old local
 * services and publishes a TXT record with peer id, device id and TCP port. startDiscovery
 * installs listeners whose TXT callback stores each device in foundDevices under a peer-and-device
 * key. stopDiscovery and unregister undo these steps, and volatile flags carry state set in
 * framework callbacks.
 */
package com.norvatec.fileshare.nsd;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.WifiP2pManager.ActionListener;
import android.net.wifi.p2p.WifiP2pManager.ChannelListener;
import android.net.wifi.p2p.WifiP2pManager.ConnectionInfoListener;
import android.net.wifi.p2p.WifiP2pManager.DnsSdServiceResponseListener;
import android.net.wifi.p2p.WifiP2pManager.DnsSdTxtRecordListener;
import android.net.wifi.p2p.WifiP2pManager.GroupInfoListener;
import android.net.wifi.p2p.nsd.WifiP2pDnsSdServiceInfo;
import android.net.wifi.p2p.nsd.WifiP2pDnsSdServiceRequest;
import android.os.Handler;
import android.util.Log;

import com.galrario.wifi.api.WifiStatus;
import com.sb.discovery.Callback;
import com.sb.discovery.DiscoveryHelper;
import com.sb.discovery.ServiceHandler;
import com.sb.platform.core.SBDevice;
import com.sb.platform.core.p2p.SBPeer;
import com.sb.platform.core.util.Console;
import com.sb.platform.platforminterface.SBPlatformImpl;
import com.norvatec.fileshare.App;
import com.norvatec.fileshare.utils.PreferenceUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceListener;

@SuppressLint("NewApi")
public class WiFiDirectHelper extends DiscoveryHelper implements ServiceListener, ConnectionInfoListener, GroupInfoListener {

	private final String TAG = "WIFIDIRECT";
	private WifiP2pManager.Channel channel;
	private WiFiDirectBroadcastReceiver receiver;
	protected IntentFilter intentFilter = new IntentFilter();
	/**
	 * Tracks whether receiver is registered with mContext, so startDiscovery registers it once,
	 * and stopDiscovery and the channel-reconnect path unregister it only when it is registered;
	 * Context throws IllegalArgumentException when asked to unregister a receiver that is not
	 * registered.
	 */
	private volatile boolean receiverRegistered;

	protected Context mContext;
	private WifiP2pManager mManager;
	/**
	 * Keyed by PEER_ID and DEVICEID joined with an underscore, and filled only by the TXT record
	 * listener set in startDiscovery; a ConcurrentHashMap lets that callback write without
	 * external locking.
	 */
	private Map<String,WifiP2pDevice> foundDevices = new ConcurrentHashMap<String,WifiP2pDevice>();
	/**
	 * Kept so stopDiscovery can remove the same request object that startDiscovery added.
	 */
	private WifiP2pDnsSdServiceRequest serviceRequest;
	/**
	 * Kept so unregister can remove the same service object that register added.
	 */
	private WifiP2pDnsSdServiceInfo serviceInfo;
	/**
	 * Written from ActionListener callbacks on the main looper; volatile makes those writes
	 * visible to callers on other threads.
	 */
	private volatile boolean isRunningAsHost;
	private volatile boolean isRegistrationSuccess;

	// This is used to enable Wifi Manager.
	WifiStatus wifiStatus;


	public WiFiDirectHelper(Context context) {
		this.mContext = context;
		mManager = (WifiP2pManager) mContext
			    .getSystemService(Context.WIFI_P2P_SERVICE);
		// Binding the channel to the main looper makes every ActionListener and DNS-SD callback in
		// this class run on the main thread.
		channel = mManager.initialize(mContext, mContext.getMainLooper(),
			    new ChannelListener() {
					@Override
					public void onChannelDisconnected() {
				    	Log.d(TAG, "Attempting to reinitialize channel.");
						channel = mManager.initialize(mContext, mContext.getMainLooper(), this);
						if (receiver != null) {
							boolean wasRegistered = receiverRegistered;
							if (wasRegistered) {
								mContext.unregisterReceiver(receiver);
							}
							receiver = new WiFiDirectBroadcastReceiver(WiFiDirectHelper.this, mManager, channel);
							if (wasRegistered) {
								mContext.registerReceiver(receiver, intentFilter);
							}
						}
					}
			    });


		// This is used to enable Wifi Manager.
		wifiStatus = new WifiStatus(App.context);
	}

	@Override
	public void serviceAdded(ServiceEvent event) {
	}

	@Override
	public void serviceRemoved(ServiceEvent event) {
	}

	@Override
	public void serviceResolved(ServiceEvent event) {
	}

	@Override
	public boolean init() {
		intentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
		intentFilter.addAction(
		WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
		intentFilter.addAction(
		WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
		intentFilter.addAction(
		WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);

		receiver = new WiFiDirectBroadcastReceiver(this,mManager, channel);
		return true;
	}

	@Override
	public boolean register(ServiceHandler handler, SBDevice myContact,
			final Callback callback) {
		// Check whether Wi-Fi Direct is supported
		boolean isWifiDirectSupported = wifiStatus
				.checkWifi(5);
		// When the check fails, nothing is advertised and callback.onFailure runs at once, before
		// register returns.
		if (!isWifiDirectSupported) {
			if (callback != null) {
				callback.onFailure();
			}
		} else {

			// It is possible that we didn't call unregister
			// before re-registering. In that case, old services
			// may be around. So we need to clear all those before
			// registering again.
			mManager.clearLocalServices(channel, null);

			// Get the port of the local peer
			SBPeer peer = SBPlatformImpl.getInstance().getSBPeer();
			// Without a local SBPeer the port stays -20, giving service name "_test-20" and TXT
			// TCP_PORT "-20"; with port 5000 the name is "_test5000".
			int tcpPort = -20;
			if (peer != null) {
				tcpPort = peer.getPort();
			}

			myServiceName = "_test" + tcpPort;
			Console.log("Service Name is "+myServiceName);

			// Check if wifi is on, if not try to on the WiFi
			wifiStatus.checkWifi(1);

			// Prepare Bonjour txt records
			Map<String, String> record = new HashMap<String, String>();

			// Add required parameters
			record.put("PEER_ID", myContact.getPeerId() + "");
			// startDiscovery's TXT listener parses DEVICEID back with Integer.parseInt, so a value
			// that is not a decimal int makes other peers ignore this record.
			record.put("DEVICEID", PreferenceUtil.getInstance().getDeviceId() + "");
			record.put("TCP_PORT", tcpPort + "");

			// Instance name is myServiceName and the type is "_presence._tcp"; record reaches
			// other devices through their DnsSdTxtRecordListener.
			serviceInfo = WifiP2pDnsSdServiceInfo.newInstance(
							myServiceName, "_presence._tcp", record);

			ActionListener registerActionListener = new ActionListener() {
				@Override
				public void onSuccess() {
					Console.log(TAG,"registered successfully");
					if (callback != null) {
						callback.onSuccess();
					}
					// These flags are set only after callback.onSuccess returns, so code run
					// inside the callback still sees their previous values.
					isRunningAsHost = true;
					isRegistrationSuccess = true;
				}

				@Override
				public void onFailure(int reason) {
					Console.log(TAG,"registration failed");
					isRegistrationSuccess = false;
					if (callback != null) {
						callback.onFailure();
					}
				}
			};

			// The result arrives asynchronously through registerActionListener, after register has
			// already returned.
			mManager.addLocalService(channel, serviceInfo,
					registerActionListener);
		}
		return false;
	}

	/**
	 * Removes any existing group without waiting for that to finish, then creates a new one. On
	 * success it sets the same flags as a successful register; failure is only logged and callback
	 * is not called.
	 */
	private void createGroup(final Callback callback) {
		Console.log(TAG,"going to creating the group");
		// Using wifiP2pManager, create a new call for Group owner
		mManager.removeGroup(channel, null);

		mManager.createGroup(channel, new ActionListener() {

			@Override
			public void onSuccess() {
				// Successfully created the group
				Console.log(TAG,"Successfully created group.");
				if (callback != null) {
					callback.onSuccess();
				}
				isRunningAsHost = true;
				isRegistrationSuccess = true;
			}

			@Override
			public void onFailure(int reason) {
				// Failed to create group
				Console.log(TAG,"Failed to create group. Reason :" + reason);
			}
		});
	}

	@Override
	public void startDiscovery(final Callback callback) {
		Console.log(TAG,"Starting discovery");
		if (!receiverRegistered) {
			mContext.registerReceiver(receiver, intentFilter);
			receiverRegistered = true;
		}
		DnsSdServiceResponseListener serviceListener = new DnsSdServiceResponseListener() {
		public void onDnsSdServiceAvailable(String instanceName, String serviceNameAndTP,WifiP2pDevice device) {
				Console.log(TAG,"Service Found "+instanceName+" "+serviceNameAndTP);
			}
		};

		DnsSdTxtRecordListener txtListener =
		 new DnsSdTxtRecordListener() {
		 				@Override
		 				public void onDnsSdTxtRecordAvailable(String fullDomain,
		 			Map<String, String> record, WifiP2pDevice device) {

				// Put peer id to the top level list of found devices
				Console.log(TAG,
						"Text Record Found " + fullDomain + " " + record);

				// A record without PEER_ID still gets stored, because peerid is null and the key
				// becomes "null_7" for DEVICEID "7".
				String peerid = record.get("PEER_ID");
				// A record with a missing or non-numeric DEVICEID is ignored. PEER_ID
				// "42" with DEVICEID "7" gives key "42_7". A repeated key replaces the earlier
				// device.
				int deviceId;
				try {
					deviceId = Integer.parseInt(record.get("DEVICEID"));
				} catch (NumberFormatException e) {
					return;
				}
				String uniqueKey = peerid+"_"+deviceId;
				foundDevices.put(uniqueKey, device);

			}

		};

		// Replaces any listeners set earlier on this channel, so each startDiscovery call installs
		// fresh ones.
		mManager.setDnsSdResponseListeners(channel, serviceListener, txtListener);

		mManager.discoverPeers(channel, null);

		// Each call replaces the field with a new request, so stopDiscovery removes only the
		// latest one; its clearServiceRequests call drops any others.
		serviceRequest = WifiP2pDnsSdServiceRequest.newInstance();
		mManager.addServiceRequest(channel, serviceRequest,
				new ActionListener() {
					@Override
					public void onSuccess() {
						Console.log(TAG, "Added service discovery request");

						// Wait for 2 seconds, after adding the new request and
						// then start discovery
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								// Runs on the main thread, because Handler() binds to the looper
								// of the thread that created it, and this callback is delivered on
								// the main looper.
								startServiceDiscovery();
							}
						}, 2000);
					}

					@Override
					public void onFailure(int code) {
						Console.log(TAG, "Failed adding service discovery request");
					}
				});
	}

	private void startServiceDiscovery() {
		mManager.discoverServices(channel, new ActionListener() {
			@Override
			public void onSuccess() {
				Console.log(TAG,"Service discovery initiated");
			}

			@Override
			public void onFailure(int code) {
				// P2P_UNSUPPORTED is only logged. NO_SERVICE_REQUESTS triggers the Wi-Fi checks
				// below, but discovery is not started again here.
				if (code == WifiP2pManager.P2P_UNSUPPORTED) {
					Console.log(TAG,"P2P not supported");
				}
				if(code == WifiP2pManager.NO_SERVICE_REQUESTS) {

					// Assuming the wifi is in a disabled state.
					// Try to turn on the wifi
					wifiStatus.checkWifi(2);

					// Check if wifi is on, if not try to on the WiFi
					wifiStatus.checkWifi(1);
				}
			}
		});
	}

	@Override
	public void stopDiscovery(final Callback callback) {
		Console.log("WIFIDIRECT","Stopping discovery");
		// serviceRequest is null until startDiscovery has run, hence the check.
		if (mManager != null && channel != null && serviceRequest != null)
			mManager.removeServiceRequest(channel, serviceRequest, null);
		if (receiverRegistered) {
			mContext.unregisterReceiver(receiver);
			receiverRegistered = false;
		}

		mManager.clearServiceRequests(channel, null);
		mManager.stopPeerDiscovery(channel, null);
	}

	@Override
	public void unregister() {
		// Remove the registered local service.
		if (mManager != null && channel != null && serviceInfo != null)
			mManager.removeLocalService(channel, serviceInfo, null);
		isRegistrationSuccess=false;
		mManager.cancelConnect(channel, null);
		mManager.clearLocalServices(channel, null);
		stopDiscovery(null);
		
	}

	@Override
	public void list() {
	}

	@Override
	public void onConnectionInfoAvailable(WifiP2pInfo info) {
		// Only the group owner asks for group details, which come back through
		// onGroupInfoAvailable on this same object.
		if (info.isGroupOwner) {
			Console.log(TAG,"Connected as group owner" + info.groupOwnerAddress);

			mManager.requestGroupInfo(channel, this);
		} else {
			Console.log(TAG,"Connected as peer" + info.groupOwnerAddress);
		}
	} 

	 public void cancelConnecting() { 
	            // The outcome is only logged; callers get no result from this method.
	            mManager.cancelConnect(channel, new ActionListener() { 

	                @Override 
	                public void onSuccess() {
	                	Console.log(TAG,"Attempting to cancel connect.");
	                } 

	                @Override 
	                public void onFailure(int reason) { 
	                	Console.log(TAG,"Failed to cancel connect, the device may not have been trying to connect.");
	                } 
	            }); 

	    } 
	
	private void connectToDevice(WifiP2pDevice device){
		//connecting to client device found
		WifiP2pConfig config = new WifiP2pConfig();
		// groupOwnerIntent 0 is the low end of the framework's 0 to 15 range and leans toward the
		// other device becoming group owner; PBC selects push-button WPS, so no PIN is exchanged.
		config.deviceAddress = device.deviceAddress;
		config.wps.setup = WpsInfo.PBC;
		config.groupOwnerIntent = 0;
		mManager.connect(channel, config, new ActionListener() {
			@Override
			public void onSuccess() {
				Log.d(TAG, "Attempting to connect to another device.");
			}

			@Override
			public void onFailure(int reason) {
				Log.e(TAG, "Failed to connect to device. ");
			}
		});
		
		
	}
	
	private void deleteGroup(){
	}


	@Override
	public void onGroupInfoAvailable(WifiP2pGroup group) {
		Console.log(TAG,"group network name is:"+group.getNetworkName());
		
	}


}
