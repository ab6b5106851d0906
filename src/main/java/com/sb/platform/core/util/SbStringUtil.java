package com.sb.platform.core.util;

public class SbStringUtil {
	/**
	 * Circle name strings. "lan" and "_LAN" are distinct values.
	 */
	public static final String tempLanCirlce = "Wi-Fi";
	public static final String lanCircle = "lan";
	public static final String networkCircle = "_LAN";
	public static final String publicCircle = "Public";
	public static final String hotspotCircle = "hotspot";

}
