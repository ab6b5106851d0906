/*
 * Holds fixed values shared across the app: integer indices 0 to 5, a key string, a minimum phone
 * length, messages for when no network is found, two Boolean switches, and activity name strings
 * with thresholds.
 */
package com.norvatec.fileshare.utils;

import java.util.ArrayList;

public class Constants {
	public static final int HOMESCREEN = 0, CONTACT = 1, MYCIRCLE = 2, MYSHARE = 3, DOWNLOAD = 4, SETTING = 5;
	public static String FRAGMENT_KEY = "fragment_key";
	public static final int MIN_PHONE_LENGTH = 6;
	
	public static String SEND_ACTION_ON_NO_NETWORK_MESSAGE = "No Network Found, Unable to proceed send file";
	public static String DOWNLOAD_ACTION_ON_NO_NETWORK_MESSAGE = "No Network Found, Unable to proceed the download";	
	public static String FEATCH_ONLINE_CONTACTS_ACTION_ON_NO_NETWORK_MESSAGE = "No Network Found, Unable to fetch online contacts";	

    public static Boolean isRelease = true;
    public static Boolean isPushFeature = true;

	static public class KeyActivity {
		public static String DOWNLOAD_ACTIVITY = "download";
		public static String SHARE_ACTIVITY = "share";
		public static String BROWSE_ACTIVITY = "browse";

		/**
		 * These thresholds are not final, so any code can change them while the app runs.
		 */
		public static int THRESHOLDMIN = 3;
		public static int THRESHOLD  = 5;

		/**
		 * Filled once when KeyActivity loads, with the download and share names only;
		 * BROWSE_ACTIVITY is not in the list.
		 */
		public static ArrayList<String> ACTIVITIES = new ArrayList<String>();
		static {
			ACTIVITIES.add(DOWNLOAD_ACTIVITY);
			ACTIVITIES.add(SHARE_ACTIVITY);
		}
	}
}
