/*
 * Keeps one process-wide manager that runs discovery through a WiFiDirectHelper. Unlike the
 * multicast DNS manager, it learns asynchronously whether registration worked and starts discovery
 * only after the helper reports success.
 */
package com.norvatec.fileshare.nsd;

import android.content.Context;

import com.sb.discovery.AbstractDiscoveryManager;
import com.sb.discovery.Callback;
import com.sb.platform.core.SBDevice;
import com.norvatec.fileshare.utils.PlatformUtil;

import java.util.HashSet;

/**
 * Discovery manager for discovering devices over Wi-Fi Direct.
 * It is a singleton class.
 */
public class WiFiDirectDiscoveryManager extends AbstractDiscoveryManager {
    private static WiFiDirectDiscoveryManager discoveryManager;
    /**
     * Static and set only by the single constructor call, so the first caller's context is kept
     * for the whole process.
     */
    private static Context context;

    private WiFiDirectDiscoveryManager(Context context) {
        WiFiDirectDiscoveryManager.context=context;
        discoveredIds = new HashSet<String>();
        handler = this;
        init();
    }
    public static synchronized WiFiDirectDiscoveryManager getInstance(Context context) {
        if (discoveryManager == null)
            discoveryManager = new WiFiDirectDiscoveryManager(context);
        return discoveryManager;
    }

    private volatile boolean initialized = false;
    /**
     * Runs once from the constructor; if the helper's init returns false, register does nothing.
     */
    private void init() {
        if (!initialized) {
            discoveryHelper = new WiFiDirectHelper(context);
            initialized = discoveryHelper.init();
        }
    }

    public synchronized void register() {
        // registered stays false until onSuccess runs, so a second register call made before the
        // helper answers sends another request.
        if (initialized && !registered) {
            SBDevice device = PlatformUtil.getMyDevice();

            discoveryHelper.register(handler, device, new Callback() {
                @Override
                public void onSuccess() {
                    registered = true;
                    startDiscovery();
                }

                @Override
                public void onFailure() {
                    registered = false;
                }
            });
        }
    }
}
