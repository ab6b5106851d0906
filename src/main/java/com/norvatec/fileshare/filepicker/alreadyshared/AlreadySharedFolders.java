package com.norvatec.fileshare.filepicker.alreadyshared;

import java.util.ArrayList;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.norvatec.fileshare.R;
import com.norvatec.fileshare.adapters.FileAdapter;

/**
 * The folders a circle shares (extra "AlreadySharedFolders"); Remove gives back the ticked ones
 * under "file_path", to unshare.
 */
public class AlreadySharedFolders extends Activity {

	public static final String EXTRA_FILE_PATH = "file_path";
	private final ArrayList<String> selectedItemForRemove = new ArrayList<String>();

	protected String sharedExtra() {
		return "AlreadySharedFolders";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_holder);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		ArrayList<String> paths = getIntent().getStringArrayListExtra(sharedExtra());
		((ListView) findViewById(android.R.id.list)).setAdapter(new FileAdapter(this,
				paths != null ? paths : new ArrayList<String>(), true, selectedItemForRemove));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.mysharefragmentmenu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.removesharemenu) {
			setResult(RESULT_OK, new Intent().putExtra(EXTRA_FILE_PATH, selectedItemForRemove));
			finish();
			return true;
		} else if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
