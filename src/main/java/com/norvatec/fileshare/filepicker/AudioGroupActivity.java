package com.norvatec.fileshare.filepicker;

import android.os.Bundle;

import com.norvatec.fileshare.R;

/** Music albums to share from (AudioPickerFragment). */
public class AudioGroupActivity extends PickerActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_host);
		getActionBar().setTitle("Share Music");
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new AudioPickerFragment()).commit();
		}
	}
}
