/*
 * Releases the shared SBWakeLock when a background ping finishes, whether it succeeds or fails,
 * and logs the outcome.
 */
package com.norvatec.fileshare.service;

import com.sb.platform.core.util.Console;
import com.sb.platform.platforminterface.SBClientCallback;

public class BGPingCallBack implements SBClientCallback{
	
	    final SBWakeLock contactStatusLock;

		public BGPingCallBack(SBWakeLock contactStatusLock) {
			this.contactStatusLock = contactStatusLock;
		}			
		
		@Override
		public <T> void onSuccess(final T result) {
			contactStatusLock.release();
			Console.log(this, "Released the lock");
		}
		
		@Override
		public void onFailure(Throwable caught) {
			contactStatusLock.release();
			Console.log(this, "Released the lock" + caught.toString());
		}

}
