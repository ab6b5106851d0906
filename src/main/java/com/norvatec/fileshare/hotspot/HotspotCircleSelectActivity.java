/*
 * Lets the user pick devices connected to the local hotspot and share files with them. Files come
 * in through the AlreadySharedFiles extra and go to ShareBox during onCreate. While the screen is
 * resumed, a timer re-reads connected devices every 3 seconds and refills the grid on the UI
 * thread. The share button hands the selected devices to ShareBox and finishes with RESULT_OK.
 */
package com.norvatec.fileshare.hotspot;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.balysv.materialmenu.MaterialMenuIcon;
import com.sb.platform.core.SBDevice;
import com.norvatec.fileshare.R;
import com.norvatec.fileshare.ShareBox;
import com.norvatec.fileshare.adapters.HotspotSelectListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class HotspotCircleSelectActivity extends Activity implements View.OnClickListener
{
	private GridView contactview;
	HotspotSelectListAdapter contactAdapter;
	private MaterialMenuIcon materialMenu;
	private ShareBox sharebox;
	List<File> alreadySharedFiles;
	private Timer timer;
	private HotspotUserRefreshTask refreshTask;
	private ProgressBar progressBar;
	
	private Map<String, SBDevice> hotspotDevices = new ConcurrentHashMap<String, SBDevice>();

	
	/**
	 * Both lists are handed to the adapter at creation, so they are updated in place with clear
	 * and addAll rather than replaced, which keeps the grid bound to them.
	 */
	private ArrayList<SBDevice> allDevices = new ArrayList<SBDevice>();
	private ArrayList<SBDevice> selectedDevices = new ArrayList<SBDevice>();
	
    @Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotspot_circle_select);

		materialMenu = new MaterialMenuIcon(this, Color.WHITE, MaterialMenuDrawable.Stroke.THIN);
		materialMenu.setState(MaterialMenuDrawable.IconState.ARROW);
		getActionBar().setTitle("Share with");

		sharebox = new ShareBox(this);
		progressBar = (ProgressBar)findViewById(R.id.circleselectprogressBar1);

		contactview = (GridView)findViewById(R.id.hotspot_contact_view);

		// Must run after sharebox is created, since it passes the incoming files to it.
		processIntentData(getIntent());

		Button sharebutton = (Button)findViewById(R.id.sharetocircles);
		sharebutton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finishActivity(selectedDevices);
			}
		});
		contactAdapter = new HotspotSelectListAdapter(this, allDevices, selectedDevices);
		contactview.setAdapter(contactAdapter);
	}

	/**
	 * An empty selection shows a toast and keeps the screen open; otherwise the devices are shared
	 * and the activity returns RESULT_OK with an empty intent.
	 */
	private void finishActivity(ArrayList<SBDevice> result)
	{
		ArrayList<SBDevice> contacts = result;
		if(contacts.size()==0)
		{
			Toast.makeText(this, "Please select contact to share!", Toast.LENGTH_SHORT).show();
		}
		else
		{
			sharebox.shareHotSpot(contacts);
			Intent extra = new Intent();
			setResult(RESULT_OK, extra);
			finish();
		}
	}

	@Override
	protected void onPostCreate(final Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		materialMenu.syncState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		materialMenu.onSaveInstanceState(outState);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		switch (item.getItemId()) {
			case android.R.id.home:
				super.onBackPressed();
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View arg0)
	{
		
	}
	
	private void processIntentData(Intent intent) {
		if(intent != null) {
			// The unchecked cast expects the extra to be a List of File; a missing extra leaves
			// the list null and nothing is handed to ShareBox.
			alreadySharedFiles = (List<File>)getIntent().getSerializableExtra("AlreadySharedFiles");
			if (alreadySharedFiles != null) {
				sharebox.onFileSelectResults(alreadySharedFiles);
			}
		}
	}
	
	@Override
    protected void onResume() {
		super.onResume();
		
		// A fresh Timer and task are needed on each resume because a cancelled Timer or TimerTask
		// cannot be scheduled again; the first refresh runs at once, then every 3000 ms.
		refreshTask = new HotspotUserRefreshTask();
		timer = new Timer();
		timer.scheduleAtFixedRate(refreshTask, 0, 3000);
		
	}
	
	@Override
    protected void onPause() {
		// Both are cancelled so no refresh touches the views while the activity is paused.
		if (timer != null) {
			timer.cancel();
		}
		if (refreshTask != null) {
			refreshTask.cancel();
		}
		
		super.onPause();
	}
	
	class HotspotUserRefreshTask extends TimerTask {
		@Override
		public void run() {
			refreshHotspotConnectedUsers();
		}
	}
	/**
	 * Shows "Share with" when nothing is selected, otherwise the count, for example 2 selections
	 * give "2 Selected".
	 */
	public void updateCount() {
		ActionBar actionBar = getActionBar();
		if(selectedDevices.size()== 0)
			actionBar.setTitle("Share with");
		else
		{
			actionBar.setTitle(selectedDevices.size() + " Selected");
		}
		
	}
	/**
	 * Synchronized so that overlapping refreshes do not run at once; allDevices itself is
	 * refilled on the UI thread, where the grid reads it.
	 */
	private synchronized void refreshHotspotConnectedUsers() {
		// The connected-device lookup runs on the timer thread; only the list update is posted to
		// the UI thread.
		final ArrayList<SBDevice> connecteddevices = HotspotUtil.getAllConnectedDevices();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				allDevices.clear();
				allDevices.addAll(connecteddevices);
				refreshAdapter();
			}
		});
	}

	private void refreshAdapter() {
		// When called from the UI thread, runOnUiThread runs the block immediately instead of
		// queueing it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// With devices present the spinner hides; with none the empty view is attached and
				// the spinner stays visible while waiting for devices to join.
				if(allDevices.size() > 0){
					progressBar.setVisibility(View.GONE);
				} else {
					TextView emptyview=(TextView)findViewById(R.id.hotspotempty);
					contactview.setEmptyView(emptyview);
					progressBar.setVisibility(View.VISIBLE);
				}
				contactAdapter.notifyDataSetChanged();
			}
		});
	}
}
