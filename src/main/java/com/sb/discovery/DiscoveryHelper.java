package com.sb.discovery;

import com.sb.platform.core.SBDevice;

/**
 * Interface for helper method to register a peer, it's underlying service(port etc) with service discovery framework. 
 *
 */
public abstract class DiscoveryHelper {
     /**
      * discovery service type
      */
	public static final String NSD_SERVICE_TYPE = "_shareboard._tcp.";
	/**
	 * Each discovery mechanism has its own service type, and registration and discovery must use
	 * the same one.
	 */
	public static final String MDNS_SERVICE_TYPE = "_mdc._tcp.local.";
	public static final String JMDNS_SERVICE_TYPE = "_shareboard._tcp.local.";
	public static final String WIFIDIRECT_SERVICE_TYPE="_presence._tcp";
	public static final String SERVICE_NAME_INITIAL = "sb";
	/**
	 * These are keys of the metadata map passed to ServiceHandler, and AbstractDiscoveryManager
	 * and DiscoveryUtil look them up by these exact values.
	 */
	public static final String HOST="HOST_ADDRESS";
	public static final String TCP_PORT="TCP_PORT";
	public static final String UDP_PORT="UDP_PORT";
	public static final String TYPE="TYPE";
	public static final String PEER_ID="PEER_ID";
	/**
	 * The only key parsed without a default, so a service must always publish it.
	 */
	public static final String DEVICE_ID="DEVICEID";
	public static final String DISCOVERED_SERVICE_NAME="DISCOVERED_SERVICE_NAME";
	public static final String MODEL_NO="MODEL_NO";
	public static final String DEVICE_TYPE="DEVICE_TYPE";
	public static final String OS_TYPE="OS_TYPE";
	
	public static final String DELIMITER ="~";
	
	/**
	 * Information that will be published as meta data during service registraion.
	 */
	protected String myServiceName;
	
	/**
	 * Port at which service will run
	 */
	protected int m_port = -1;
	

	/**
	 * use this call back to notify initialization success or failure
	 */
	protected Callback callback;
	/**
	 * initialize the discovery helper
	 * @return true if successful false otherwise
	 */
	public abstract boolean init();
	/**
	 * get a list of service that are discovered 
	 * via service discovery call back handler. 
	 */
	public abstract void list();
	/**
	 * register with discovery service
	 * @param handler callback handler
	 * @param myContact contact to register
	 * @param callback callback handler.
	 * @return true if successful false otherwise
	 */
	public abstract boolean register(ServiceHandler handler, SBDevice myContact,Callback callback);
	/**
	 * unregister with Discovery service
	 */
	public abstract void unregister();
	/**
	 * start discovery
	 * @param callback use this 
	 */
	public abstract void startDiscovery(Callback callback);
	/**
	 * stop discovery
	 * @param callback use this 
	 */
	public abstract void stopDiscovery(Callback callback);
	
}
