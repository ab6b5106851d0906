package com.norvatec.fileshare.menuactivity;

import android.support.v4.app.Fragment;

import com.norvatec.fileshare.fragments.DownloadFragment;

/** The downloads, with their progress. */
public class MyDownloadActivity extends MenuFragmentActivity {

	String title() {
		return "Downloads";
	}

	Fragment createFragment() {
		return new DownloadFragment();
	}
}
