/*
 * Lists devices for selection, each row showing the device name, its OS type and a circular image
 * that toggles selection when tapped. A tap records the new state in a per-device map, which
 * restores the image's selected look when rows are recycled, adds or removes the device in the
 * caller-supplied selected list, and asks the hosting activity to update its count when it is one
 * of the two known selection screens. refreshSelected clears only the map.
 */
package com.norvatec.fileshare.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pkmmte.circularimageview.CircularImageView;
import com.sb.platform.core.SBDevice;
import com.norvatec.fileshare.R;
import com.norvatec.fileshare.hotspot.HotspotCircleSelectActivity;
import com.norvatec.fileshare.share.ShareCircleActivity;
import com.norvatec.fileshare.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class HotspotSelectListAdapter extends BaseAdapter {
	private ArrayList<SBDevice> data;
	/**
	 * Keyed by SBDevice, so it depends on SBDevice's equals and hashCode; a device never tapped
	 * counts as unselected.
	 */
	private HashMap<SBDevice, Boolean> checked = new HashMap<SBDevice, Boolean>();
	private LayoutInflater inflater = null;
	private Activity activity;
	/**
	 * The caller's list, changed in place by taps.
	 */
	private ArrayList<SBDevice> selectedContacts;

	public HotspotSelectListAdapter(Activity activity, ArrayList<SBDevice> d,ArrayList<SBDevice> selectedcontacts) {
		super();
		this.activity = activity;
		data = d;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		selectedContacts = selectedcontacts;
	}		

	public int getCount() {
		return data.size();
	}

	public SBDevice getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		ViewHolder holder;

		if (convertView == null) {
			// Inflated against parent without attaching, so the row takes the parent's layout
			// params.
			vi = inflater.inflate(R.layout.nonshareboard_list, parent, false);
			holder = new ViewHolder();
			holder.groupname = (TextView) vi.findViewById(R.id.groupname);
			holder.thumbnail = (ImageView) vi.findViewById(R.id.circlelist_image);
			holder.phonenumber = (TextView) vi.findViewById(R.id.phonenumber);
			vi.setTag(holder);
		} else
			holder = (ViewHolder) vi.getTag();

		// The thumbnail in the layout must be a CircularImageView, or this cast throws.
		final CircularImageView civ = (CircularImageView) holder.thumbnail;
		holder.phonenumber.setVisibility(View.VISIBLE);
		holder.thumbnail.setVisibility(View.VISIBLE);

		final SBDevice device = getItem(position);
		return contactView(position, vi, holder, civ, device);
	}

	private View contactView(int position, View convertView, ViewHolder holder,	final CircularImageView civ, final SBDevice device) {
		holder.groupname.setText(device.getName());
		
		String osType;
		if(device.getOsType() == null){
			osType = "";
		}
		else {
			osType = device.getOsType().toString();
		}
		
		holder.phonenumber.setText(osType);

		convertView.setBackgroundColor(Color.TRANSPARENT);

		civ.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				civ.processClicks();

				// The state is read after processClicks, and that one value drives both the map
				// and the shared list.
				checked.put(device, civ.isSelected());

				if(civ.isSelected()){
					selectedContacts.add(device);
				}
				else {
					selectedContacts.remove(device);
				}
				
				// Only these two activity types get a count update; any other host gets none.
				if(activity instanceof HotspotCircleSelectActivity){
					((HotspotCircleSelectActivity) activity).updateCount();
				}
				else if(activity instanceof ShareCircleActivity){
					((ShareCircleActivity) activity).updateCount();
				}
			}
		});

		// Restores the stored state on every bind so recycled rows do not carry another device's
		// selection.
		Boolean b = checked.get(device);
		if (b == null)
			b = false;

		civ.setSelected(b);
		civ.invalidate();
		
		// The device whose peer id matches the string form of the stored user id gets the
		// multiple-devices image.
		if(device.getPeerId().equals(PreferenceUtil.getInstance().getUidNumber160().toString())){
			holder.thumbnail.setImageResource(R.drawable.multiple_devices);
		}
		else {
			holder.thumbnail.setImageResource(R.drawable.empty_profile);
		}

		return convertView;
	}

	/**
	 * Notifies only when something was cleared; the caller's selected list is left unchanged.
	 */
	public void refreshSelected() {

		if (checked.size() > 0) {
			checked.clear();
			notifyDataSetChanged();
		}
	}

	private static class ViewHolder {
		public TextView groupname;
		public ImageView thumbnail;
		public TextView phonenumber;
	}
}
