package com.norvatec.fileshare.menuactivity;

import android.support.v4.app.Fragment;

import com.norvatec.fileshare.fragments.MyCircleFragment;

/** Circles, to create and edit. */
public class MyCircleActivity extends MenuFragmentActivity {

	String title() {
		return "Circles";
	}

	Fragment createFragment() {
		return new MyCircleFragment();
	}
}
