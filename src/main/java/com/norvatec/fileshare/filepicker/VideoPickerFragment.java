/*
 * Shows device videos grouped by bucket in a grid, leaving out rows whose bucket value is already
 * in the host's list of shared file paths. init queries MediaStore for videos newest first, builds
 * a list of BucketEntry objects with duplicates removed, attaches it to the grid, and sets a click
 * handler that opens VideoShareActivity for the tapped bucket. The host activity must be a
 * VideoGroupActivity, because init casts to it to get the shared paths.
 */
package com.norvatec.fileshare.filepicker;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.learnncode.mediachooser.BucketEntry;
import com.learnncode.mediachooser.adapter.BucketGridAdapter;
import com.learnncode.mediachooser.fragment.BucketVideoFragment;
import com.norvatec.fileshare.R;

import java.util.ArrayList;

public class VideoPickerFragment extends BucketVideoFragment {
	@Override
	protected void init() {
		// Columns from PROJECTION_BUCKET are read below by position (0, 1 and 2), so their order
		// in that projection must stay as it is.
		mCursor = (getActivity().getContentResolver()
				.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
						PROJECTION_BUCKET, null, null,
						MediaStore.Video.Media.DATE_TAKEN + " DESC"));
		ArrayList<BucketEntry> buffer = new ArrayList<BucketEntry>();
		// Throws ClassCastException if this fragment is attached to any other activity.
		final ArrayList<String> alreadySharedFilePaths = ((VideoGroupActivity) getActivity())
				.getAlreadySharedFilePaths();
		try {
			String bucket;
			
			while (mCursor.moveToNext()) {
				bucket = mCursor.getString(2);
				// Column 2's value is checked against the already-shared paths, and a match drops
				// that row.
				if (alreadySharedFilePaths.contains(bucket))
					continue;
				BucketEntry entry = new BucketEntry(mCursor.getInt(0),
						mCursor.getString(1), bucket);

				// Duplicate rows are removed through contains, which depends on how BucketEntry
				// defines equals.
				if (!buffer.contains(entry)) {
					buffer.add(entry);
				}
			}

			// This tests the cursor's row count, not buffer, so when every row was skipped the
			// adapter is still set, with an empty list, and no toast is shown.
			if (mCursor.getCount() > 0) {
				mBucketAdapter = new BucketGridAdapter(getActivity(), 0,
						buffer, true, false);
				mBucketAdapter.bucketVideoFragment = this;
				mGridView.setAdapter(mBucketAdapter);

			} else {
				Toast.makeText(
						getActivity(),
						getActivity().getString(
								R.string.no_media_file_available),
						Toast.LENGTH_SHORT).show();

			}
			// The listener is set in both branches; with no adapter the grid has no items to
			// click.
			mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Circle id and origin are read from the host's intent at click time and
					// passed on unchanged, so VideoShareActivity can pick the same destination
					// screen.
					int circleclientid=getActivity().getIntent().getIntExtra("circle", -1);
					String type=getActivity().getIntent().getStringExtra("origin");
					final BucketEntry bucketEntry = (BucketEntry) parent
							.getItemAtPosition(position);
					Intent selectImageIntent = new Intent(getActivity(),
							VideoShareActivity.class);
					selectImageIntent.putExtra("name", bucketEntry.bucketName);
					selectImageIntent.putExtra("isFromBucket", true);
					selectImageIntent.putExtra("AlreadySharedFiles",
							alreadySharedFilePaths);
					selectImageIntent.putExtra("circle", circleclientid);
					selectImageIntent.putExtra("origin", type);
					// Started through the activity, so the 777 result goes to the host activity's
					// onActivityResult, not to this fragment.
					getActivity().startActivityForResult(selectImageIntent, 777);

				}
			});
		} finally {

			// The finally block closes the cursor even if reading rows or setting up the grid
			// throws.
			if (mCursor != null) {
				mCursor.close();
			}
		}

	}
}
