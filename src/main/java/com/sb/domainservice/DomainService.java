/*
 * Fetches a JSON object that maps server roles to comma-separated host:port lists from the
 * configured domain service over HTTP GET, and keeps the lists in a map that the getters turn into
 * socket addresses for the master and relays. Construction reads the configuration and runs the
 * first fetch, and refresh runs it again. When local mode is set or the request does not return
 * 200, the map is built instead from the configured master and relay lists, with each host
 * resolved to an IP. Version and checksum keys go into fields rather than the map, and both load
 * paths end by pushing the master host and port to the preference listener.
 */
package com.sb.domainservice;

import com.google.gson.Gson;
import com.sb.platform.core.configuration.Configuration;
import com.sb.platform.core.p2p.SBPeer;
import com.sb.platform.core.util.Console;
import com.sb.platform.core.util.InternetCheck;
import com.sb.platform.core.util.Utils;
import com.sb.platform.platforminterface.SBPlatformImpl;
import com.sb.platform.ui.listeners.PreferenceListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * This class is involved in communication with the Domain Service. It reads the list of domain name and their IP address.
 * This enables the user to dynamically change the IP of remote host.  
 *
 */
public class DomainService {
    
    /**
     * In milliseconds; used separately for the connect wait and the read wait.
     */
    private static final int TIMEOUT_TIME = 10000;
    
    /**
     * Keys shared by the JSON response and the data map; the last three are read into fields and
     * are never stored in the map.
     */
    public static String MASTER = "sbmaster";
    public static String DOWNLOAD_RELAYS = "sbdownloadrelay";
    public static String MESSAGE_RELAYS = "messagesrelay";
    public static String MIN_APP_VERSION ="minappversion";
    public static String DesktopVersion = "desktopversion";
    public static String DESKTOP_JAR_CHECKSUM = "desktopjarchecksum";
    
    //HashMap for storing the IP address of different servers.
    private Map<String, List<String>> data;
    
    private final String USER_AGENT = "shareboard";
    
    /**
     * Both versions start at 1 until loaded; the fallback path sets minVersion from configuration
     * but leaves desktopVersion and the checksum as they were.
     */
    private int minVersion = 1;
    
    private int desktopVersion = 1;
    
    private String newJarCheckSum="";
    
    /**
     * When true, no HTTP request is made and the configured lists are always used.
     */
    private boolean isLocalMode = false;
    
    private Configuration configuration;
    
    /**
     * Any exception during setup is printed and swallowed, so the instance can exist with data
     * still null, in which case getMasterSocketAddress returns null.
     */
    public DomainService () {
	try {
	    configuration = SBPlatformImpl.getInstance().getConfiguration();
	    isLocalMode = configuration.isLocalMode();
	    initialize();
	} catch (Exception e) {
		e.printStackTrace();
	}
    }
    
    /**
     *Sends GET request to the domain service URL in order to reach the IP address. 
     * 
     */
    public void initialize() {
	String url = configuration.getDomainServiceUrl();
	sendGet(url);
    }
    
    public void refresh () {
	sendGet(configuration.getDomainServiceUrl());
    }
    
