package com.norvatec.fileshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.norvatec.fileshare.utils.PreferenceUtil;

/** New camera photos bring a prompt to share them, once per photo and every tenth photo. */
@RunWith(RobolectricTestRunner.class)
public class CameraJobTest {

	private static List<Notification> shown() {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).getAllNotifications();
	}

	private static void newPhoto(int id) {
		Intent picture = new Intent("android.hardware.action.NEW_PICTURE", Uri.parse("content://media/external/images/media/" + id));
		new CameraReciever().onReceive(RuntimeEnvironment.getApplication(), picture);
	}

	@Test
	public void everyTenthNewPhotoBringsAPromptToShareIt() {
		MediaStoreStandIn.photos.add(new String[] { "Camera", "/sdcard/DCIM/1.jpg" });
		MediaStoreStandIn.install();
		PreferenceUtil.getInstance().setCamImageCount(9);
		newPhoto(1);
		newPhoto(1);
		assertTrue(shown().isEmpty());
		assertEquals(Long.valueOf(10), PreferenceUtil.getInstance().getCamImageCount());
		newPhoto(2);
		assertEquals(1, shown().size());
		assertEquals("Share Newly Clicked Photos", shadowOf(shown().get(0)).getContentText().toString());
		// counting goes on, so the next prompt waits for ten more photos
		assertEquals(Long.valueOf(11), PreferenceUtil.getInstance().getCamImageCount());
	}
}
