/*
 * Starts SBFileService with the receiving context each time this receiver gets a broadcast,
 * whatever its action.
 */
package com.norvatec.fileshare.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norvatec.fileshare.service.SBFileService;

public class autostart extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
        Intent serviceintent=new Intent(context,SBFileService.class);

		context.startService(serviceintent);
	}

}
