/*
 * Advertises this device as a "_shareboard._tcp.local." service with multicast DNS and browses for
 * other devices of the same type. The TXT properties of each found service are turned into a
 * string map and passed to the ServiceHandler given at registration. register must run first: it
 * builds the JmDNS instance on the Wi-Fi address and stores the handler, which startDiscovery,
 * stopDiscovery, list and the listener callbacks all use. A reference-counted Wi-Fi multicast lock
 * is taken around register and discovery. It is released when register ends, when discovery stops
 * or fails, and on unregister.
 */
package com.norvatec.fileshare.nsd;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.sb.discovery.Callback;
import com.sb.discovery.DiscoveryHelper;
import com.sb.discovery.ServiceHandler;
import com.sb.platform.core.SBDevice;
import com.sb.platform.core.p2p.SBPeer;
import com.sb.platform.core.util.Console;
import com.sb.platform.platforminterface.SBPlatformImpl;
import com.norvatec.fileshare.utils.PreferenceUtil;

import java.net.InetAddress;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

public class JmDnsHelper extends DiscoveryHelper implements ServiceListener {
	private JmDNS mJmDNS;
    /**
     * Created on first use in wifiLock and reused afterwards; wifiLock acquires it only when it is
     * not already held.
     */
    private WifiManager.MulticastLock mMulticastLock;

    private ServiceInfo mServiceInfo;
    private final String TAG="jmdns";

    protected Context mContext;
    /**
     * Set on each register call; receives onServiceFound for every peer that serviceAdded can look
     * up.
     */
    private ServiceHandler handler;

    public JmDnsHelper(Context context) {
        this.mContext = context;
    }

    /**
     * Needs no setup here, so it always reports success; the real work happens in register.
     */
    @Override
    public boolean init() {
        return true;
    }

    @Override
    public boolean register(ServiceHandler handler,SBDevice myContact, final Callback callback) {
        try {
            this.handler=handler;
            wifiLock();

            WifiManager wifi = (WifiManager) mContext
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiinfo = wifi.getConnectionInfo();
            int intaddr = wifiinfo.getIpAddress();

            // IP address is stored little-endian in the int
            byte[] byteaddr = new byte[]{
                    (byte) (intaddr & 0xff)
                    , (byte) (intaddr >> 8 & 0xff)
                    , (byte) (intaddr >> 16 & 0xff)
                    , (byte) (intaddr >> 24 & 0xff)};
            // Example: intaddr 0x0101A8C0 yields the bytes C0, A8, 01, 01, which getByAddress
            // turns into 192.168.1.1.
            InetAddress addr = InetAddress.getByAddress(byteaddr);


            Console.log(TAG,"Ip address is "+addr);


            // Reverse-resolves the Wi-Fi address, then resolves that name again, to get the host
            // name used for the mDNS record.
            String hostname = InetAddress.getByName(addr.getHostName()).getHostName();
            Console.log(TAG,"hostname  is "+hostname);

            if(hostname!=null) {
                // Dots are replaced so the name is one label before the local suffix; for example
                // "phone.lan" becomes "phone-lan.local.".
                hostname = hostname.replace(".", "-");
                hostname = hostname + ".local.";
            }
            // A repeat register closes the earlier JmDNS instance first, so only one instance is
            // kept in mJmDNS.
            if (mJmDNS != null) {
                mJmDNS.close();
            }
            mJmDNS = JmDNS.create(addr,hostname);
              myContact.getPeerAddress();

            SBPeer sbPeer= SBPlatformImpl.getInstance().getSBPeer();
            // -20 stays as the advertised port when the platform has no peer object yet.
            int port=-20;
            if(sbPeer!=null ){
                port= sbPeer.getPort();
            }


            // Joins "sb", the peer id and the stored device id with tildes; serviceAdded compares
            // incoming names against this to skip the device's own announcement.
            myServiceName = "sb~" + myContact.getPeerId() + "~" + PreferenceUtil.getInstance().getDeviceId();
            // The SRV port here is 0. Receivers read the peer's ports from the TXT properties set
            // below, which replace the "android test" text.
            mServiceInfo = ServiceInfo.create("_shareboard._tcp.local.", myServiceName, 0, "android test");

            // These keys are what serviceAdded on another device copies into its map; TCP_PORT and
            // UDP_PORT carry the same value.
            Map<String, String> discoveryMap = new HashMap<String, String>();

            discoveryMap.put("DISCOVERED_SERVICE_NAME", myServiceName);
            discoveryMap.put("PEER_ID", "" + myContact.getPeerId());
            discoveryMap.put("TCP_PORT", "" + port);
            discoveryMap.put("UDP_PORT", "" + port);
            discoveryMap.put("TYPE","JMDNS");
            discoveryMap.put("MODEL_NO",Build.MODEL);
            discoveryMap.put("DEVICEID", "" +  PreferenceUtil.getInstance().getDeviceId());
            discoveryMap.put("OS_TYPE",myContact.getOsType().toString());
            discoveryMap.put("DEVICE_TYPE",myContact.getDeviceType().toString());

            mServiceInfo.setText(discoveryMap);

            mJmDNS.registerService(mServiceInfo);

            Console.log(TAG,this.getClass().getSimpleName(), "registered", myServiceName);
        } catch (Exception e) {
            e.printStackTrace();
            Console.log(TAG,this.getClass().getSimpleName(), "Error in JmDNS register: ", e.toString());
            return false;
        }finally {
            wifiLockRelease();
        }
        return true;
    }

