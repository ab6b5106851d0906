/*
 * Ties an SBTracker to an activity and keeps that activity in a field; startTracking and
 * stopTracking take no action.
 */
package com.norvatec.fileshare.googleAnalytics;

import android.app.Activity;

public class ActivityTracker extends SBTracker {
	
	private final Activity activity;

	public ActivityTracker(Activity activity) {
		super(activity);
		this.activity = activity;
	}

	public void startTracking() {
	}

	public void stopTracking() {
	}
}
