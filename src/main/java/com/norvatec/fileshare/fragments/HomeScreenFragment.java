/*
 * Shows timeline items in an animated expandable list. The data is read synchronously from
 * TimelineData when the first view is created. It is read again on a background thread each time a
 * local HOME_SCREEN_REFRESH broadcast arrives. The task's onPostExecute binds a new adapter and
 * expands the first group. The receiver lives from onCreateView to onDestroyView, which also drops
 * the list and adapter references.
 */
package com.norvatec.fileshare.fragments;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.sb.platform.core.TimelineItem;
import com.sb.platform.core.util.Console;
import com.norvatec.fileshare.R;
import com.norvatec.fileshare.adapters.HomescreenTimelineAdapter;
import com.norvatec.fileshare.db.TimelineData;
import com.norvatec.fileshare.widgets.AnimatedExpandableListView;

import java.util.ArrayList;

public class HomeScreenFragment extends Fragment {
	protected AnimatedExpandableListView listview;
	/**
	 * Senders of the refresh broadcast must use this same action string.
	 */
	public static String HOME_SCREEN_REFRESH = "TIMELINEREFRESH";
	private ArrayList<TimelineItem> timelineData;
	private HomescreenTimelineAdapter mAdapter;
	private HomeScreenRefresh hcr;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ActionBar actionBar = getActivity().getActionBar();
		if (actionBar != null)
			actionBar.setSubtitle(null);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_timeline, container, false);
		hcr = new HomeScreenRefresh();
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(hcr, new IntentFilter(HOME_SCREEN_REFRESH));

		listview = (AnimatedExpandableListView) view.findViewById(R.id.timelineListrow);
		// Returning true consumes the group click, so only the animated expand or collapse runs,
		// not the list's default toggle.
		listview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(final ExpandableListView parent, final View v, final int groupPosition, final long id) {
				if (!listview.isGroupExpanded(groupPosition)) {
					listview.expandGroupWithAnimation(groupPosition);
					Console.log(new String[]{"homefrag child clicked not expanded"});
				} else {
					Console.log(new String[]{"homefrag child clicked expanded"});
					listview.collapseGroupWithAnimation(groupPosition);
				}
				return true;
			}
		});
		// The field survives view recreation, so the database is read here only while no data is
		// held.
		if (timelineData == null)
			timelineData = new TimelineData(getActivity()).getTimelineData();

		if (timelineData != null) {
			mAdapter = new HomescreenTimelineAdapter(getActivity(), timelineData,listview);
			listview.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();
		}
		// With no data the list shows "Please wait..." until a refresh broadcast brings items.
		if (timelineData == null) {
			TextView configure_tv = (TextView) view.findViewById(R.id.empty_homescreen);
			configure_tv.setText("Please wait...");
			listview.setEmptyView(configure_tv);
		}
		ViewGroup v = (ViewGroup) inflater.inflate(R.layout.homefooterview, listview, false);
		listview.addFooterView(v);
		return view;
	}

	private class HomeScreenRefresh extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			// The thread pool executor lets refreshes run side by side instead of queuing on the
			// serial executor.
			new TimelineDatalist().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (ArrayList<TimelineItem>[]) null);
		}
	}

	private class TimelineDatalist extends AsyncTask<ArrayList<TimelineItem>, Void, ArrayList<TimelineItem>> {

		@Override
		protected ArrayList<TimelineItem> doInBackground(ArrayList<TimelineItem>... params) {
			// Runs off the main thread and writes the shared field that onCreateView also reads.
			timelineData = new TimelineData(getActivity()).getTimelineData();
			return timelineData;
		}

		@Override
		protected void onPostExecute(ArrayList<TimelineItem> result) {
			super.onPostExecute(result);
			// listview is null after onDestroyView, so a task that finishes after the view is gone
			// changes nothing.
			if (getActivity() != null && listview != null) {
				// Group 0 of the old adapter is collapsed before the swap; group 0 of the new one
				// is expanded after binding.
				if (listview.getExpandableListAdapter() != null)
					listview.collapseGroup(0);

				mAdapter = new HomescreenTimelineAdapter(getActivity(), timelineData,listview);
				listview.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
				listview.expandGroup(0);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (hcr != null) {
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(hcr);
			hcr = null;
		}
		// Clearing these lets a pending TimelineDatalist see no view and skip its update.
		listview = null;
		mAdapter = null;
	}
}
