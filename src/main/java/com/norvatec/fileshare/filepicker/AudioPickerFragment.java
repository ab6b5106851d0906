/*
 * Lists audio buckets from the external media store, newest additions first, in the inherited
 * grid, and opens AudioShareActivity for the tapped bucket. init fills the grid from one
 * MediaStore query and shows a toast when the query returns no rows. A tap forwards the host
 * activity's circle and origin extras to the next screen. That screen is started through the host
 * activity with request code 777, so the share result returns to the host activity's
 * onActivityResult.
 */
package com.norvatec.fileshare.filepicker;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.learnncode.mediachooser.BucketEntry;
import com.learnncode.mediachooser.adapter.BucketGridAdapter;
import com.learnncode.mediachooser.fragment.BucketAudioFragment;
import com.norvatec.fileshare.R;

import java.util.ArrayList;

public class AudioPickerFragment extends BucketAudioFragment {
    @Override
    protected void init() {
        mCursor = getActivity().getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, PROJECTION_BUCKET,
                null, null, MediaStore.Audio.Media.DATE_ADDED + " DESC");
        ArrayList<BucketEntry> buffer = new ArrayList<BucketEntry>();
        try {
            while (mCursor.moveToNext()) {

                // Columns 0 to 2 follow the order of PROJECTION_BUCKET. One entry is built per
                // row, and entries equal to one already collected are skipped so each bucket
                // appears once.
                BucketEntry entry = new BucketEntry(mCursor.getInt(0),
                        mCursor.getString(1), mCursor.getString(2));
                if (!buffer.contains(entry))
                    buffer.add(entry);
            }
            // The check uses the raw row count, so the adapter is set whenever the query returned
            // at least one row.
            if (mCursor.getCount() > 0) {
                mBucketAdapter = new BucketGridAdapter(getActivity(), 0, buffer,
                        false, true);
                mGridView.setAdapter(mBucketAdapter);
            } else {
                Toast.makeText(getActivity(), getActivity().getString(R.string.no_media_file_available), Toast.LENGTH_SHORT).show();
            }
            mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    // Extras are read from the host activity's intent at click time, and a missing
                    // circle id becomes -1.
                    int circleclientid = getActivity().getIntent().getIntExtra("circle", -1);
                    String origin = getActivity().getIntent().getStringExtra("origin");
                    BucketEntry bucketEntry = (BucketEntry) adapterView.getItemAtPosition(position);
                    Intent selectImageIntent = new Intent(getActivity(), AudioShareActivity.class);
                    // The bucket name travels as AlbumName, which AudioShareActivity matches
                    // against the album column.
                    selectImageIntent.putExtra("AlbumName", bucketEntry.bucketName);
                    selectImageIntent.putExtra("circle", circleclientid);
                    selectImageIntent.putExtra("origin", origin);
                    getActivity().startActivityForResult(selectImageIntent, 777);
                }
            });
        } finally {
            // Closed in finally so the cursor is released even if building the entries throws. The
            // click listener reads only the adapter and the intent, not the cursor.
            mCursor.close();
        }
    }
}
