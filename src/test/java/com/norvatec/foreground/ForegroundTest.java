package com.norvatec.foreground;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ForegroundTest {

	@Test
	public void theAppIsInFrontWhileOneOfItsActivitiesIsResumed() {
		final List<String> heard = new ArrayList<String>();
		Foreground.get().addListener(new Foreground.Listener() {
			public void onBecameForeground() {
				heard.add("foreground");
			}

			public void onBecameBackground() {
				heard.add("background");
			}
		});
		assertFalse(Foreground.get().isForeground());
		ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
		assertTrue(Foreground.get().isForeground());
		ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).create().start();
		first.pause();
		second.resume();
		assertTrue(Foreground.get().isForeground());
		second.pause();
		assertTrue(Foreground.get().isForeground());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(Foreground.get().isForeground());
		assertEquals(Arrays.asList("foreground", "background"), heard);
	}
}
