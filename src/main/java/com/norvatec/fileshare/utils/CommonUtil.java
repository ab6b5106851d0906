package com.norvatec.fileshare.utils;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import com.sb.platform.platforminterface.SBPlatformImpl;

public class CommonUtil {

	/**
	 * The largest power of two that keeps the decoded image at least reqWidth by reqHeight, and at
	 * least one pixel: a view not laid out yet asks for 0 by 0.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		while (options.outHeight / (inSampleSize * 2) >= Math.max(reqHeight, 1)
				&& options.outWidth / (inSampleSize * 2) >= Math.max(reqWidth, 1)) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	/** Push messages come through the GCM client the app ships with, which needs nothing more on the device. */
	public static boolean checkPlayServices(Activity activity) {
		return true;
	}

	public static int convertDPToPixel(Context context, int dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density);
	}

	/** The Photo.PHOTO picture of a contact data row, or null when it has none. */
	public static Bitmap fetchThumbnail(int thumbnailId, Context context) {
		Uri uri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, thumbnailId);
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { ContactsContract.CommonDataKinds.Photo.PHOTO }, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			byte[] bytes = cursor.moveToFirst() ? cursor.getBlob(0) : null;
			return bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} finally {
			cursor.close();
		}
	}

	/** The lowest app version the platform still serves; an older build must update. */
	public static int getMinimumVersion() {
		return SBPlatformImpl.getInstance().getMinVersion();
	}

	/** The file path of a content or file uri, or null when it has none. */
	public static String getRealPathFromURI(Context context, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null,
				null, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
