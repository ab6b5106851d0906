package com.norvatec.fileshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import com.norvatec.fileshare.utils.PreferenceUtil;

/** Job 26: new camera photos bring a prompt to share them, once per photo and every tenth photo. */
@RunWith(RobolectricTestRunner.class)
public class CameraJobTest {

	/** The device's media store: every photo is in the Camera folder. */
	public static class Photos extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor photo = new MatrixCursor(new String[] { MediaStore.Images.Media.BUCKET_DISPLAY_NAME });
			photo.addRow(new Object[] { "Camera" });
			return photo;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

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
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Photos());
		PreferenceUtil.getInstance().setCamImageCount(9);
		newPhoto(1);
		newPhoto(1);
		assertTrue(shown().isEmpty());
		assertEquals(Long.valueOf(10), PreferenceUtil.getInstance().getCamImageCount());
		newPhoto(2);
		assertEquals(1, shown().size());
		assertEquals("Share Newly Clicked Photos", shadowOf(shown().get(0)).getContentText().toString());
	}
}
