/*
 * Holds one process-wide discovery manager that advertises this device over multicast DNS through
 * a JmDnsHelper. When the app is in the foreground, it starts browsing for peers as soon as
 * registration succeeds. The context from the first getInstance call is kept for the life of the
 * instance.
 */
package com.norvatec.fileshare.nsd;

import android.content.Context;

import com.sb.discovery.AbstractDiscoveryManager;
import com.sb.platform.core.SBDevice;
import com.norvatec.fileshare.utils.PlatformUtil;
import com.norvatec.foreground.Foreground;

import java.util.HashSet;

public class DiscoveryManager extends AbstractDiscoveryManager {
	private static DiscoveryManager discoveryManager;
    private Context context;
	
	private DiscoveryManager(Context context) {
        this.context=context;
        discoveredIds = new HashSet<String>();
        handler = this;
        init();
	}
	
	/**
	 * Later calls return the existing instance and ignore their context argument.
	 */
	public static synchronized DiscoveryManager getInstance(Context context) {
		if (discoveryManager == null) 
			discoveryManager = new DiscoveryManager(context);
		return discoveryManager;
	}

	private volatile boolean initialized = false;
	private void init() {
		if (!initialized) {
            discoveryHelper = new JmDnsHelper(context);
            initialized = discoveryHelper.init();
		}
	}

	public synchronized void register() {
		// Registration is tried only once init has succeeded, and again only while the last
		// attempt left registered false.
		if (initialized && !registered) {
            SBDevice device = PlatformUtil.getMyDevice();
			registered = discoveryHelper.register(handler, device, null);
            if(Foreground.get(context).isForeground())
                startDiscovery();
		}
	}

}
