package com.norvatec.fileshare;

import java.io.File;
import java.util.ArrayList;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.norvatec.fileshare.adapters.FileAdapter;

/** The files and folders in a shared folder (extra "/": its path); a folder opens in turn. */
public class MyShareDisplayFolder extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_holder);
		File folder = new File(getIntent().getStringExtra("/"));
		getActionBar().setTitle(folder.getName());
		ArrayList<String> paths = new ArrayList<String>();
		File[] children = folder.listFiles();
		if (children != null) {
			for (File child : children) {
				paths.add(child.getPath());
			}
		}
		((ListView) findViewById(android.R.id.list)).setAdapter(new FileAdapter(this, paths,
				getIntent().getBooleanExtra("selector", false), new ArrayList<String>()));
	}
}
