/*
 * Keeps the CPU and the Wi-Fi radio awake while any caller holds this lock, using one partial wake
 * lock and one full-mode Wi-Fi lock shared through a reference count. Each acquire raises the
 * count and takes whichever underlying lock is not already held. Each release lowers the count and
 * frees both locks only once it reaches zero, so every acquire must be matched by one release.
 */
package com.norvatec.fileshare.service;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

import com.sb.platform.core.util.Console;
import com.sb.platform.ui.listeners.WakeLockListener;

import java.util.concurrent.atomic.AtomicInteger;

public class SBWakeLock implements WakeLockListener {

	private PowerManager.WakeLock contactStatusLock;
	private WifiManager.WifiLock wifiLock;
	
	/**
	 * Number of acquire calls not yet released; for example, two acquires and then one release
	 * leave 1, and both locks stay held.
	 */
	private AtomicInteger counter = new AtomicInteger(0);
	
	public SBWakeLock(PowerManager powerManager,Context context) {
		contactStatusLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,"SBContactLock");
	
		WifiManager wifiManager =  (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		
		wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL,"SBWakeContactWifiLock");
		
	}
	
	@Override
	public void acquire() {
		Console.log(this,"acquiring " + counter.get());
		counter.incrementAndGet();
		if(!contactStatusLock.isHeld()) {
			contactStatusLock.acquire();
			Console.log(this,"acquired " + counter.get());	
		}
		if (!wifiLock.isHeld()) {
			 wifiLock.acquire();
			 Console.log(this, "wifi lock acquired " + counter.get());
		}
		
	}

	@Override
	public void release() {
		Console.log(this,"releasing " + counter.get());
		// This guard stops the count from going below zero when release is called more often than
		// acquire, so the next acquire starts again at 1.
		if (counter.get() > 0) {
			counter.decrementAndGet();
		}
			
		if (counter.get() == 0 && contactStatusLock.isHeld()) {
			contactStatusLock.release();
			Console.log(this,"released " + counter.get());	
		}
		
		if (counter.get() == 0 && wifiLock.isHeld()) {
			wifiLock.release();
			Console.log(this,"wifi lock released " + counter.get());	
		}
		
	}

}
