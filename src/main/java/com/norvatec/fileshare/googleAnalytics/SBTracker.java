/*
 * Keeps per-activity "key activity" counters in PreferenceUtil and works out when the weekly
 * counting cycle ends; the constructor also fetches the EasyTracker for the given context.
 */
package com.norvatec.fileshare.googleAnalytics;

import android.content.Context;

import com.google.analytics.tracking.android.EasyTracker;
import com.norvatec.fileshare.utils.Constants;
import com.norvatec.fileshare.utils.PreferenceUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SBTracker {
	private final EasyTracker tracker;
	private final PreferenceUtil prefrenceutil = PreferenceUtil.getInstance();
	public SBTracker(Context activity) {
		tracker = EasyTracker.getInstance(activity);
	}

	public void trackEvent(String category, String action, String label, Long value) {
	}

	/**
	 * Reads the stored count for the name and writes it back plus one.
	 */
	private void incrementKeyActivity(String activityName) {
		prefrenceutil.setKeyActivityCount(activityName, prefrenceutil.getKeyActivityCount(activityName) + 1);
	}

	/**
	 * Only names listed in Constants.KeyActivity.ACTIVITIES are summed, and
	 * resetKeyActivityTracker zeroes that same set.
	 */
	public int getKeyActivitySum() {
		int keyActivitySum = 0;
		for (String activityName : Constants.KeyActivity.ACTIVITIES) {
			keyActivitySum += prefrenceutil.getKeyActivityCount(activityName);
		}
		return keyActivitySum;
	}

	public void resetKeyActivityTracker() {
		for (String activityName : Constants.KeyActivity.ACTIVITIES) {
			prefrenceutil.setKeyActivityCount(activityName, 0);
		}
	}

	/**
	 * Moves to the first day of the current week at 00:00:00.000 by the default locale, then adds
	 * 7 days; for a Sunday-first locale, a Wednesday call returns next Sunday at midnight.
	 */
	public Date findKeyActivityCycleExpiry() {
		Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        SimpleDateFormat sdf = new SimpleDateFormat("EEE yyyy/MM/dd HH:mm:ss");
        c.add(Calendar.DAY_OF_MONTH, 7);
        return c.getTime();
	}
}
