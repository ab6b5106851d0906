/*
 * Advertises and browses for "_shareboard._tcp." services through Android's NsdManager, passing
 * each resolved peer to a ServiceHandler as a string map. init fetches the NsdManager. register
 * builds this device's service name, opens a server socket on a free port to advertise, creates
 * the discovery and registration listeners and registers the service; startDiscovery and
 * stopDiscovery rely on those listeners. Peer details travel inside the service name as
 * tilde-separated fields, so resolved names are split to recover the peer id and ports. The
 * discovery listener reports to whichever callback startDiscovery or stopDiscovery stored last.
 */
package com.norvatec.fileshare.nsd;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Build;

import com.sb.discovery.Callback;
import com.sb.discovery.DiscoveryHelper;
import com.sb.discovery.ServiceHandler;
import com.sb.platform.core.SBDevice;
import com.sb.platform.core.p2p.SBPeer;
import com.sb.platform.core.util.Console;
import com.sb.platform.platforminterface.SBPlatformImpl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

public class NsdHelper extends DiscoveryHelper {
    public static final String TAG="nsd";
    NsdManager mNsdManager;
    NsdManager.ResolveListener mResolveListener;
    NsdManager.DiscoveryListener mDiscoveryListener;
    NsdManager.RegistrationListener mRegistrationListener;

    protected Context mContext;

    /**
     * Opened in register only so that its port number can be advertised; closed in unregister.
     */
    private ServerSocket mServerSocket;

