package com.norvatec.fileshare.menuactivity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.norvatec.fileshare.fragments.MyCircleFragment;
import com.norvatec.fileshare.utils.Constants;

/** What this user shares, circle by circle. */
public class MyShareActivity extends MenuFragmentActivity {

	String title() {
		return "My share";
	}

	Fragment createFragment() {
		Fragment fragment = new MyCircleFragment();
		Bundle arguments = new Bundle();
		arguments.putInt(Constants.FRAGMENT_KEY, Constants.MYSHARE);
		fragment.setArguments(arguments);
		return fragment;
	}
}
