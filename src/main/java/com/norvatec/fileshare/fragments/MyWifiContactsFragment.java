/*
 * Shows the devices reachable over the local Wi-Fi network or the phone's hotspot, and refreshes
 * the list every five seconds. A Timer started in onCreateView runs WiFiPeerRefreshTask on its own
 * thread. The task posts its work to the UI thread, where it picks the current peer source and
 * copies the result into localPeerContacts, the list the adapter was built on. onDestroyView
 * cancels the task and the timer, so polling only runs while the view exists.
 */
package com.norvatec.fileshare.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.sb.platform.core.SBDevice;
import com.sb.platform.core.util.InternetCheck;
import com.sb.platform.core.vicinage.LocalPeerManager;
import com.norvatec.fileshare.App;
import com.norvatec.fileshare.R;
import com.norvatec.fileshare.adapters.LanConatactsAdapter;
import com.norvatec.fileshare.hotspot.HotspotUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MyWifiContactsFragment extends Fragment {

	ListView listview;
	WiFiPeerRefreshTask refreshTask;
	/**
	 * The adapter holds this same list, so it is updated in place with clear and addAll rather
	 * than replaced.
	 */
	List<SBDevice> localPeerContacts = new ArrayList<SBDevice>();
	LanConatactsAdapter adapter;
	Timer timer;
	View networkpaddingView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_lan_contacts,
				container, false);
		listview = (ListView) view.findViewById(R.id.lan_contactsList);
		ViewGroup v = (ViewGroup) inflater.inflate(
				R.layout.networkfooterview, listview, false);
		networkpaddingView = v.findViewById(R.id.networkpaddingView);
		listview.addFooterView(v);
		adapter = new LanConatactsAdapter(this,localPeerContacts);
		listview.setAdapter(adapter);
		// Must follow the assignment of networkpaddingView above, which this call reads.
		setMarginTopToFooterView(0);
		refreshTask = new WiFiPeerRefreshTask(
				getActivity());
		timer = new Timer();
		// The first refresh runs immediately with no delay, then one runs every 5000 ms. A
		// TimerTask can only be scheduled once, so each view creation makes a new task and timer.
		timer.scheduleAtFixedRate(refreshTask, 0, 5000);
		return view;
	}

	private void setMarginTopToFooterView(int dp) {
		int pixel = convertDPToPixel(dp);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) networkpaddingView
				.getLayoutParams();
		params.setMargins(0, pixel, 0, 0);
		networkpaddingView.setLayoutParams(params);
	}

	public int convertDPToPixel(int dp) {
		float density = App.context.getResources().getDisplayMetrics().density;
		int px = (int) (dp * density);
		return px;
	}

	public void onDestroyView() {
		super.onDestroyView();
		// Cancelling the timer also ends its thread; without this, the task would keep posting
		// updates to a destroyed list.
		if (timer != null && refreshTask != null) {
			refreshTask.cancel();
			timer.cancel();
		}
	}

	class WiFiPeerRefreshTask extends TimerTask {
		/**
		 * Captured at construction. The UI-thread work is posted through this activity even if the
		 * fragment later detaches.
		 */
		private Activity activity;

		public WiFiPeerRefreshTask(Activity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			if (activity != null) {
				// The peer query and the adapter update run on the UI thread, because they touch
				// views.
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						List<SBDevice> newLocalContacts = LocalPeerManager
								.getInstance().getNetworkPeers();

						// A null peer list or a detached fragment skips this tick and leaves the
						// last shown list unchanged.
						if (newLocalContacts == null
								|| MyWifiContactsFragment.this == null
								|| MyWifiContactsFragment.this.getActivity() == null) {
							return;
						}

						boolean isHotspotConnectedOrJoined = HotspotUtil
								.isHotspotTetheredorConnected();

						// Source selection: with the hotspot tethered or joined, the hotspot's
						// connected devices replace the network peers. With neither a hotspot nor
						// Wi-Fi, the list is emptied. Otherwise the Wi-Fi network peers are shown.
						if (!isHotspotConnectedOrJoined
								&& !InternetCheck.isWifiAvailable()) {
							newLocalContacts.clear();
						}
						if (isHotspotConnectedOrJoined) {
							newLocalContacts = HotspotUtil
									.getAllConnectedDevices();
						}
						if (newLocalContacts.size() > 0)
							setMarginTopToFooterView(4);
						else
							setMarginTopToFooterView(0);
						localPeerContacts.clear();
						localPeerContacts.addAll(newLocalContacts);
						adapter.notifyDataSetChanged();

					}
				});
			}

		}
	}

}