    public NsdHelper(Context context) {
        mContext = context;

    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public boolean init() {
        try {
            mNsdManager = (NsdManager) mContext.getSystemService(Context.NSD_SERVICE);
        } catch (Exception e) {
            Console.log(TAG,e.toString());
            return false;
        }
        return true;
    }

    @Override
    public boolean register(ServiceHandler handler, SBDevice myContact, Callback callback) {
        try {
            myContact.getPeerAddress();
            SBPeer sbPeer= SBPlatformImpl.getInstance().getSBPeer();
            // -20 stays as the port when the platform has no peer object yet, and ends up in the
            // service name.
            int port=-20;
            if(sbPeer!=null ){
                port= sbPeer.getPort();
            }


            // Example: peer id 7 and port 5000 give "sb~7~5000~5000". onServiceResolved splits
            // this and reads fields 1, 2 and 3 as PEER_ID, TCP_PORT and UDP_PORT.
            myServiceName = "sb~" + myContact.getPeerId() + "~" + port+"~"+port;
            // Port 0 lets the system pick a free port. That number, not the peer port inside the
            // name, is the one registered with NSD.
            mServerSocket = new ServerSocket(0);
            m_port = mServerSocket.getLocalPort();

            // Both listeners must exist before registerService and startDiscovery pass them to
            // NsdManager.
            initializeDiscoveryListener(handler);
            initializeRegistrationListener();
            registerService();
        } catch (Exception e) {
            e.printStackTrace();
            Console.log(TAG,e.toString());
            return false;
        }
        return true;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void initializeDiscoveryListener(final ServiceHandler handler) {
        mDiscoveryListener = new NsdManager.DiscoveryListener() {

            @Override
            public void onDiscoveryStarted(String regType) {
                Console.log(TAG,"Service discovery started");
                callback.onSuccess();

            }

            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onServiceFound(NsdServiceInfo service) {
                Console.log(TAG,"Service discovery success" + service);
                // NsdManager reports this type with a trailing dot and no local suffix; any other
                // type is only logged.
                if (!service.getServiceType().equals("_shareboard._tcp.")) {
                    Console.log(TAG,"Unknown Service Type: " + service.getServiceType());
                } else if (service.getServiceName().equals(myServiceName)) {
                    Console.log(TAG,"Same machine: " + myServiceName);
                } else if (service.getServiceName().startsWith("sb")) {
                    Console.log(TAG,"DIFF machine: " + service.getServiceName());
                    // Each resolve gets a fresh listener that carries the handler to
                    // onServiceResolved.
                    mNsdManager.resolveService(service,new MyResolveListener(handler));
                }
            }

            @Override
            public void onServiceLost(NsdServiceInfo service) {
                Console.log(TAG,"service lost" + service);
                Map<String,String> discoveryMap=new HashMap<String, String>();
                String name=service.getServiceName();
                String[] strings=name.split("~");
                // A name such as "sb~7" splits into only two fields and is rejected here, before
                // the index reads below.
                if (strings.length < 4) {
                    Console.log(TAG,"Unexpected service name: " + name);
                    return;
                }

                discoveryMap.put("DISCOVERED_SERVICE_NAME",name);
                discoveryMap.put("PEER_ID",strings[1]);
                discoveryMap.put("TCP_PORT",strings[2]);
                discoveryMap.put("UDP_PORT",strings[3]);
                discoveryMap.put("TYPE", "NSD");

            }

            @Override
            public void onDiscoveryStopped(String serviceType) {
                Console.log(TAG,"Discovery stopped: " + serviceType);
                callback.onSuccess();
            }

            @Override
            public void onStartDiscoveryFailed(String serviceType, int errorCode) {
                Console.log(TAG,"Discovery failed: Error code:" + errorCode);
                callback.onFailure();
            }

            @Override
            public void onStopDiscoveryFailed(String serviceType, int errorCode) {
                Console.log(TAG,"Discovery failed: Error code:" + errorCode);
                callback.onFailure();
            }
        };
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void initializeRegistrationListener() {
        mRegistrationListener = new NsdManager.RegistrationListener() {

            @Override
            public void onServiceRegistered(NsdServiceInfo serviceInfo) {
                myServiceName = serviceInfo.getServiceName();
                Console.log("TAG","Service Registeration Successful : " +myServiceName);
            }

            @Override
            public void onRegistrationFailed(NsdServiceInfo serviceInfo,
                                             int errorCode) {
                myServiceName = serviceInfo.getServiceName();
                Console.log("TAG","Service Registraton Failed : " +myServiceName);
            }

            @Override
            public void onServiceUnregistered(NsdServiceInfo serviceInfo) {
                myServiceName = serviceInfo.getServiceName();
                Console.log("TAG","Service UnRegistrered : " +myServiceName);
            }

            @Override
            public void onUnregistrationFailed(NsdServiceInfo serviceInfo,
                                               int errorCode) {
                Console.log("TAG","Service UnRegistrered failed: " +myServiceName);
            }
        };
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void registerService() {
        // Create the NsdServiceInfo object, and populate it.
        NsdServiceInfo serviceInfo = new NsdServiceInfo();
        serviceInfo.setPort(m_port);
        serviceInfo.setServiceName(myServiceName);
        serviceInfo.setServiceType("_shareboard._tcp.");
        mNsdManager.registerService(serviceInfo, NsdManager.PROTOCOL_DNS_SD,
                mRegistrationListener);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void startDiscovery(final Callback callback) {
        try {
            this.callback=callback;
            mNsdManager.discoverServices("_shareboard._tcp.",
                    NsdManager.PROTOCOL_DNS_SD, mDiscoveryListener);
        } catch (Exception e) {
            Console.log(TAG,"failed to start discovery" + this.getClass().getSimpleName());
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void stopDiscovery(final Callback callback) {
        try {
            this.callback=callback;
            mNsdManager.stopServiceDiscovery(mDiscoveryListener);
        } catch (Exception e) {
            Console.log(TAG,"failed to stop discovery" + this.getClass().getSimpleName());
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void unregister() {
        try {
            mNsdManager.unregisterService(mRegistrationListener);
        } catch (IllegalArgumentException e) {
            Console.log(TAG,e.toString());
        }
          try {
            mServerSocket.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
    }

    @Override
    public void list() {
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private class MyResolveListener implements  NsdManager.ResolveListener{
        ServiceHandler handler;

        public MyResolveListener(ServiceHandler handler) {
            this.handler = handler;
        }

        @Override
        public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
            Console.log(TAG,"Resolve failed" + errorCode);
        }

        @Override
        public void onServiceResolved(NsdServiceInfo serviceInfo) {
            Console.log(TAG,"Resolve Succeeded. " + serviceInfo);

            String name=serviceInfo.getServiceName();

            // Repeats the own-service check on the resolved name, which is compared with the name
            // NsdManager confirmed at registration.
            if (name.equals(myServiceName)) {
                Console.log(TAG,"Same IP.");
            }else {
                String[] strings=name.split("~");
                if (strings.length < 4) {
                    Console.log(TAG,"Unexpected service name: " + name);
                    return;
                }
                InetAddress host = serviceInfo.getHost();
                Map<String,String> discoveryMap=new HashMap<String, String>();
                discoveryMap.put("DISCOVERED_SERVICE_NAME",name);
                discoveryMap.put("PEER_ID",strings[1]);
                discoveryMap.put("TCP_PORT",strings[2]);
                discoveryMap.put("UDP_PORT",strings[3]);
                discoveryMap.put("HOST_ADDRESS",host.getHostAddress());
                discoveryMap.put("TYPE", "NSD");
                handler.onServiceFound(discoveryMap);
            }
        }
    }
}
