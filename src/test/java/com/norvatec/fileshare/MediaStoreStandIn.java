package com.norvatec.fileshare;

import java.util.ArrayList;
import java.util.List;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.shadows.ShadowContentResolver;

/** The device's photos for the tests: each in a folder (bucket), answered in the columns asked for. */
public class MediaStoreStandIn extends ReadOnlyProvider {

	/** Rows of bucket name and file path. */
	public static final List<String[]> photos = new ArrayList<String[]>();

	public static void install() {
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new MediaStoreStandIn());
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		String[] columns = projection != null ? projection : new String[] { MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
		MatrixCursor rows = new MatrixCursor(columns);
		for (String[] photo : photos) {
			if (args != null && !args[0].equals(photo[0])) {
				continue;
			}
			Object[] row = new Object[columns.length];
			for (int i = 0; i < columns.length; i++) {
				row[i] = columns[i].equals(MediaStore.Images.Media.BUCKET_DISPLAY_NAME) ? photo[0]
						: columns[i].equals(MediaStore.Images.Media.DATA) ? photo[1] : 1;
			}
			rows.addRow(row);
		}
		return rows;
	}

}
