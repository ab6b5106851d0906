/*
 * Binds a list of ShareCircle objects to rows that each show a circle name and a clickable icon,
 * and turns an icon tap into the launch of a circle-related screen. The last list entry is never
 * drawn as a circle: it is hidden when isMyshare is true and otherwise becomes a "Create Group"
 * row that opens AddCircleActivity. For the other rows, isMyshare mode passes the whole circle to
 * DisplayCircleActivity. Otherwise the display name stored in the icon's tag picks
 * AboutDefaultCircleActivity for the Public and Wi-Fi circles, or CircleSettingActivity for any
 * other circle.
 */
package com.norvatec.fileshare.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sb.platform.core.ShareCircle;
import com.sb.platform.core.util.Console;
import com.norvatec.fileshare.AboutDefaultCircleActivity;
import com.norvatec.fileshare.AddCircleActivity;
import com.norvatec.fileshare.CircleSettingActivity;
import com.norvatec.fileshare.DisplayCircleActivity;
import com.norvatec.fileshare.R;

import java.util.ArrayList;
import java.util.HashSet;

public class CirclesListAdapter extends BaseAdapter {

	// Parent Activity
	private final Activity activity;
	// Array to store all contacts
	private final ArrayList<ShareCircle> data;

	// LayoutInflater
	private LayoutInflater inflater = null;

	// Get peerIds from contacts
	private final HashSet<String> circlePeerIds = new HashSet<String>();

	/**
	 * Chooses between the two row behaviours. It is unboxed in getView and in the click handler,
	 * so it must be non-null.
	 */
	private final Boolean isMyshare;

	public CirclesListAdapter(Activity a, ArrayList<ShareCircle> contacts,
			Boolean isMyshare) {
		activity = a;
		data = contacts;
		this.isMyshare = isMyshare;
		// Layout inflater for inflating custom view rows
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Get count of number of rows.
	 */
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the ShareCircle at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Get view row for populating the list.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View vi = convertView;

		final ViewHolder holder;
		if (convertView == null) {

			vi = inflater.inflate(R.layout.circle_list_row, null);
			holder = new ViewHolder();
			// Get views from viewRow
			holder.groupname = (TextView) vi.findViewById(R.id.groupname);
			holder.thumbnail = (ImageView) vi
					.findViewById(R.id.circlelist_image);
			vi.setTag(holder);
		} else {

			holder = (ViewHolder) vi.getTag();
		}

		final ShareCircle circle = data.get(position);
		// Recycled rows may have been set GONE as the hidden last row, so visibility is reset
		// before every bind.
		vi.setVisibility(View.VISIBLE);
		// The final entry acts as a placeholder. For example, with 3 entries only indices 0 and 1
		// are drawn as circles, and index 2 is hidden or shown as "Create Group".
		if (position == data.size() - 1) {
			if (isMyshare) {
				vi.setVisibility(View.GONE);
			} else {
				holder.groupname.setText("Create Group");
				holder.thumbnail.setImageResource(R.drawable.create_new);
				holder.thumbnail.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(activity,
								AddCircleActivity.class);
						activity.startActivity(intent);
					}
				});
			}
		} else {

			// set values to their received views
			holder.groupname.setText(circle.getCirclesModifiedName(circle
					.getCircleName()));
			holder.thumbnail.setImageResource(R.drawable.public_icon);
			// The display name is stored on the icon so that the click handler can read it back
			// from the clicked view.
			holder.thumbnail.setTag(circle.getCirclesModifiedName(circle
					.getCircleName()));

			holder.thumbnail.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (isMyshare) {
						Intent intent = new Intent(activity,
								DisplayCircleActivity.class);
						intent.putExtra("circle", circle);
						activity.startActivity(intent);
					} else {
						// The check ignores case, so a tag of "PUBLIC" becomes "public" and opens
						// the About screen with circletype "Public".
						if (v.getTag()
								.toString()
								.toLowerCase()
								.compareTo("Public".toLowerCase()) == 0) {
							Intent intent = new Intent(activity,
									AboutDefaultCircleActivity.class);
							intent.putExtra("circletype", "Public");
							activity.startActivity(intent);
						} else if (v.getTag()
								.toString()
								.toLowerCase()
								.compareTo("Wi-Fi".toLowerCase()) == 0) {
							Intent intent = new Intent(activity,
									AboutDefaultCircleActivity.class);
							intent.putExtra("circletype", "Wi-Fi");
							activity.startActivity(intent);
						} else {
							Intent intent = new Intent(activity,
									CircleSettingActivity.class);
							intent.putExtra("circle", circle.getClientId());
							Console.log(new String[]{"about to call startActivityForResult for case 3", v.getTag().toString()});
							// Request code 10 returns the result to the hosting activity's
							// onActivityResult, not to this adapter.
							activity.startActivityForResult(intent, 10);
						}
					}
				}
			});
		}
		vi.setBackgroundColor(Color.TRANSPARENT);

		return vi;
	}

	// Viewholder keeps variables local to the view
	private static class ViewHolder {
		public TextView groupname;
		public ImageView thumbnail;

	}
}
