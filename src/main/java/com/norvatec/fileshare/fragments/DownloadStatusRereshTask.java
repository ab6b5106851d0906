package com.norvatec.fileshare.fragments;

import java.util.TimerTask;

import android.app.Activity;

/** Refreshes the download list on the UI thread each time it runs. */
public class DownloadStatusRereshTask extends TimerTask {

	private final DownloadFragment fragment;
	private final Activity activity;

	public DownloadStatusRereshTask(DownloadFragment fragment, Activity activity) {
		this.fragment = fragment;
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (fragment.isAdded()) {
					fragment.refresh();
				}
			}
		});
	}
}
