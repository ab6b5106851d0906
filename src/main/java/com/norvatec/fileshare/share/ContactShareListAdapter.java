/*
 * Binds contacts, each paired with an optional thumbnail, into rows showing the contact's name and
 * picture. A placeholder image is used when the bitmap is null. Tapping a thumbnail looks up the
 * circle mapped to the contact's peer id and opens the circle display screen with it in the
 * "circle" extra. The contact list and the mapping are both held by reference from the
 * constructor.
 */
package com.norvatec.fileshare.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sb.platform.core.SBContactInfo;
import com.sb.platform.core.ShareCircle;
import com.sb.platform.core.util.Console;
import com.norvatec.fileshare.DisplayCircleActivity;
import com.norvatec.fileshare.R;
import com.norvatec.fileshare.utils.ContactBitmapPair;

import java.util.ArrayList;
import java.util.HashMap;

public class ContactShareListAdapter extends BaseAdapter {
	private Activity activity;
	private ArrayList<ContactBitmapPair> data;
	private LayoutInflater inflater = null;
	/**
	 * Keyed by peer id. The lookup happens at tap time, so entries added after construction are
	 * found. An id with no entry yields a null extra.
	 */
	private HashMap<String, ShareCircle> contactToCircleMapping;

	public ContactShareListAdapter(Activity parentActivity,
			ArrayList<ContactBitmapPair> contacts, HashMap<String, ShareCircle> contactToCircleMapping) {
		activity = parentActivity;
		data = contacts;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.contactToCircleMapping = contactToCircleMapping;
	}

	public int getCount() {
		return data.size();
	}

	/**
	 * The item is just the position; row content is read from data in getView.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		ViewHolder holder;
		if (convertView == null) {

			vi = inflater.inflate(R.layout.circle_list_row, null);
			holder = new ViewHolder();

			holder.groupname = (TextView) vi.findViewById(R.id.groupname);

			holder.thumbnail = (ImageView) vi
					.findViewById(R.id.circlelist_image);

			vi.setTag(holder);
		} else
			holder = (ViewHolder) vi.getTag();

		ContactBitmapPair pair = data.get(position);
		final SBContactInfo contact = pair.getContact();
		Bitmap thumbnail = pair.getBitmap();
		Console.log("thumbnail is "+thumbnail );
		Console.log("holder thumbnail is"+holder.thumbnail);

		// The image is set in both branches because a recycled row would otherwise keep the
		// previous contact's picture.
		if (thumbnail != null)
			holder.thumbnail.setImageBitmap(thumbnail);
		else
			holder.thumbnail.setImageResource(R.drawable.empty_profile);

		holder.groupname.setText(contact.getName());

		vi.setBackgroundColor(Color.TRANSPARENT);

		// A new listener is created on each bind so it captures this row's contact, not the one
		// the recycled view first showed.
		holder.thumbnail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,
						DisplayCircleActivity.class);
				ShareCircle sc = contactToCircleMapping.get(contact.getPeerId());
				intent.putExtra("circle", sc);
				activity.startActivity(intent);

			}
		});

		return vi;
	}

	private static class ViewHolder {
		public TextView groupname;
		public ImageView thumbnail;
	}

}
