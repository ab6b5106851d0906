package com.sb.platform.core.util;

import com.sb.platform.platforminterface.SBPlatformImpl;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class NetworkUtil {

	/**
	 * Returns the first site-local IPv4 address on an interface with a non-virtual MAC. Failing
	 * that it returns the last such address on a virtual one, else null.
	 */
	private static InetAddress getIPV4FromIPV6() {
		InetAddress inetAddress;
		InetAddress addr = null;
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()
							&& inetAddress instanceof Inet4Address
							&& inetAddress.isSiteLocalAddress()) {
						if (!isVirtualMachineIp(intf.getHardwareAddress())) {
							Console.log("ip---::" + inetAddress.getHostAddress());
							return inetAddress;
						} else {
							addr = inetAddress;
						}
					}
				}
			}
		} catch (Exception ex) {
			// Errors while listing interfaces are swallowed, and any fallback address found so far
			// is still returned.
			ex.printStackTrace();
		}
		if (addr != null) {
			Console.log("ip---::" + addr.getHostAddress());
		}
		return addr;
	}

	/**
	 * An interface without a MAC address counts as virtual.
	 */
	private static boolean isVirtualMachineIp(byte[] mac) {
		boolean isVirtual = true;
		if (mac != null) {
			// known virtual machine MAC prefixes
			byte invalidMac[][] = {
					{ 0x00, 0x05, 0x69 },
					{ 0x00, 0x1C, 0x14 },
					{ 0x00, 0x0C, 0x29 },
					{ 0x00, 0x50, 0x56 },
					{ 0x00, 0x03, (byte) 0xFF },
					{ 0x00, 0x1C, 0x42 },
					{ 0x00, 0x0F, 0x4B },
					{ 0x00, 0x16, 0x3E },
					{ 0x08, 0x00, 0x27 }
			};

			// Only the first three bytes of the MAC are compared.
			for (byte[] inMac : invalidMac) {
				if (inMac[0] == mac[0] && inMac[1] == mac[1]
						&& inMac[2] == mac[2]) {
					return isVirtual;
				}
			}
			return false;
		}
		return isVirtual;
	}

	public static InetAddress getIPV4Address() {
		InetAddress addr = getIPV4FromIPV6();
		return addr;
	}

	/**
	 * Null when no interface yields a qualifying address.
	 */
	public static String getStringIPV4Address() {
		InetAddress addr = getIPV4FromIPV6();
		return addr == null ? null : addr.getHostAddress().toString();
	}

	/**
	 * Recheck the ip address if there is change in network interface
	 */
	public static void recheckLocalIp() {
		InetAddress addr = NetworkUtil.getIPV4Address();
		if(addr != null)
		{
			String myIp = addr.getHostAddress();
			// Updates the peer only while wifi is reported available and a peer exists.
			if(myIp != null && InternetCheck.isWifiAvailable() && SBPlatformImpl.getInstance().getSBPeer()!=null)
			{
				SBPlatformImpl.getInstance().getSBPeer().setLocalIp(myIp);
			}
		}
	}

	public static void main(String[] args) {
		NetworkUtil.getIPV4Address();
	}

}