    /**
     * Sends Get Request to the URL provided. 
     * @param url
     */
    private void sendGet (String url) {
	HttpURLConnection con = null;
	// Stays 0 in local mode or when the connection fails, which sends control to the fallback
	// branch below.
	int responseCode = 0;
	if(!isLocalMode) {
	    try {
		URL obj = new URL(url);
		con = (HttpURLConnection) obj.openConnection();
		con.setConnectTimeout(TIMEOUT_TIME);
		con.setReadTimeout(TIMEOUT_TIME);
		con.setRequestMethod("GET");
		con.setRequestProperty("User-Agent", USER_AGENT);
		responseCode = con.getResponseCode();
	    } catch (MalformedURLException e) {
		Console.log(e.toString());
	    } catch (ProtocolException e) {
		Console.log(e.toString());
	    } catch (IOException e) {
		Console.log(e.toString());
	    }
	}		
	// Any exception while reading or parsing is dropped, so data keeps the earlier map or a partly
	// filled one, and the preference listener is not updated.
	if(!isLocalMode &&responseCode == HttpURLConnection.HTTP_OK) {//If response Code is 200 
	    try {
		InternetCheck.setAvailable(true);
		BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
		String inputLine;
		StringBuffer response = new StringBuffer();
		while((inputLine = in.readLine()) != null) {
		    response.append(inputLine);
		}
		in.close();
		parseResponse(response.toString());
	    } catch(Exception e) {
	    } 
	} else {//Making dummy if no response is found
	    // Each configured entry is rewritten from host:port to ip:port by domainToIp before it is
	    // stored.
	    data = new HashMap<String, List<String>>();
	    data.put(MASTER, domainToIp(configuration.getMaster()));
	    data.put(DOWNLOAD_RELAYS,domainToIp(configuration.getDownlaodRelays()));
	    data.put(MESSAGE_RELAYS, domainToIp(configuration.getMessageRelays()));
	    minVersion = configuration.getMinimumVersion();
	    setDataToPreference();
	}
    }
    
    /**
     * Splits each entry at its first colon and resolves only the host part, so "host:9000" becomes
     * "<ip>:9000"; an entry whose host cannot be resolved is printed and left out. Each entry must
     * contain a colon, because without one h[1] is out of range and the exception leaves the
     * method.
     */
    private List<String> domainToIp (List<String> list) {
	ArrayList<String> nlist = new ArrayList<String>();
	for(int i = 0; i<list.size(); i++) {
	    String h[] = list.get(i).split(":", 2);
	    try {
		h[0] =Utils.domainToIp(h[0]);
		nlist.add(h[0]+":"+h[1]);
	    } catch (UnknownHostException e) {
		e.printStackTrace();
	    }
	}
	return nlist;
    }
    
    /**
     * Parses response using GSON API to Properties and returns HashMap<String, List<String>>.
     * @param json
     * @return
     */
    private Map<String,List<String>> parseResponse (String json) {
	Console.log("Parsing Domain Service"+json);
	// The map is replaced before parsing, so keys from an earlier fetch do not carry over.
	data = new HashMap<String, List<String>>();
	Gson gson = new Gson();
	// Each JSON value must be a string; it is split on commas and empty pieces are dropped, so
	// "a:1,,b:2" gives [a:1, b:2].
	Properties prop = gson.fromJson(json, Properties.class);
	for(Object object : prop.keySet()) {
	    String key = (String) object;
	    String []value = ((String)prop.get(object)).split(",");
	    ArrayList<String> list = new ArrayList<String>();
	    for(String string: value )
		if(string != null && !string.isEmpty())
		    list.add(string);
	    // Only the first element is used for these three keys, and an empty value leaves the list
	    // empty, so list.get(0) throws.
	    if(key.equals(MIN_APP_VERSION)) {
		minVersion = Integer.parseInt(list.get(0));
	    } else if(key.equals(DesktopVersion)) {
		desktopVersion = Integer.parseInt(list.get(0));
	    }else if(key.equals(DESKTOP_JAR_CHECKSUM)) {
		newJarCheckSum = list.get(0);
	    } else {
		data.put(key, list);
	    }
	}
	
	setDataToPreference();
	
	return data;
    }
    
    /**
     * Host and port are pushed separately: a null host or a port of 0 skips that setter, and
     * nothing is sent if no preference listener is registered.
     */
    public void setDataToPreference() {
	String ip = getMasterIp();
	int port = getMasterPort();
	if(ip != null){
	    PreferenceListener pf = (PreferenceListener)SBPeer.getListener(SBPeer.ListenerType.PREFERENCE_LISTENER);
	    if(pf != null)
	    pf.setMasterIp(ip);
	}
	if(port != 0){
	    PreferenceListener pf = (PreferenceListener)SBPeer.getListener(SBPeer.ListenerType.PREFERENCE_LISTENER);
	    if(pf != null)
	    pf.setMasterPort(port);
	}
    }
    /**
     * Returns the SocketAddress of the master. 
     * @return masterSocketAddress
     */
    public InetSocketAddress getMasterSocketAddress() {
	InetSocketAddress masterSocketAddress = null;
	// Only the first master entry is used, so once data is set it must hold MASTER with at least
	// one element.
	if(data != null) {
	    String masterIp = data.get(MASTER).get(0);
	    masterSocketAddress = getSocketAddress(masterIp);
	}
	return masterSocketAddress;
    }
    
