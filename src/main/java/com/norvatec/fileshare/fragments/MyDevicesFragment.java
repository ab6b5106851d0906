/*
 * Lists the other devices registered to the user's own contact, leaving out the device it runs on,
 * and redraws that list whenever a local "contactupdateself" broadcast arrives. The receiver is
 * registered in onCreateView and unregistered in onDestroyView, so updates are only handled while
 * a view exists. onActivityCreated builds the device list once and caches it in lastOnlineMap.
 * Later view recreations reuse that cache, and the receiver replaces it with fresh data. The
 * footer gets a 4dp top margin whenever the list is non-empty. The refresh menu item only appears
 * as a spinner while the platform reports no connection.
 */
package com.norvatec.fileshare.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sb.platform.core.SBContactInfo;
import com.sb.platform.core.SBDevice;
import com.norvatec.fileshare.App;
import com.norvatec.fileshare.R;
import com.norvatec.fileshare.adapters.MyDevicesAdapter;
import com.norvatec.fileshare.db.OnlineUsersData;
import com.norvatec.fileshare.googleAnalytics.FragmentTracker;
import com.norvatec.fileshare.utils.PlatformUtil;
import com.norvatec.fileshare.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class MyDevicesFragment extends Fragment {

	protected View connectionFailed;
	protected View noInternetView;
	protected ListView listview;
	protected Object mActionMode;
	/**
	 * A new receiver is created for each view, so registration and unregistration always pair up
	 * with that view's lifetime.
	 */
	private ContactRefresh cr;
	private View devicePaddingView;
	private TextView configure_tv;
	private FragmentTracker tracker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		tracker = new FragmentTracker(getActivity(), "&cd", getClass()
				.getSimpleName());

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_my_devices, container,
				false);
		// Must be undone in onDestroyView; otherwise the broadcast manager would keep delivering
		// to a receiver whose list no longer exists.
		cr = new ContactRefresh();
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				cr, new IntentFilter("contactupdateself"));
		listview = (ListView) view.findViewById(R.id.contactList_devices);
		ViewGroup v = (ViewGroup) inflater.inflate(
				R.layout.devicefooterview, listview, false);
		devicePaddingView = v.findViewById(R.id.devicePaddingView);
		listview.addFooterView(v);
		// setMarginTopToFooterView reads devicePaddingView, so this call must come after it is
		// assigned from the inflated footer.
		setMarginTopToFooterView(0);
		return view;

	}

	@Override
	public void onDestroyView() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(cr);
		super.onDestroyView();
	}

	public void onResume() {
		super.onResume();
		getActivity().invalidateOptionsMenu();

		// Only redraws an existing adapter; building the list is left to onActivityCreated and the
		// receiver.
		if (lastOnlineMap != null && adapter != null) {

			adapter.notifyDataSetChanged();

		}
		tracker.startTracking();
	}

	/**
	 * Null until the first onActivityCreated; after that it holds the latest device list and stops
	 * later view recreations from querying the database again.
	 */
	ArrayList<SBDevice> lastOnlineMap;

	private MyDevicesAdapter adapter;

	private Menu menu;

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		listview = (ListView) getView().findViewById(R.id.contactList_devices);

		if (lastOnlineMap == null) {
			String peerid = PreferenceUtil.getInstance().getUidNumber160()
					.toString();

			SBContactInfo contact = new OnlineUsersData(getActivity())
					.getContactWithDevices(peerid);
			ArrayList<SBDevice> cbpairs = new ArrayList<SBDevice>();
			if (contact != null) {

				// Removing the entry keyed by this device's id leaves only the user's other
				// devices. A contact with no other devices yields an empty list rather than null.
				HashMap<Integer, SBDevice> d = contact.getSbdevices();
				d.remove(PreferenceUtil.getInstance().getDeviceId());
				cbpairs.addAll(d.values());
			}
			lastOnlineMap = cbpairs;
		}

		if (lastOnlineMap != null) {
			// A non-empty list gets a 4dp gap above the footer; on a 2.0 density screen that is 8
			// pixels.
			if (lastOnlineMap.size() > 0)
				setMarginTopToFooterView(4);
			else
				setMarginTopToFooterView(0);
			adapter = new MyDevicesAdapter(this, getActivity(), lastOnlineMap);
			listview.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}

	}

	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		Log.d("Does", "get called");
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.contactfragmentmenu, menu);
		this.menu = menu;
		// The refresh item starts hidden and is only shown, as a spinner, when there is no
		// connection.
		menu.findItem(R.id.refreshcontacts).setVisible(false);
		if (!PlatformUtil.isConnected()) {
			setRefreshActionButtonState(true);
		}
	}

	/**
	 * Receives contact updates for the user. A contact in the "contactsGotUpdated" extra rebuilds
	 * the list and adapter the same way onActivityCreated does, while a missing contact only
	 * redraws the current rows.
	 */
	private class ContactRefresh extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			SBContactInfo contact = (SBContactInfo) intent
					.getSerializableExtra("contactsGotUpdated");
			// The spinner is cleared first, so any broadcast ends the refreshing state even when
			// there is no view to update.
			setRefreshActionButtonState(false);
			if (getView() != null) {
				listview = (ListView) getView().findViewById(
						R.id.contactList_devices);
				if (listview != null) {
					if (contact == null) {
						listview.invalidateViews();
					} else {
						ArrayList<SBDevice> cbpairs = new ArrayList<SBDevice>();
						if (contact != null) {

							HashMap<Integer, SBDevice> d = contact
									.getSbdevices();
							d.remove(PreferenceUtil.getInstance().getDeviceId());
							cbpairs.addAll(d.values());
						}
						lastOnlineMap = cbpairs;
						if (cbpairs.size() > 0)
							setMarginTopToFooterView(4);
						else
							setMarginTopToFooterView(0);
						adapter = new MyDevicesAdapter(MyDevicesFragment.this,
								getActivity(), cbpairs);
						listview.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}
				}
			}
		}

	}

	// get called when refreshing starts or ends..
	public void setRefreshActionButtonState(boolean refreshing) {

		// menu is null until onCreateOptionsMenu runs, so calls before then do nothing. Passing
		// true shows the item with an indeterminate progress bar as its action view, and passing
		// false removes that view and hides the item.
		if (menu != null) {
			MenuItem refreshItem = menu.findItem(R.id.refreshcontacts);

			if (refreshItem != null) {
				refreshItem.setVisible(true);
				if (refreshing) {
					refreshItem
							.setActionView(R.layout.inderminateprogressbar);

				} else {
					refreshItem.setActionView(null);
					refreshItem.setVisible(false);
				}
			}
		}
	}

	/**
	 * Assumes the footer's padding view sits in a RelativeLayout; only the top margin changes, and
	 * the other three sides are set to 0.
	 */
	private void setMarginTopToFooterView(int dp) {
		int pixel = convertDPToPixel(dp);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) devicePaddingView
				.getLayoutParams();
		params.setMargins(0, pixel, 0, 0);
		devicePaddingView.setLayoutParams(params);
	}

	/**
	 * The product is truncated, not rounded: 4dp at density 1.33 gives 5.32, which becomes 5
	 * pixels. It uses the application context, so it does not need an attached activity.
	 */
	public int convertDPToPixel(int dp) {
		float density = App.context.getResources().getDisplayMetrics().density;
		int px = (int) (dp * density);
		return px;
	}
}
