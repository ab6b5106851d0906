package com.norvatec.fileshare.nsd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.IBinder;

import com.sb.platform.core.util.Console;

/**
 * A BroadcastReceiver that notifies of important wifi p2p events.
 */
public class WiFiDirectBroadcastReceiver extends BroadcastReceiver {

    static final String TAG="WIFIDIRECT";

    private WifiP2pManager manager;
    private WifiP2pManager.Channel channel;

    private WiFiDirectHelper wifiDirectHelper;

    /**
     * manager and channel are used to request connection info. wifiDirectHelper receives the
     * result as the connection-info listener.
     */
    public WiFiDirectBroadcastReceiver(WiFiDirectHelper wiFiDirectHelper, WifiP2pManager manager, WifiP2pManager.Channel channel) {
        super();
        this.manager=manager;
        this.channel=channel;
        wifiDirectHelper=wiFiDirectHelper;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
            // Check to see if Wi-Fi is enabled
            int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);
            // If the extra is missing, the default -1 counts as not enabled, which is only logged.
            if (state == WifiP2pManager.WIFI_P2P_STATE_ENABLED) {
                // Wifi Direct is enabled
            } else {
                Console.log(TAG," WiFi P2P is no longer enabled.");
            }
        } else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
            // Without a manager, connection changes are ignored.
            if (manager == null) {
                return;
            }

            NetworkInfo networkInfo = (NetworkInfo) intent
                    .getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
            // Connection info is requested only for a connected network whose type name is exactly
            // "WIFI_P2P".
            if (networkInfo.isConnected() && networkInfo.getTypeName().equals("WIFI_P2P")) {
                // we are connected with the other device, request connection
                // info to find group owner IP
                Console.log(TAG," EXTRA_NETWORK_INFO.");
                manager.requestConnectionInfo(channel, wifiDirectHelper);
            }
        } else if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION.equals(action)) {
            // The device from this broadcast is read but not used beyond the log line.
            WifiP2pDevice device = intent.getParcelableExtra(
                    WifiP2pManager.EXTRA_WIFI_P2P_DEVICE);
            Console.log(TAG," WIFI_P2P_THIS_DEVICE_CHANGED_ACTION.");

        }
    }



    /**
     * Delegates to the default implementation.
     *
     * @param myContext The Context that had been registered.
     * @param service The Intent that was used to bind to the service.
     * @see android.content.BroadcastReceiver#peekService(android.content.Context, android.content.Intent)
     */
    @Override
    public IBinder peekService(Context myContext, Intent service) {
        return super.peekService(myContext, service);
    }


}
