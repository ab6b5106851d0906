/* Stand-in for the app's fork of MediaChooser (in no Maven Central artifact), written from its callers. */
package com.learnncode.mediachooser.adapter;

import java.util.ArrayList;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.learnncode.mediachooser.BucketEntry;
import com.learnncode.mediachooser.fragment.BucketVideoFragment;

/** The buckets as cells with their names. */
public class BucketGridAdapter extends ArrayAdapter<BucketEntry> {

	public BucketVideoFragment bucketVideoFragment;
	private final boolean isForVideo;
	private final boolean isForAudio;

	public BucketGridAdapter(Context context, int resource, ArrayList<BucketEntry> buckets, boolean isForVideo,
			boolean isForAudio) {
		super(context, resource, buckets);
		this.isForVideo = isForVideo;
		this.isForAudio = isForAudio;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
		int padding = (int) (16 * getContext().getResources().getDisplayMetrics().density);
		cell.setPadding(padding, padding, padding, padding);
		cell.setGravity(Gravity.CENTER);
		cell.setCompoundDrawablesWithIntrinsicBounds(0, isForAudio ? android.R.drawable.ic_media_play
				: isForVideo ? android.R.drawable.ic_menu_slideshow : android.R.drawable.ic_menu_gallery, 0, 0);
		cell.setText(getItem(position).bucketName);
		return cell;
	}
}
