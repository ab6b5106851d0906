/*
 * Static state and helpers for this device's hotspot and its peers. startHotspot names the access
 * point "sb_" plus the end of the peer id, enables it with an empty password and starts a 3-second
 * poll of client IPs. When the set of client IPs changes, or on every third unchanged tick, the
 * poll pushes the list to all peers and asks each IP for its device details, collecting the
 * replies into connectedDevices. On the joining side, updateConnectedPeers feeds in IP lists
 * received from the host instead. dataForHotspot, stored by the fragment before starting or
 * connecting, drives the notification and the wifi restore. A small NanoHTTPD server serves asset
 * pages and this app's installed package for download.
 */
package com.norvatec.fileshare.hotspot;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiConfiguration;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.galrario.wifi.api.WifiStatus;
import com.galrario.wifi.api.wifiAddresses;
import com.galrario.wifi.api.wifiHotSpots;
import com.sb.discovery.DiscoveryUtil;
import com.sb.platform.core.SBDevice;
import com.sb.platform.core.util.Console;
import com.sb.platform.core.util.InternetCheck;
import com.sb.platform.core.vicinage.LocalPeerManager;
import com.sb.platform.notification.NotificationType;
import com.sb.platform.notification.SBNotification;
import com.sb.platform.platforminterface.SBClientCallback;
import com.sb.platform.platforminterface.SBPlatformImpl;
import com.norvatec.fileshare.App;
import com.norvatec.fileshare.utils.PreferenceUtil;
import com.norvatec.notification.SBNotificationManager;

