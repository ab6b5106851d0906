package com.norvatec.fileshare;

import java.util.ArrayList;
import java.util.List;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.shadows.ShadowContentResolver;

/** The device's contacts for the tests: the owner's profile and the address book's phone numbers. */
public class ContactsProviderStandIn extends ReadOnlyProvider {

	public static String ownerName = "Ann";
	/** Rows of display name and number. */
	public static final List<String[]> phones = new ArrayList<String[]>();

	public static void install() {
		ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new ContactsProviderStandIn());
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (uri.toString().startsWith(ContactsContract.Profile.CONTENT_URI.toString())) {
			MatrixCursor profile = new MatrixCursor(new String[] { "display_name" });
			profile.addRow(new Object[] { ownerName });
			return profile;
		}
		String[] columns = projection != null ? projection : new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.PHOTO_ID };
		MatrixCursor rows = new MatrixCursor(columns);
		for (String[] phone : phones) {
			Object[] row = new Object[columns.length];
			for (int i = 0; i < columns.length; i++) {
				row[i] = columns[i].equals(ContactsContract.CommonDataKinds.Phone.NUMBER) ? phone[1]
						: columns[i].equals(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME) ? phone[0]
						: columns[i].equals(ContactsContract.CommonDataKinds.Phone.PHOTO_ID) ? 0 : null;
			}
			rows.addRow(row);
		}
		return rows;
	}

}
