package com.norvatec.fileshare.filepicker;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvatec.fileshare.R;
import com.norvatec.fileshare.ShareBox;
import com.norvatec.fileshare.hotspot.HotspotCircleSelectActivity;
import com.norvatec.fileshare.share.ShareCircleActivity;
import com.norvatec.fileshare.utils.FileUtils;

/**
 * Folders and files of the device's storage: a tap opens a folder, Back goes up; the ticked
 * ones (several with "select_multiple") go to the circle selection to be shared.
 */
public class FilePickerActivity extends PickerActivity {

	private final ArrayList<File> selected = new ArrayList<File>();
	private File folder;
	private ArrayAdapter<File> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_holder);
		getActionBar().setTitle("Share Folders");
		adapter = new ArrayAdapter<File>(this, R.layout.file_picker_list_item, R.id.file_picker_text) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = convertView != null ? convertView
						: LayoutInflater.from(getContext()).inflate(R.layout.file_picker_list_item, parent, false);
				final File file = getItem(position);
				((TextView) row.findViewById(R.id.file_picker_text)).setText(file.getName());
				((TextView) row.findViewById(R.id.file_size)).setText(file.isDirectory() ? ""
						: FileUtils.humanReadableByteCount(file.length(), true));
				((ImageView) row.findViewById(R.id.file_picker_image)).setImageResource(file.isDirectory()
						? R.drawable.folder : FileUtils.getFileIcon(file.getName()));
				CheckBox tick = (CheckBox) row.findViewById(R.id.file_picker_checkbox);
				tick.setOnCheckedChangeListener(null);
				tick.setChecked(selected.contains(file));
				tick.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton button, boolean checked) {
						if (!checked) {
							selected.remove(file);
						} else {
							if (!getIntent().getBooleanExtra("select_multiple", false)) {
								selected.clear();
							}
							selected.add(file);
						}
						notifyDataSetChanged();
					}
				});
				return row;
			}
		};
		ListView list = (ListView) findViewById(android.R.id.list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (adapter.getItem(position).isDirectory()) {
					show(adapter.getItem(position));
				}
			}
		});
		show(Environment.getExternalStorageDirectory());
	}

	private void show(File folder) {
		this.folder = folder;
		getActionBar().setSubtitle(folder.getPath());
		File[] children = folder.listFiles();
		children = children != null ? children : new File[0];
		Arrays.sort(children, new Comparator<File>() {
			public int compare(File a, File b) {
				return a.isDirectory() != b.isDirectory() ? (a.isDirectory() ? -1 : 1) : a.getName().compareToIgnoreCase(b.getName());
			}
		});
		adapter.clear();
		adapter.addAll(children);
	}

	@Override
	public void onBackPressed() {
		if (folder.equals(Environment.getExternalStorageDirectory()) || folder.getParentFile() == null) {
			super.onBackPressed();
		} else {
			show(folder.getParentFile());
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.addsharemenu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() != R.id.shareselected) {
			return super.onOptionsItemSelected(item);
		}
		if (selected.isEmpty()) {
			Toast.makeText(this, "Please select a folder or file!", Toast.LENGTH_SHORT).show();
		} else {
			boolean hotspot = "hotspot".equals(getIntent().getStringExtra("origin"));
			Intent share = new Intent(this, hotspot ? HotspotCircleSelectActivity.class : ShareCircleActivity.class);
			share.putExtra("AlreadySharedFiles", new ArrayList<File>(selected));
			share.putExtra("circle", getIntent().getIntExtra("circle", -1));
			startActivityForResult(share, ShareBox.REMOVE_SELECTED_FILES);
		}
		return true;
	}
}
