/* Plain stand-in for Flurry analytics, an outside service not rebuilt here: it records nothing. */
package com.flurry.android;

import java.util.Map;

import android.content.Context;

public class FlurryAgent {

	public static void setLogEnabled(boolean enabled) {
	}

	public static void init(Context context, String apiKey) {
	}

	public static void logEvent(String eventId) {
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
	}

	public static void logEvent(String eventId, Map<String, String> parameters, boolean timed) {
	}

	public static void endTimedEvent(String eventId) {
	}

	public static void setUserId(String userId) {
	}
}
