package com.norvatec.fileshare.filepicker;

import java.util.ArrayList;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.learnncode.mediachooser.BucketEntry;
import com.learnncode.mediachooser.adapter.BucketGridAdapter;
import com.norvatec.fileshare.R;
import com.norvatec.fileshare.ShareBox;

/** Photo folders, newest first; a folder opens its photos to pick from (GalleryShareActivity). */
public class GalleryPickerActivity extends PickerActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bucket_grid);
		getActionBar().setTitle("Share Photos");
		ArrayList<BucketEntry> buckets = new ArrayList<BucketEntry>();
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
						MediaStore.Images.Media.DATA }, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				BucketEntry entry = new BucketEntry(cursor.getInt(0), cursor.getString(1), cursor.getString(2));
				if (!buckets.contains(entry)) {
					buckets.add(entry);
				}
			}
			cursor.close();
		}
		if (buckets.isEmpty()) {
			Toast.makeText(this, R.string.no_media_file_available, Toast.LENGTH_SHORT).show();
		}
		GridView grid = (GridView) findViewById(R.id.buckets);
		grid.setAdapter(new BucketGridAdapter(this, 0, buckets, false, false));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BucketEntry bucket = (BucketEntry) parent.getItemAtPosition(position);
				Intent photos = new Intent(GalleryPickerActivity.this, GalleryShareActivity.class);
				photos.putExtra("name", bucket.bucketName);
				photos.putExtra("circle", getIntent().getIntExtra("circle", -1));
				photos.putExtra("origin", getIntent().getStringExtra("origin"));
				startActivityForResult(photos, ShareBox.REMOVE_SELECTED_FILES);
			}
		});
	}
}
