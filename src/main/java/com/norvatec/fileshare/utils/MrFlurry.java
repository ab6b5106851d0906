/*
 * Static wrapper over FlurryAgent. init picks the production or test key by Constants.isRelease
 * and turns Flurry logging off only for release. The logEvent variants forward event ids, and when
 * they send parameters those include the app version under AppVer. init should run before any
 * event is logged.
 */
package com.norvatec.fileshare.utils;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.norvatec.fileshare.App;

import java.util.HashMap;
import java.util.Map;

public class MrFlurry {

	public static final String ProdApiKey = "YOUR_FLURRY_PROD_API_KEY";
	public static String TestApiKey = "YOUR_FLURRY_TEST_API_KEY";

	public static void init(Context ctx) {
		if (Constants.isRelease) {
			FlurryAgent.setLogEnabled(false);
			FlurryAgent.init(ctx, ProdApiKey);
		} else {
			FlurryAgent.init(ctx, TestApiKey);
		}
	}

	public static void logEvent(String eventId) {
		FlurryAgent.logEvent(eventId);
	}

	public static void setUserId(String uid) {
		FlurryAgent.setUserId(uid);
	}

	public static void logEventRegistrationType(String eventId, String type) {
		Map<String, String> articleParams = new HashMap<String, String>();
		articleParams.put("Type", type);
		articleParams.put("AppVer", App.version);
		logEvent(eventId, articleParams);
	}

	/**
	 * Adds AppVer to the caller's map, so the map must be mutable; an immutable map makes put
	 * throw.
	 */
	public static void logEvent(String eventId, Map<String, String> articleParams) {

		articleParams.put("AppVer", App.version);
		FlurryAgent.logEvent(eventId, articleParams);
	}
	/**
	 * Builds the same Type and AppVer parameters as the two-argument variant. It starts a timed
	 * event when isTimer is true, which endTimedEvent closes with the same eventId.
	 */
	public static void logEventRegistrationType(String eventId, String type, Boolean isTimer) {
		Map<String, String> articleParams = new HashMap<String, String>();
		  articleParams.put("Type", type);
		  articleParams.put("AppVer", App.version);
		FlurryAgent.logEvent(eventId, articleParams, isTimer);
	}

	// Call this method when the timed event ends.

	public static void endTimedEvent(String eventId) {
		FlurryAgent.endTimedEvent(eventId);
	}
}
