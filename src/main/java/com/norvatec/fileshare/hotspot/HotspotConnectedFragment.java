/*
 * Shows the state of a hotspot this device created or joined, with a stop or disconnect button and
 * a link to the network tab that shows a live count of connected devices. onResume reads the
 * hotspot data from HotspotUtil to set the message, then starts a timer that refreshes the count
 * every 6 seconds on the UI thread. onPause cancels that timer. Stopping the hotspot sends a local
 * HOTSPOT_PAGE_REFRESH broadcast.
 */
package com.norvatec.fileshare.hotspot;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ryanharter.android.tooltips.ToolTipLayout;
import com.sb.platform.core.util.Console;
import com.norvatec.fileshare.App;
import com.norvatec.fileshare.NavigationNew.NavigationActivity2;
import com.norvatec.fileshare.R;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class HotspotConnectedFragment extends Fragment implements View.OnClickListener
{
	private String type;
	private String name;
	private TextView statusView;
	private Button disconnectButton;
	private Boolean wifiStateBeforeHotspot = true;
	public ToolTipLayout tipContainer;
	private TextView connectedText;

	/**
	 * Static, so every instance of this fragment shares them and they hold the timer started by
	 * the most recent onResume.
	 */
	private static ConnectedRefreshTask refreshTask;
	private static Timer timer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.hotspot_connected, container, false);

		statusView = (TextView) view.findViewById(R.id.ConnectedViewText);

		disconnectButton = (Button)view.findViewById(R.id.stopbutton);
		disconnectButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				// The hotspot is stopped and marked disconnected before the broadcast, so
				// receivers see the updated state.
				HotspotUtil.stopHotspot();
				HotspotUtil.setConnected(false);
				Intent intent2 = new Intent(NavigationActivity2.HOTSPOT_PAGE_REFRESH);
				LocalBroadcastManager.getInstance(App.context).sendBroadcast(intent2);
			}
		});

		tipContainer = (ToolTipLayout) view.findViewById(R.id.tooltip_containerr_hotspot);

		connectedText = (TextView) view.findViewById(R.id.hotspot_connected_text);
		// ORs in the underline flag so the existing paint flags are kept.
		connectedText.setPaintFlags(connectedText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		connectedText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// getActivity is null once the fragment is detached; the cast expects the host to
				// be NavigationActivity2.
				if (getActivity() != null) {
					((NavigationActivity2)getActivity()).switchToNetworkTab();
				}
			}
		});

		return view;
	}

	@Override
	public void onClick(View arg0)
	{
		
	}
	
	
	@Override
	public void onResume() {
		super.onResume();

		HashMap<String, String> data = HotspotUtil.getDataOfHotspot();
		Console.log("HOTSPOT", data + "connected");
		// A null result leaves type and name from the previous resume. new Boolean(String) yields
		// true only for "true" in any case, so a missing wifiState gives false.
		if (data != null) {
			type = data.get("type");
			name = data.get("name");
			String wifiState = data.get("wifiState");
			wifiStateBeforeHotspot = new Boolean(wifiState);
		}

		// Only "create" and "join" change the text; any other type leaves the status view as laid
		// out.
		if (type != null && type.equals("create")) {
			statusView.setText(Html.fromHtml("You have created hotspot <b>" + name + "</b> successfully. <br/>Ask friends to join from their mobile or laptop!"));
		} else if (type != null && type.equals("join")) {
			statusView.setText("You have connected to " + name + " hotspot successfully. \nShare files from below!");
			disconnectButton.setText("Disconnect");
		}

		// Recreated on each resume because a cancelled Timer cannot be reused; the first count
		// runs at once, then every 6000 ms.
		refreshTask = new ConnectedRefreshTask();
		timer = new Timer();
		timer.scheduleAtFixedRate(refreshTask, 0, 6000);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (timer != null && refreshTask != null) {
			refreshTask.cancel();
			timer.cancel();
		}

	}

	class ConnectedRefreshTask extends TimerTask {
		@Override
		public void run() {
			Console.log("ConnectedRefreshTask");
			// Skips the update once the fragment has lost its activity, since the views can no
			// longer be posted to.
			if (getActivity() != null) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						int size = HotspotUtil.getAllConnectedDevices().size();

						// Zero hides the link; 1 gives "1 device connected" and 3 gives "3 devices
						// connected".
						if (size == 0) {
							connectedText.setVisibility(View.GONE);
						} else {
							connectedText.setVisibility(View.VISIBLE);
							if (size == 1) {
								connectedText.setText(size + " device connected");
							} else {
								connectedText.setText(size + " devices connected");
							}
						}

					}
				});

			}
		}
	}
}
