package com.norvatec.fileshare.utils;

import android.graphics.Bitmap;

import com.sb.platform.core.SBContactInfo;

/** A contact with its picture. */
public class ContactBitmapPair {

	private final SBContactInfo contact;
	private final Bitmap bitmap;

	public ContactBitmapPair(SBContactInfo contact, Bitmap bitmap) {
		this.contact = contact;
		this.bitmap = bitmap;
	}

	public SBContactInfo getContact() {
		return contact;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