    /**
     * Creates and acquires the lock on first use and re-acquires it if it has been released. If it
     * is already held it only logs, so repeated calls hold it at most once.
     */
    private void wifiLock() {
        if(mMulticastLock==null){
            Console.log(TAG,this.getClass().getSimpleName(),"wifiLock");
            WifiManager wifi = (WifiManager)mContext.getSystemService( Context.WIFI_SERVICE );
            mMulticastLock=wifi.createMulticastLock(TAG);
            mMulticastLock.setReferenceCounted(true);
            mMulticastLock.acquire();
        }else if(!mMulticastLock.isHeld())
            mMulticastLock.acquire();
        else
            Console.log(TAG,this.getClass().getSimpleName(),"wifiLock already held");

    }

    /**
     * Does nothing when the lock was never created or is not held, so register, discovery and
     * unregister can all call it on their exit paths.
     */
    private void wifiLockRelease() {
        if(mMulticastLock!=null && mMulticastLock.isHeld()) {
            mMulticastLock.release();
            Console.log(TAG,this.getClass().getSimpleName(),"Releasign wifi lock");
        }
    }

    @Override
    public void startDiscovery(Callback callback) {
        try {
            Console.log(TAG,this.getClass().getSimpleName(),"Starting discovery");
            wifiLock();
            mJmDNS.addServiceListener("_shareboard._tcp.local.", this);
            if(callback!=null) {
                callback.onSuccess();
            }
        } catch (Exception e) {
            e.printStackTrace();
            wifiLockRelease();
            if(callback!=null) {
                callback.onFailure();
            }
            Console.log(TAG,this.getClass().getSimpleName(), e.toString());
            return;
        }
    }

    @Override
    public void stopDiscovery(Callback callback) {
        try {
            Console.log(TAG,this.getClass().getSimpleName(), "Stopping discovery");
            mJmDNS.removeServiceListener("_shareboard._tcp.local.", this);
            if(callback!=null) {
                callback.onSuccess();
            }
        } catch (Exception e) {
            if(callback!=null) {
                callback.onFailure();
            }
            Console.log(TAG,this.getClass().getSimpleName(),e.toString());
        }finally {
            wifiLockRelease();
        }
    }

    @Override
    public void unregister() {
        if (mJmDNS != null) {
            mJmDNS
                    .removeServiceListener("_shareboard._tcp.local.", this);
            Console.log(TAG,this.getClass().getSimpleName(),"Removing listeners");
            mJmDNS.unregisterAllServices();
            Console.log(TAG,this.getClass().getSimpleName(),"unregisterAllServices");
        }

        try {
            mJmDNS.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        wifiLockRelease();
    }

    @Override
    public void serviceAdded(ServiceEvent serviceEvent) {
        if(myServiceName.equals(serviceEvent.getName())){
            Console.log(TAG,this.getClass().getSimpleName(),"serviceAdded: SAME PEER" + serviceEvent.getType() + "," + serviceEvent.getName());
            return;
        }
        Console.log(TAG,this.getClass().getSimpleName(),"serviceAdded:" + serviceEvent.getType() + "," + serviceEvent.getName());
        ServiceInfo info = mJmDNS.getServiceInfo(serviceEvent.getType(), serviceEvent.getName());
        Map<String, String> discoveryMap = new HashMap<String, String>();
        if(info!=null) {
            Enumeration<String> ps = info.getPropertyNames();
            while (ps.hasMoreElements()) {
                String key = ps.nextElement();
                String value=info.getPropertyString(key);
                Console.log(TAG,key+" "+value);
                discoveryMap.put(key,value);
            }
            String[] hostAddress=info.getHostAddresses();
            // Only the first address is passed on; any others are just logged.
            String hostname=hostAddress[0];
            discoveryMap.put("HOST_ADDRESS",hostname);
            for(int i=0;i<hostAddress.length;i++){
                Console.log(TAG,"HOST_ADDRESS "+hostAddress[i]);
            }
            handler.onServiceFound(discoveryMap);
        }

    }

    @Override
    public void serviceRemoved(ServiceEvent event) {
        Console.log(TAG,this.getClass().getSimpleName(),"serviceRemoved");
        ServiceInfo info = mJmDNS.getServiceInfo(event.getType(), event.getName());
        Map<String, String> discoveryMap = new HashMap<String, String>();
        if(info!=null) {
            discoveryMap.put("PEER_ID",info.getPropertyString("PEER_ID"));
        }
    }

    @Override
    public void serviceResolved(ServiceEvent event) {
        mJmDNS.requestServiceInfo(event.getType(), event.getName(), 1);
    }

    @Override
    public void list() {
        mJmDNS.list("_shareboard._tcp.local.");
    }
}
