package com.norvatec.fileshare.menuactivity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

import com.norvatec.fileshare.R;
import com.norvatec.fileshare.fragments.SettingFragment;

/** The settings screen of the main menu: hosts SettingFragment. */
public class MySettingsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_host);
		getActionBar().setTitle("Settings");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction().add(R.id.fragment_container, new SettingFragment()).commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