    private String getMasterIp() {
    	String host = null;
		if(data != null) {
		    String address = data.get(MASTER).get(0);
		    if(!address.equals("")) {
				int colonPos = address.lastIndexOf(':');
				if (-1 != colonPos) {
				    try {
				    	host =  address.substring(0,colonPos);
				    } catch(NumberFormatException e) {
				    	host = null;
				    }
				} 
		    }
		} 
		return host;
	    }

    private int getMasterPort() {
	int remotePort = 0;
		if(data != null) {
		    String address = data.get(MASTER).get(0);
		    if(!address.equals("")) {
				int colonPos = address.lastIndexOf(':');
				if (-1 != colonPos) {
				    try {
				        remotePort = Integer.parseInt(address.substring(colonPos + 1));
				    } catch(NumberFormatException e) {
				    	remotePort = 0;
				    }
				} 
		    }
		} 
		return remotePort;
    	}
    
    /**
     * Returns the list of download relay servers from the data map. 
     * @return
     */
    public List<String> getDownloadRelays() {
	// Returns the stored host:port strings without converting them, unlike getMessageRelay; the
	// result is null if the key was absent from the response.
	List<String> relayIps = data.get(DOWNLOAD_RELAYS);
	return relayIps;
    }
    
    /**
     * Returns the list of message relay servers. 
     * @return
     */
    public List<InetSocketAddress> getMessageRelay() {
	List<String> relayIps = data.get(MESSAGE_RELAYS);
	return getListSocketAddress(relayIps);
    }
    
    /**
     * Returns ListSocketAddress of all the addresses specified in List<String>. 
     * @param addresses
     * @return
     */
    private List<InetSocketAddress> getListSocketAddress(List<String> addresses) {
	// Empty-string entries yield null from getSocketAddress and are skipped.
	List<InetSocketAddress> socketAddressList = new ArrayList<InetSocketAddress>();
	for(String address: addresses) {
	    InetSocketAddress temp = getSocketAddress(address);
	    if(temp != null)
		socketAddressList.add(temp);
	}
	return socketAddressList;
    }
    
    /**
     * Splits at the last colon. If there is no colon or the port is not numeric, host stays null
     * and port stays 0, and the InetSocketAddress constructor rejects a null host name with
     * IllegalArgumentException. The constructor also tries to resolve a host given as text.
     */
    private InetSocketAddress getSocketAddress(String address) {
	int remotePort = 0;
	InetSocketAddress socketAddress = null;
	if(!address.equals("")) {
	    String host = null;
	    int colonPos = address.lastIndexOf(':');
	    if(-1 != colonPos) {
	        try {
	            remotePort = Integer.parseInt(address.substring(colonPos + 1));
	            host = address.substring(0,colonPos);
	        } catch(NumberFormatException e) {
	        }
	    }
	    socketAddress = new InetSocketAddress(host, remotePort);
	}
	return socketAddress;
    }
    /**
     * Read from configuration on each call, not from the domain service.
     */
    public int getLocalPort() {
    	return configuration.getP2pPort();
    }
    
    public static void main(String args[]) {
	// Constructing the service alone runs one full fetch or fallback.
	new DomainService();
    }

	public int getMinVersion() {
		return minVersion;
	}
	
	/**
	 * The desktop version from the last parsed response, or 1 if none was parsed.
	 */
	public int getDekstopVersion() {
		return desktopVersion;
	}

	public String getNewJarCheckSum() {
		return newJarCheckSum;
	}
}
