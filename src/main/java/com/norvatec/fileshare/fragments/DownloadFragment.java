/*
 * Shows the status of file downloads from SBPlatformImpl, read from the database location in
 * preferences. While the fragment is resumed, a Timer runs DownloadStatusRereshTask every two
 * seconds. refresh reloads the statuses and swaps them into the same list the adapter was built
 * with. The timer is created in onResume and cancelled in onPause and onDestroyView, and the
 * options menu offers clearing completed downloads.
 */
package com.norvatec.fileshare.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.sb.platform.core.util.Console;
import com.sb.platform.core.util.DownloadDetail;
import com.sb.platform.platforminterface.SBPlatformImpl;
import com.norvatec.fileshare.R;
import com.norvatec.fileshare.adapters.FileDownloadAdapter;
import com.norvatec.fileshare.googleAnalytics.FragmentTracker;
import com.norvatec.fileshare.utils.AlertUtil;
import com.norvatec.fileshare.utils.HelpTooltipEnum;
import com.norvatec.fileshare.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;

public class DownloadFragment extends Fragment {

	private FileDownloadAdapter adapter;
	private DownloadStatusRereshTask refreshTask;
	ArrayList<DownloadDetail> download_filedata;

	Timer timer;

	private FragmentTracker tracker;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// A retained instance keeps its fields, including the list and the tracker, when the
		// activity is recreated.
		setRetainInstance(true);
		setHasOptionsMenu(true);
		tracker = new FragmentTracker(getActivity(), "&cd", getClass()
				.getSimpleName());

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.activity_download_progress,
				container, false);
		return view;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		getActivity().getActionBar().setSubtitle(null);
		// This first load is not reversed; onResume runs next and its refresh puts the list in
		// reversed order.
		download_filedata = getData();
		ListView listview = (ListView) getActivity().findViewById(
				R.id.downloadList);
		listview.setEmptyView(getActivity().findViewById(R.id.downloadempty));
		adapter = new FileDownloadAdapter(getActivity(), download_filedata,
				this);
		listview.setAdapter(adapter);

	}

	/**
	 * Clears and refills the list object passed to the adapter rather than assigning a new one,
	 * then notifies the adapter.
	 */
	public void refresh() {

		ArrayList<DownloadDetail> abc = getData();

		// Reverses the platform's order, e.g. [a, b, c] is shown as [c, b, a].
		Collections.reverse(abc);
		download_filedata.clear();
		download_filedata.addAll(abc);

		adapter.notifyDataSetChanged();

	}

	@Override
	public void onPause() {

		super.onPause();

		Console.log(this, "onPause");
		// A cancelled Timer cannot schedule again, which is why onResume builds a new Timer and
		// task each time.
		if (timer != null && refreshTask != null) {
			Console.log(this, "onPause=" + refreshTask.cancel());
			timer.cancel();

		}

	}

	@Override
	public void onResume() {

		super.onResume();
		refresh();

		refreshTask = new DownloadStatusRereshTask(this, getActivity());

		timer = new Timer();
		// Runs at once and then every 2000 ms on the Timer's own background thread.
		timer.scheduleAtFixedRate(refreshTask, 0, 2000);

		tracker.startTracking();
		
		// Shown at most once and only when downloads exist; the flag is set right away, so
		// resuming again within the delay schedules no second dialog.
		if(!PreferenceUtil.getInstance().isToolTipShown(HelpTooltipEnum.DOWNLOADSCREEN_FIRSTIME_TOOLTIP) && !download_filedata.isEmpty()){
		
			 new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
			
			AlertUtil.showFirstTimeDownloadScreenDialog(getActivity());
					}
				
		}, 3000);
			
		PreferenceUtil.getInstance().setTooltipShown(HelpTooltipEnum.DOWNLOADSCREEN_FIRSTIME_TOOLTIP);
		}

	}

	public ArrayList<DownloadDetail> getData() {

		ArrayList<DownloadDetail> contextKeys = SBPlatformImpl
				.getInstance().getAllDownloadedFileStatus(
						PreferenceUtil.getInstance().getDatabaseLocation());

		return contextKeys;
	}

	public View getFolderLocation(int position, View convertView,
			LayoutInflater inflater) {

		View view = convertView;

		if (convertView == null) {

			view = inflater.inflate(R.layout.activity_download_progress, null);
		}

		return view;
	}


	@Override
	public void onDestroyView() {

		super.onDestroyView();

		if (timer != null && refreshTask != null) {
			refreshTask.cancel();
			timer.cancel();
		}

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.removecompleteddownloadsmenu, menu);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		
		case R.id.cleardownloadsmenu:

			AlertUtil.removeAllCompletedDownloadsAlert(getActivity(), "Clear list", "Are you sure to clear downloaded files from list?\nNote: Files will be still present in shareboard directory");
			// Runs as soon as the alert is shown, before the user answers it.
			adapter.notifyDataSetChanged();
			break;

		default:

		}

		return super.onOptionsItemSelected(item);
	}

}
