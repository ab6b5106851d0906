package com.norvatec.fileshare.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sb.platform.core.SBContactInfo;
import com.sb.platform.core.ShareCircle;
import com.norvatec.fileshare.R;
import com.norvatec.fileshare.utils.CircleUtils;
import com.norvatec.fileshare.utils.ContactBitmapPair;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * 
 *         This is a custom ListAdapter which uses custom created viewRows, to
 *         display contact image and name.
 */
public class CircleParticipantsAdapter extends BaseAdapter {

	// Sbapp
	private Activity activity;
	// Array to store all participants
	private ArrayList<ContactBitmapPair> data;
	//ShareCircle
	private ShareCircle sc;

	// LayoutInflater
	private LayoutInflater inflater = null;

	// Get peerIds from participants
	private HashSet<String> circlePeerIds = new HashSet<String>();

	/**
	 * The contacts list is used directly, and tapping a remove button deletes entries from it.
	 */
	public CircleParticipantsAdapter(Activity a, ArrayList<ContactBitmapPair> contacts, ShareCircle sc ) {
		activity = a;
		data = contacts;
		this.sc = sc;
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
		// Unlike the sibling adapters, this returns the row's ContactBitmapPair rather than its
		// position.
		return data.get(position);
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

			vi = inflater.inflate(R.layout.circle_participant_list_row, null);
			holder = new ViewHolder();
			// Get views from viewRow
			holder.name = (TextView) vi.findViewById(R.id.participantsname);
			holder.participantremove = (ImageButton) vi
					.findViewById(R.id.participant_remove);

			holder.thumbnail = (ImageView) vi
					.findViewById(R.id.list_participantimage);

			holder.textDisableColor = activity.getResources().getColor(
					R.color.text_disabled);
			vi.setTag(holder);
		} else {

			holder = (ViewHolder) vi.getTag();
		}

		ContactBitmapPair pair = data.get(position);
		final SBContactInfo contact = pair.getContact();
		Bitmap bitmap = pair.getBitmap();
		contact.getPhoneNumber();

		// set values to their received views
		holder.name.setText(contact.getName());

		if (bitmap == null)
			holder.thumbnail.setImageResource(R.drawable.no_image);
		else
			holder.thumbnail.setImageBitmap(bitmap);

		final ImageButton contCheck = holder.participantremove;

		// Remove the participant from the circle when the remove button is clicked
		contCheck.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The order matters. The peer leaves the circle first, then its row is dropped and
				// the list is told to rebind, so every row's listener captures its new position.
				// The changed circle then goes to CircleUtils.updateCircleDetails.
				sc.getCirclePeers().remove(contact.getPeerId());
				data.remove(position);
				CircleParticipantsAdapter.this.notifyDataSetChanged();
				CircleUtils.updateCircleDetails(sc);
			}
		});

		return vi;
	}

	// Viewholder keeps variables local to the view
	private static class ViewHolder {
		public TextView name;
		public ImageView thumbnail;
		public int textDisableColor;
		public ImageButton participantremove;

	}

	public HashSet<String> getCircleParticipantsPeerIds() {
		return circlePeerIds;
	}
}
