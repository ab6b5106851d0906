/*
 * Builds an SBTracker for one screen, keeping the activity's EasyTracker instance together with a
 * screen name and a simple name; startTracking takes no action.
 */
package com.norvatec.fileshare.googleAnalytics;

import android.app.Activity;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

public class FragmentTracker extends SBTracker {
	
	private final Tracker tracker;
	private final String screenName;
	private final String simpleName;

	public FragmentTracker(Activity activity, String screenName, String simpleName) {
		super(activity);
		this.tracker = EasyTracker.getInstance(activity);
		this.screenName = screenName;
		this.simpleName = simpleName;
	}

	public void startTracking() {
	}
}
