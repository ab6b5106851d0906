package com.sb.platform.core.util;

/**
 * Each value is the same as its own field name.
 */
public class SBConstants {

	public static String PLATFORM_INITIALIZED = "PLATFORM_INITIALIZED";
	public static String INTERNET_NOT_AVAILABLE = "INTERNET_NOT_AVAILABLE";
	public static String REGISTRATION_FAILED = "REGISTRATION_FAILED";
}
