/*
 * Decides whether the device has usable internet and keeps InternetCheck's wifi and availability
 * flags, and the peer's local IP, up to date. haveNetworkConnection reads the active network from
 * ConnectivityManager. On wifi or an active hotspot it marks wifi available and pushes the local
 * IP to the SBPeer through resetLocalIpWithWifi. Internet is then confirmed by a TCP connect to
 * the master server address from preferences, run on a separate thread that the caller waits for.
 * A successful connect after recorded unavailability sets PlatformUtil.isNetworkSwitched.
 */
package com.norvatec.fileshare.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.sb.platform.core.util.Console;
import com.sb.platform.core.util.InternetCheck;
import com.sb.platform.platforminterface.SBPlatformImpl;
import com.norvatec.fileshare.App;
import com.norvatec.fileshare.hotspot.HotspotUtil;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicBoolean;

public class NetworkUtil
{
	/**
	 * Connect timeout in milliseconds, eight seconds.
	 */
	private static final int TIMEOUT_VALUE = 8000;

	public static boolean haveNetworkConnection()
	{
		boolean haveNetworkConnection = false;

		ConnectivityManager cm = (ConnectivityManager) App.context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni != null && ni.isConnectedOrConnecting())
		{
			boolean isHotspot=false;
			// The || short-circuits, so the hotspot check runs, and isHotspot can become true,
			// only when the active network is not WIFI; on WIFI it stays false and the socket
			// check still runs.
			if (ni.getTypeName().equalsIgnoreCase("WIFI") || (isHotspot=HotspotUtil.isHotspotTetheredorConnected()))
			{
				InternetCheck.setWifiAvailable(true);
				resetLocalIpWithWifi();
			}
			else
			{
				InternetCheck.setWifiAvailable(false);
			}
			
			Console.log("hotspot value is "+isHotspot);
			// With a tethered or connected hotspot the socket check is skipped and the result
			// stays false, even though wifi was marked available above.
			if (!isHotspot)
			{
				if(netIsAvailable())
					haveNetworkConnection = true;
			}

		}
		else
		{
			InternetCheck.setWifiAvailable(false);
		}

		if (!haveNetworkConnection)
		{
			Console.log("NetworkUtil", " No network connected to Internet");
			// Only the false case is written here; availability is set true inside checkInternet.
			InternetCheck.setAvailable(false);
		}
		return haveNetworkConnection;
	}

	private static boolean netIsAvailable()
	{
		final AtomicBoolean isNetAvailable = new AtomicBoolean(false);
		
		// Run the check off the calling thread and wait for its result
		Thread t = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				boolean net = checkInternet();
				isNetAvailable.set(net);
			}
		});
		
		try
		{
			t.start();
			// The caller blocks for the whole check, including a connect of up to TIMEOUT_VALUE
			// ms; if the wait is interrupted, the value returned is false unless the thread
			// already finished.
			t.join();
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		
		Console.log("1 - value of net is "+isNetAvailable.get());
		
		return isNetAvailable.get();
	}
	
	private static boolean checkInternet()
	{
		boolean res = true;
		
		// Reachability of the master server counts as internet access
		Socket soc = new Socket();
		
		String ip = PreferenceUtil.getInstance().getMasterIp();
		int port = PreferenceUtil.getInstance().getMasterPort();
		
		// The host is resolved here, before the timed connect; an unresolved host makes connect
		// throw, which is handled as no internet.
		InetSocketAddress addr = new InetSocketAddress(ip, port);
		
		try
		{
			soc.connect(addr, TIMEOUT_VALUE);
			
			// Detects a change from no internet to internet; the flag must be read before it is
			// set true below.
			if (!InternetCheck.isAvailable())
			{
				PlatformUtil.isNetworkSwitched.set(true);
			}
			
			InternetCheck.setAvailable(true);
			Console.log("net connected:"+ soc);
			
		}
		catch (IOException e) {
			Console.log("not net connected:"+ soc);
			InternetCheck.setAvailable(false);
			e.printStackTrace();
			res = false;
		}
		finally
		{
			try
			{
				soc.close();
			}
			catch (IOException ignored)
			{
			}
		}
		
		return res;
	}

	public static String getLocalIp()
	{
		WifiManager wifiMan = (WifiManager) App.context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInf = wifiMan.getConnectionInfo();
		int ipAddress = wifiInf.getIpAddress();
		// WifiInfo holds the first octet in the low byte, so shifts of 0, 8, 16 and 24 give dotted
		// order; 0x0101A8C0 formats as 192.168.1.1.
		String ip = String.format("%d.%d.%d.%d", (ipAddress & 0xff), (ipAddress >> 8 & 0xff), (ipAddress >> 16 & 0xff), (ipAddress >> 24 & 0xff));
		Console.log("Network Util Local Ip is" + ip);
		return ip;
	}
	
	public static String resetLocalIpWithWifi()
	{
		String localip;
		if(!InternetCheck.isWifiAvailable())
		{
			// Without wifi the peer's IP is left unchanged and an empty string is returned.
			localip = new String();
		}
		else
		{
			if(HotspotUtil.isHotspotTetheredorConnected())
			{
				localip = HotspotUtil.getHostpotIp();
			}
			else
			{
				localip = getLocalIp();
			}
			
			// Before the peer exists the IP is only returned, not applied.
			if (SBPlatformImpl.getInstance().getSBPeer() != null)
			{
				Console.log("Network Util setting Ip");
				SBPlatformImpl.getInstance().getSBPeer().setLocalIp(localip);
			}
		}
		
		return localip;
	}
	
}