import fi.iki.elonen.NanoHTTPD;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class HotspotUtil {
    private static final String TAG = "HOTSPOT";
    /**
     * Client IPs seen on the previous poll. They are compared on each tick to detect joins and
     * departures.
     */
    private static Set<String> lastHotspotConnectedDevices = new HashSet<String>();
    private static wifiAddresses addressHelper = new wifiAddresses(App.context);
    private static wifiHotSpots wifiHotspot = new wifiHotSpots(App.context);
    public static boolean isTethering = false;
    public static boolean isConnected = false;
    private static Timer timer;
    private static HotspotListRefreshTask refreshTask;
    /**
     * IPs to query for device details. The poll fills it on the hosting side; updateConnectedPeers
     * fills it on the joined side.
     */
    private static ArrayList<String> connectedips = new ArrayList<String>();
    /**
     * Built from asynchronous replies. getAllConnectedDevices returns this same list, not a copy.
     */
    private static ArrayList<SBDevice> connectedDevices = new ArrayList<SBDevice>();
    /**
     * Guards starting and stopping the monitor. The poll task and the peer updates synchronize on
     * HotspotUtil.class instead.
     */
    private static Object lock = new Object();
    private static HashMap<String, String> dataForHotspot;
    /**
     * Counts non-empty poll ticks since monitoring started. It paces the periodic re-sync.
     */
    private static int count = 0;
    private static AppTransferServer appTransferServer;
    private static final int WEBPORT = 7636;


    /**
     * Walks the network interfaces, skipping any that are loopback, virtual, down, point-to-point
     * or without a hardware address. It returns the first site-local IPv4 address found, or a
     * fixed fallback string when none is found or the lookup throws.
     */
    public static String getHostpotIp() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();

                if (intf.isLoopback() || intf.isVirtual() || !intf.isUp() || intf.isPointToPoint() || intf.getHardwareAddress() == null) {
                    continue;
                }

                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    // A 4-byte address is IPv4, so IPv6 addresses are passed over.
                    if (inetAddress.getAddress().length == 4) {
                        if (inetAddress.isSiteLocalAddress()) {
                            return inetAddress.getHostAddress();
                        }
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "192.168.43.1";
    }

    public static boolean startHotspot() {
        // The access point is stopped first, so the new name and empty password apply when it
        // restarts. Client monitoring begins only if the restart reports success.
        wifiHotspot.startHotSpot(false);
        wifiHotspot.setHotSpot(getHotspotName(), "");
        wifiHotspot.setHotspotName(getHotspotName());
        HotspotUtil.isTethering = true;
        boolean started = wifiHotspot.startHotSpot(true);
        if (started)
            startMonitoringHotspotClients();
        return started;
    }

    public static String getHotspotName() {
        String peerId = PreferenceUtil.getInstance().getPeerId();
        // Needs a peer id of at least 8 characters, otherwise substring throws. For example, peer
        // id "0123456789AB" gives substring(4, 12), which is "456789AB", so the name is
        // "sb_456789AB".
        return "sb_" + peerId.substring(peerId.length() - 8, peerId.length());
    }

    /**
     * The access point is switched off only while tethering, but the peer cache and device list
     * are cleared in every case.
     */
    public static void stopHotspot() {
        if (isTethering) {
            isTethering = false;
            wifiHotspot.startHotSpot(false);
            stopMonitoringHotspotClients();
        }
        LocalPeerManager.getInstance().clearNetworkPeersCache();
        connectedDevices.clear();
    }

    public static void startMonitoringHotspotClients() {
        // Resets the tick count, so the first unchanged-set re-sync lands on a multiple of three.
        // The count is set outside the lock.
        count = 0;
        synchronized (lock) {
            HotspotUtil.isTethering = true;
            lastHotspotConnectedDevices = new HashSet<String>();
            connectedDevices.clear();
            // Any earlier poll timer is cancelled, so only one poll runs at a time.
            if (timer != null) {
                timer.cancel();
            }
            refreshTask = new HotspotListRefreshTask();
            timer = new Timer();
            timer.scheduleAtFixedRate(refreshTask, 0, 3000);
            InternetCheck.setWifiAvailable(true);
            // Clears cached peers so none from an earlier network linger. The notification appears
            // only if dataForHotspot was stored beforehand.
            LocalPeerManager.getInstance().clearNetworkPeersCache();
            showHotspotNotification();
        }
    }

    public static void stopMonitoringHotspotClients() {

        synchronized (lock) {
            // After a stop, the poll task no longer runs, so connectedips and
            // lastHotspotConnectedDevices keep their last values until monitoring restarts.
            HotspotUtil.isTethering = false;
            if (timer != null && refreshTask != null) {
                refreshTask.cancel();
                timer.cancel();
            }
            connectedDevices.clear();
            LocalPeerManager.getInstance().clearNetworkPeersCache();
            removeHotspotNotification();
            InternetCheck.setWifiAvailable(false);

        }
    }

    public static void showHotspotNotification() {
        if (dataForHotspot != null) {
            String type = dataForHotspot.get("type");
            String name = dataForHotspot.get("name");
            String wifiState = dataForHotspot.get("wifiState");
            // The Boolean string constructor yields true only for "true", ignoring case. Any other
            // value, including null, yields false.
            boolean wifiStateBeforeHotspot = new Boolean(wifiState);
            SBNotification notif = new SBNotification(NotificationType.HOTSPOT, false);
            notif.setNotificationMessage(name);
            SBNotificationManager sbNotificationManager = new SBNotificationManager(App.context);
            sbNotificationManager.addHotspotNotification(notif,type,name,wifiStateBeforeHotspot);
        }
    }

    public static void removeHotspotNotification() {
        SBNotificationManager sbNotificationManager = new SBNotificationManager(App.context);
        sbNotificationManager.removeHotspotNofitication();
    }

    public static ArrayList<SBDevice> getAllConnectedDevices() {
        return connectedDevices;
    }

    /**
     * While tethering, the IPs come live from the address helper. When joined, they are the list
     * last received through updateConnectedPeers.
     */
    private static ArrayList<String> getAllConnectedDevicesIps() {
        if (isTethering)
            return addressHelper.getAllDevicesIp();
        else
            return connectedips;
    }

    /**
     * Parses a JSON array of IP strings and removes this device's own IP, so it never queries
     * itself. For example, [A, B, own] becomes [A, B]. A null parse result becomes an empty list,
     * which clears connectedips before updateLocalNetwork runs.
     */
    public static synchronized void updateConnectedPeers(String json) {
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        Type listType = new TypeToken<ArrayList<String>>() {
        }.getType();
        ArrayList<String> ret = gson.fromJson(json, listType);
        String myIp = getHostpotIp();
        Console.log("myIp is" + myIp);
        if (ret != null) {
            ret.remove(myIp);
        } else {
            ret = new ArrayList<>();
        }

        connectedips.clear();
        connectedips.addAll(ret);
        updateLocalNetwork();
    }

    public static void storeHotspotData(HashMap<String, String> data) {
        dataForHotspot = data;
    }

    public static HashMap<String, String> getDataOfHotspot() {
        return dataForHotspot;
    }

    /**
     * Returns true in two cases. In the first, this device is tethering with the access point on,
     * and the SSID contains "sb_" and equals its own name. In the second, it is joined to a
     * network containing "sb_" with at least 11 characters, which is "sb_" plus the 8 characters
     * getHotspotName appends.
     */
    public static boolean isHotspotTetheredorConnected() {
        if (HotspotUtil.isTethering && wifiHotspot.isWifiApEnabled()) {
            WifiConfiguration config = wifiHotspot.getWifiApConfiguration(App.context);
            String name = config.SSID.toLowerCase();
            if (name.contains("sb_") && name.equalsIgnoreCase(HotspotUtil.getHotspotName())) {
                return true;
            }
        }
        if (HotspotUtil.isConnected && wifiHotspot.checkWifiOnAndConnected()) {
            String name = wifiHotspot.getConnectedWifiName().toLowerCase();
            if (name.contains("sb_") && name.length() >= 11) {
                return true;
            }
        }
        return false;
    }


    /**
     * Passing true marks wifi available, resets peers and shows the notification. Passing false
     * removes the notification, forgets the joined network, restores the wifi state saved in
     * dataForHotspot and then clears that data.
     */
    public static synchronized void setConnected(boolean connected) {
        HotspotUtil.isConnected = connected;
        if (connected) {
            InternetCheck.setWifiAvailable(true);
            LocalPeerManager.getInstance().clearNetworkPeersCache();
            showHotspotNotification();
        } else {
            removeHotspotNotification();
            LocalPeerManager.getInstance().clearNetworkPeersCache();
            WifiStatus wifiStatus = new WifiStatus(App.context);

            if (dataForHotspot != null) {
                String name = dataForHotspot.get("name");
                String wifiState = dataForHotspot.get("wifiState");
                Boolean wifiStateBeforeHotspot = new Boolean(wifiState);
                wifiHotspot.removeWifiNetwork(name);
                // restore the wifi state from before the hotspot: 1 turns it on, 2 turns it off
                if (wifiStateBeforeHotspot) {
                    wifiStatus.checkWifi(1);
                } else {
                    wifiStatus.checkWifi(2);
                }
                InternetCheck.setWifiAvailable(false);
                // Clearing the data means a second call with false skips the network removal and
                // wifi restore.
                dataForHotspot = null;
            }
        }

    }

    private static synchronized void updateLocalNetwork() {
        Console.log(TAG, "Update Local Network" + connectedips);
        // The list is emptied first and refilled only as replies arrive on the callbacks, so
        // readers can briefly see fewer devices. Duplicates are filtered with contains, which
        // relies on SBDevice equality. Failed requests are only logged.
        connectedDevices.clear();
        for (String ip : connectedips) {
            Console.log(TAG, "Sending Message to Ip for hotspot detail" + ip);
            SBPlatformImpl.getInstance().getHotspotData(ip, new SBClientCallback() {
                @Override
                public <T> void onSuccess(T result) {
                    Map<String, String> params = (Map<String, String>) result;
                    SBDevice device = DiscoveryUtil.buildDeviceInfo(params);
                    Console.log(TAG, "Message recieved");
                    synchronized (HotspotUtil.class) {
                        if (!connectedDevices.contains(device)) {
                            Console.log(TAG, "device added");

                            connectedDevices.add(device);
                        }
                    }
                }

                @Override
                public void onFailure(Throwable caught) {
                    Console.log(TAG, "something went wrong");
                }
            });
        }
    }

    /**
     * The server begins listening inside its constructor. If that throws, the error is printed and
     * the field keeps its previous value.
     */
    public static void showTransferPage() {
        try {
            appTransferServer = new AppTransferServer();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void stopTransferPage() {
        if (appTransferServer != null)
            appTransferServer.stop();
    }

    /**
     * Each tick handles three cases. If no clients are found, all lists are cleared. If the set
     * changed, it is recorded, broadcast and queried. If it is unchanged, the broadcast and query
     * repeat when count is a multiple of 3. The first non-empty tick counts as a change and moves
     * count from 0 to 1, after which ticks 3, 6 and so on re-sync, which is every 9 seconds at the
     * 3000 ms period.
     */
    static class HotspotListRefreshTask extends TimerTask {

        @Override
        public void run() {
            ArrayList<String> devices = addressHelper.getAllDevicesIp();
            Console.log(TAG, "HotspotRefreshTask ips are" + devices);
            Set<String> newdevices = new HashSet<String>(devices);
            synchronized (HotspotUtil.class) {
                if (newdevices.size() == 0) {
                    connectedDevices.clear();
                    connectedips.clear();
                    lastHotspotConnectedDevices.clear();
                } else {
                    if (!lastHotspotConnectedDevices.equals(newdevices)) {
                        lastHotspotConnectedDevices = newdevices;
                        sendLatestDevicesToEveryone();
                        connectedips.clear();
                        connectedips.addAll(newdevices);
                        updateLocalNetwork();
                    } else if (count % 3 == 0) {
                        sendLatestDevicesToEveryone();
                        updateLocalNetwork();
                    }
                    count++;
                }
            }
        }

        /**
         * Sends a snapshot of the current client IPs, together with this device's IP, to every
         * peer through the platform.
         */
        private void sendLatestDevicesToEveryone() {
            Console.log(TAG, "devices changed updating everyone" + lastHotspotConnectedDevices);
            ArrayList<String> ips = new ArrayList<String>(lastHotspotConnectedDevices);
            String myIp = getHostpotIp();
            Console.log(TAG, "My ip address is " + getHostpotIp());
            SBPlatformImpl.getInstance().updateAllHotspotPeers(ips, myIp);
        }

    }

    /**
     * Listens on WEBPORT. A URI containing ".png" opens the asset named by the path without its
     * leading slash. A URI containing "download" returns the package file. Anything else serves
     * the "index.html" asset. If an asset cannot be opened, the stream stays null and the HTML
     * response is still returned.
     */
    private static class AppTransferServer extends NanoHTTPD {
        public AppTransferServer() throws IOException {
            super(WEBPORT);
            start();
            System.out.println("\nRunning! Point your browers to http://localhost:6754/ \n");
        }

        @Override
        public Response serve(String uri, Method method, Map<String, String> header, Map<String, String> parameters, Map<String, String> files) {
            InputStream stream = null;
            try {
                Console.log("the uri is " + uri);
                if (uri.contains(".png")) {
                    stream = App.context.getAssets().open(uri.substring(1));
                    return new Response(Response.Status.OK, "image/png", stream);
                } else if (uri.contains("download")) {
                    return getShareboardApkResponse();
                } else {
                    stream = App.context.getAssets().open("index.html");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return new Response(Response.Status.OK, "text/html", stream);
        }

        /**
         * Streams the package file found by getShareboardApkPath as an attachment named
         * shareboard.apk.
         */
        public Response getShareboardApkResponse() {

            FileInputStream fis = null;
            String path = getShareboardApkPath();
            try {
                fis = new FileInputStream(path);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            Response res = new Response(Response.Status.OK, "text/plain", fis);
            res.addHeader("Content-Disposition", "attachment; filename=shareboard.apk");
            return res;
        }
    }


    /**
     * Looks up this app's own ApplicationInfo. sourceDir is the path of the installed package
     * file, and the result is null if the package lookup fails.
     */
    public static String getShareboardApkPath() {
        int flags = PackageManager.GET_META_DATA | PackageManager.GET_SHARED_LIBRARY_FILES
                | PackageManager.GET_UNINSTALLED_PACKAGES;
        String sourceDir = null;
        try {
            ApplicationInfo app = App.context.getPackageManager().getApplicationInfo("com.norvatec.fileshare", flags);
            sourceDir = app.sourceDir;
            Console.log("Path is" + sourceDir);
        } catch (PackageManager.NameNotFoundException e) {
            sourceDir = null;
        }
        return sourceDir;
    }


    /**
     * Combines the current hotspot IP with WEBPORT, which is the address AppTransferServer listens
     * on.
     */
    public static String getUrlForHotspotDownload() {
        return "http://"+getHostpotIp()+":" + WEBPORT + "/";
    }
}
