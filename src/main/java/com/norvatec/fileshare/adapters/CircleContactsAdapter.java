package com.norvatec.fileshare.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.sb.platform.core.SBContactInfo;
import com.norvatec.fileshare.R;
import com.norvatec.fileshare.utils.ContactBitmapPair;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * 
 *         This is a custom ListAdapter which uses custom created viewRows, to
 *         display contact image, name and phone number.
 */
public class CircleContactsAdapter extends BaseAdapter {

	// Sbapp
	private Activity activity;
	// Array to store all contacts
	private ArrayList<ContactBitmapPair> data;

	// LayoutInflater
	private LayoutInflater inflater = null;

	// Variable to store selected contact
	private boolean[] checkboxState;

	// Get peerIds from contacts
	private HashSet<String> circlePeerIds = new HashSet<String>();

	/**
	 * The inflater field is static, so each new adapter replaces the one shared by all instances
	 * of this class.
	 */
	public CircleContactsAdapter(Activity a, ArrayList<ContactBitmapPair> contacts) {
		activity = a;
		data = contacts;
		// Layout inflater for inflating custom view rows
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// This array is sized once from the list given here and is indexed by row position. The
		// list must not grow afterwards, or checkboxState[position] goes out of bounds.
		checkboxState = new boolean[contacts.size()];

	}

	/**
	 * Get count of number of rows.
	 */
	@Override
	public int getCount() {
		return data.size();
	}

	/**
	 * This returns the row position, not the contact.
	 */
	@Override
	public Object getItem(int position) {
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

			vi = inflater.inflate(R.layout.circle_contact_list_row, null);
			holder = new ViewHolder();
			// Get views from viewRow
			holder.name = (TextView) vi.findViewById(R.id.name);
			holder.number = (TextView) vi.findViewById(R.id.number);
			holder.contactcheck = (CheckBox) vi
					.findViewById(R.id.contact_checkbox);

			holder.thumbnail = (ImageView) vi.findViewById(R.id.list_image);

			holder.textDisableColor = activity.getResources().getColor(
					R.color.text_disabled);
			vi.setTag(holder);
		} else {

			holder = (ViewHolder) vi.getTag();
		}

		ContactBitmapPair pair = data.get(position);
		final SBContactInfo contact = pair.getContact();
		Bitmap bitmap = pair.getBitmap();
		String phoneNumber = contact.getPhoneNumber();

		// set values to their received views
		holder.name.setText(contact.getName());
		holder.number.setText(phoneNumber);

		if (bitmap == null)
			holder.thumbnail.setImageResource(R.drawable.no_image);
		else
			holder.thumbnail.setImageBitmap(bitmap);

		final CheckBox contCheck = holder.contactcheck;
		// Recycled rows still show the previous row's check mark, so the state is reapplied from
		// checkboxState on every bind.
		contCheck.setChecked(checkboxState[position]);

		// Handle clicks on the whole row
		vi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Update peer list based on selection
				getPeerIdOnCheck(contCheck, contact, position);
			}
		});

		return vi;
	}

	/**
	 * Each row click toggles the selection. In both branches checkboxState flips and the checkbox
	 * shows the new value. A box that was checked removes the peer id and an unchecked one adds
	 * it. Contacts sharing one peer id share a single entry in the set.
	 */
	private void getPeerIdOnCheck(CheckBox contCheck, SBContactInfo contact, int position) {
		if (contCheck.isChecked()) {
			Log.d("removed peerid", contact.getPeerId() + "removed");
			if (circlePeerIds != null) {
				// Update the checkbox
				checkboxState[position] = !checkboxState[position] ? true
						: false;
				contCheck.setChecked(checkboxState[position]);

				// Remove from the list of selected contacts
				circlePeerIds.remove(contact.getPeerId());
			}
		} else {
			Log.d("added peerid", contact.getPeerId() + "added");
			if (circlePeerIds != null) {
				// Update the checkbox
				checkboxState[position] = !checkboxState[position] ? true
						: false;
				contCheck.setChecked(checkboxState[position]);

				// Add to the list of selected contacts
				circlePeerIds.add(contact.getPeerId());
			}
		}
		Log.d("added total peerids", circlePeerIds + "added");
	}

	// Viewholder keeps variables local to the view
	private static class ViewHolder {
		public TextView number;
		public TextView name;
		public ImageView thumbnail;
		public int textDisableColor;
		public CheckBox contactcheck;

	}

	/**
	 * This returns the live set, so later row clicks keep changing what the caller holds.
	 */
	public HashSet<String> getCirclePeerIds() {
		return circlePeerIds;
	}
}
