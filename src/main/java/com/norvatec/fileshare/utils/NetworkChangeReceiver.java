package com.norvatec.fileshare.utils;

import java.util.Observable;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Tells its observers, with a Boolean, whether the device is connected after each connectivity change. */
public class NetworkChangeReceiver extends BroadcastReceiver {

	private static final Observable observable = new Observable() {
		@Override
		public void notifyObservers(Object connected) {
			setChanged();
			super.notifyObservers(connected);
		}
	};

	public static Observable getObservable() {
		return observable;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		observable.notifyObservers(Boolean.valueOf(info != null && info.isConnected()));
	}
}
