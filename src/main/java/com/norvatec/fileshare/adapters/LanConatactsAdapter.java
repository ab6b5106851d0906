package com.norvatec.fileshare.adapters;

import java.util.List;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvatec.fileshare.ContactFolderShareTabActivity;
import com.norvatec.fileshare.R;
import com.norvatec.fileshare.fragments.MyWifiContactsFragment;
import com.sb.platform.core.SBDevice;

/** The devices on this Wi-Fi network or hotspot; a tap opens what the device shares. */
public class LanConatactsAdapter extends BaseAdapter {

	private final MyWifiContactsFragment fragment;
	private final List<SBDevice> devices;

	public LanConatactsAdapter(MyWifiContactsFragment fragment, List<SBDevice> devices) {
		this.fragment = fragment;
		this.devices = devices;
	}

	public int getCount() {
		return devices.size();
	}

	public SBDevice getItem(int position) {
		return devices.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView
				: LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_list_row_devices, parent, false);
		final SBDevice device = getItem(position);
		((TextView) row.findViewById(R.id.name_devices)).setText(device.getName() != null ? device.getName() : device.getPeerId());
		((TextView) row.findViewById(R.id.number_devices)).setText(device.getLocalIp());
		((ImageView) row.findViewById(R.id.list_image_devices)).setImageResource(device.getDeviceType() == SBDevice.DEVICE_TYPE.DESKTOP
				? R.drawable.ic_laptop_windows_black_24dp : R.drawable.ic_phone_android_black_24dp);
		row.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(fragment.getActivity(), ContactFolderShareTabActivity.class);
				intent.putExtra("action_title", device.getName());
				intent.putExtra("returnpage", 1);
				intent.putExtra("peerid", device.getPeerId());
				intent.putExtra("deviceid", device.getDeviceId());
				fragment.startActivity(intent);
			}
		});
		return row;
	}
}
