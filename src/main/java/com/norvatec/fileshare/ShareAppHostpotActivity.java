/*
 * Shares the app over a mobile hotspot. A background thread records the current Wi-Fi state and
 * hotspot name, then starts the hotspot and transfer page unless the user has already left. A
 * receiver for hotspot state changes fills in the network name and download URL once the hotspot
 * is enabled, and tapping the URL copies it. Leaving by back or the home arrow stops both services
 * and turns Wi-Fi back on if it was on before; the leaving flag is guarded by the activity's
 * monitor.
 */
package com.norvatec.fileshare;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.balysv.materialmenu.MaterialMenuIcon;
import com.galrario.wifi.api.WifiStatus;
import com.norvatec.fileshare.hotspot.HotspotUtil;

import java.util.HashMap;

public class ShareAppHostpotActivity extends Activity {
	TextView hotspotname;
	TextView hotspoturl;
	private MaterialMenuIcon materialMenu;
	/**
	 * Null until the background thread stores it; Boolean.TRUE.equals treats null as false, so
	 * leaving early skips the Wi-Fi restore.
	 */
	private Boolean wifiStateBeforeHotspot;
	private boolean leaving;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_via_hotspot);
		getActionBar().setTitle("Share via mobile hotspot");
		materialMenu = new MaterialMenuIcon(this, Color.WHITE, MaterialMenuDrawable.Stroke.THIN);
		materialMenu.setState(MaterialMenuDrawable.IconState.ARROW);
		hotspoturl = (TextView) findViewById(R.id.hotspot_url);
		hotspotname = (TextView) findViewById(R.id.network_name);
		hotspoturl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				clipboard.setText(hotspoturl.getText());
				String message = "Url copied to clipboard";
				Toast.makeText(getApplicationContext(), message,
						Toast.LENGTH_LONG).show();
			}
		});

		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				storeDataForHotspot("share", HotspotUtil.getHotspotName());
				// Sharing the monitor with onBackPressed means the hotspot either starts before
				// leaving is set, and is then stopped there, or is never started.
				synchronized (ShareAppHostpotActivity.this) {
					if (!leaving) {
						HotspotUtil.startHotspot();
						HotspotUtil.showTransferPage();
					}
				}
			}
		});
		t.start();
		IntentFilter mIntentFilter;
		mIntentFilter = new IntentFilter(
				"android.net.wifi.WIFI_AP_STATE_CHANGED");
		registerReceiver(mReceiver, mIntentFilter);
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		materialMenu.syncState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		materialMenu.onSaveInstanceState(outState);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		synchronized (this) {
			leaving = true;
		}
		HotspotUtil.stopHotspot();
		HotspotUtil.stopTransferPage();
		hotspotname.setText("please wait...");
		hotspoturl.setText("please wait...");
		unregisterReceiver(mReceiver);
		// Only a recorded true turns Wi-Fi back on through checkWifi(1).
		if (Boolean.TRUE.equals(wifiStateBeforeHotspot)) {
			new WifiStatus(this).checkWifi(1);
		}

	}

	private void storeDataForHotspot(String string, String hotspotName) {
		// The Boolean from checkWifi(0) is kept for onBackPressed and also stored as text under
		// wifiState.
		wifiStateBeforeHotspot = new WifiStatus(this).checkWifi(0);
		HashMap<String, String> hotspotinfo = new HashMap<String, String>();
		hotspotinfo.put("type", string);
		hotspotinfo.put("name", hotspotName);
		hotspotinfo.put("wifiState", wifiStateBeforeHotspot.toString());
		HotspotUtil.storeHotspotData(hotspotinfo);
	}

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("android.net.wifi.WIFI_AP_STATE_CHANGED".equals(action)) {
				// Hotspot states are numbered 10 to 14 on some Android versions, so modulo 10
				// turns, e.g., 13 into 3, the value of WIFI_STATE_ENABLED; a missing extra gives 0
				// and matches nothing.
				switch (intent.getIntExtra("wifi_state", 0) % 10) {
				case WifiManager.WIFI_STATE_ENABLED:
					hotspotname.setText(HotspotUtil.getHotspotName());
					hotspoturl.setText(HotspotUtil.getUrlForHotspotDownload());
					break;
				}
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		// Skipped when onBackPressed has already unregistered, since unregistering the same
		// receiver twice throws IllegalArgumentException.
		if (!leaving) {
			unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}
}
