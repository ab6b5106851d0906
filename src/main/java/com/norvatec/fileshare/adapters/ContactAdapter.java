/*
 * Binds ContactBitmapPair entries to rows that show a contact's name, phone number, shared-size
 * label and thumbnail. The size label comes from two static maps in FileUtils keyed by peer id:
 * NEW_FILES marks contacts with new files, and HM_FILESHAREDSize holds their total shared bytes.
 * Tapping a row clears the new-files mark, rewrites the label, logs an analytics event, opens
 * ContactFolderShareTabActivity through the fragment, and then asks the list to rebind. Contacts
 * that Utils.isShareboardUser accepts get a fixed logo and the text "default user", which replace
 * the values bound earlier.
 */
package com.norvatec.fileshare.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sb.platform.core.SBContactInfo;
import com.sb.platform.core.util.Utils;
import com.norvatec.fileshare.ContactFolderShareTabActivity;
import com.norvatec.fileshare.R;
import com.norvatec.fileshare.utils.ContactBitmapPair;
import com.norvatec.fileshare.utils.FileUtils;
import com.norvatec.fileshare.utils.MrFlurry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 *         This is a custom ListAdapter which uses custom created viewRows, to
 *         display contact image, name and phone number.
 */
public class ContactAdapter extends BaseAdapter {

	private static final int REQUEST_PICK_FILE = 779;
	// Sbapp
	private Activity activity;
	// Array to store all contacts
	private ArrayList<ContactBitmapPair> data;

	// LayoutInflater
	private LayoutInflater inflater = null;
	/**
	 * The click handler builds its intent from this fragment's activity and launches the activity
	 * through the fragment.
	 */
	private Fragment fragment;

	public ContactAdapter(Fragment mFragment, Activity a,
			ArrayList<ContactBitmapPair> contacts) {
		fragment = mFragment;
		activity = a;

		data = contacts;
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

		if (convertView == null) {

			vi = inflater.inflate(R.layout.contact_list_row, null);
			// Writes to the shared holder field; each getView call assigns it before use, so it
			// only points to the current row during that call.
			holder = new ViewHolder();
			// Get views from viewRow
			holder.name = (TextView) vi.findViewById(R.id.name);
			holder.number = (TextView) vi.findViewById(R.id.number);
			holder.size = (TextView) vi.findViewById(R.id.size);

			holder.thumbnail = (ImageView) vi.findViewById(R.id.list_image);
			holder.contactStatus = (ImageView) vi
					.findViewById(R.id.contact_status);

			holder.textDisableColor = activity.getResources().getColor(
					R.color.text_disabled);
			vi.setTag(holder);
		} else {

			holder = (ViewHolder) vi.getTag();
		}

		ContactBitmapPair pair = data.get(position);
		final SBContactInfo contact = pair.getContact();
		Bitmap bitmap = pair.getBitmap();

		// set values to their received views
		holder.name.setText(contact.getName());
		holder.number.setText(contact.getPhoneNumber());

		final String peerId = contact.getPeerId();
		// The new-files mark takes priority over the size. A peer found in both maps shows "new
		// files !", and a stored size of 0 shows an empty label.
		if (FileUtils.NEW_FILES.containsKey(peerId)) {
			holder.size.setText("new files !");
		} else if (FileUtils.HM_FILESHAREDSize.containsKey(peerId)
				&& FileUtils.HM_FILESHAREDSize.get(peerId).longValue() != 0L) {
			Long totalFileSize = FileUtils.HM_FILESHAREDSize.get(peerId);
			String sharedSize = FileUtils.humanReadableByteCount(totalFileSize,
					true);
			holder.size.setText(sharedSize);
		} else {
			holder.size.setText("");
		}
		if (bitmap == null)
			holder.thumbnail.setImageResource(R.drawable.empty_profile);
		else
			holder.thumbnail.setImageBitmap(bitmap);

		vi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d("ShowSharedDataImg", "Clicked");
				// The mark is removed first so that the label rewritten below shows the size
				// instead of "new files !".
				FileUtils.NEW_FILES.remove(contact.getPeerId());

				// v is the row view whose tag is the ViewHolder set when it was inflated, so the
				// label of the clicked row is updated right away.
				if (FileUtils.HM_FILESHAREDSize.containsKey(peerId)
						&& FileUtils.HM_FILESHAREDSize.get(peerId).longValue() != 0L) {
					Long totalFileSize = FileUtils.HM_FILESHAREDSize
							.get(peerId);
					String sharedSize = FileUtils.humanReadableByteCount(
							totalFileSize, true);
					((ViewHolder) v.getTag()).size.setText(sharedSize);
				} else {
					((ViewHolder) v.getTag()).size.setText("");
				}

				Intent intent = new Intent(fragment.getActivity(),
						ContactFolderShareTabActivity.class);

				/*
				 * for flurry events
				 */
				if (contact != null && contact.getName() != null) {
					Map<String, String> articleParams = new HashMap<String, String>();
					// put key value pair
					articleParams.put("Contact", contact.getName());

					MrFlurry.logEvent("Contact_Clicked", articleParams);
				}

				intent.putExtra("action_title", contact.getName());
				intent.putExtra("peerid", contact.getPeerId());
				intent.putExtra("returnpage", 1);
				fragment.startActivity(intent);
				// Rebinds the visible rows so that they pick up the map changes made above.
				notifyDataSetChanged();
			}

		});
		// Runs after the normal binding so its values win. A recycled row that held a matching
		// contact gets its thumbnail and number bound normally again for any other contact.
		if (Utils.isShareboardUser(contact)) {
			holder.thumbnail.setImageResource(R.drawable.sblogosmall);
			holder.number.setText("default user");
		}

		return vi;
	}

	/**
	 * Kept as an instance field instead of a local variable inside getView.
	 */
	ViewHolder holder = null;

	// Viewholder keeps variables local to the view
	private static class ViewHolder {
		public TextView number;
		public TextView name;
		public TextView size;
		public ImageView thumbnail;
		public ImageView contactStatus;
		public int textDisableColor;

	}

}
