package com.norvatec.fileshare.filepicker;

import java.util.ArrayList;

import android.os.Bundle;

import com.norvatec.fileshare.R;

/** Video folders to share from (VideoPickerFragment), leaving out what is already shared. */
public class VideoGroupActivity extends PickerActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_host);
		getActionBar().setTitle("Share Videos");
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new VideoPickerFragment()).commit();
		}
	}

	/** The files the circle already shares (extra "AlreadySharedFiles"). */
	public ArrayList<String> getAlreadySharedFilePaths() {
		ArrayList<String> paths = getIntent().getStringArrayListExtra("AlreadySharedFiles");
		return paths != null ? paths : new ArrayList<String>();
	}
}
