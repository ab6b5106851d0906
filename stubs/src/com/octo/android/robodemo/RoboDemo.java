/* Stand-in for RoboDemo (not served by Maven Central), written from its callers. */
package com.octo.android.robodemo;

import java.util.ArrayList;

import android.content.Intent;

/** Hands a demo screen the points it shows; the app's demo screen reads them back with these keys. */
public class RoboDemo {

	public static final String DEMO_ACTIVITY_ID = "robodemo.id";
	public static final String POINTS = "robodemo.points";

	public static void prepareDemoActivityIntent(Intent intent, String demoActivityId, ArrayList<LabeledPoint> points) {
		intent.putExtra(DEMO_ACTIVITY_ID, demoActivityId);
		intent.putParcelableArrayListExtra(POINTS, points);
	}
}
