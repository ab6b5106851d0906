/*
 * Keeps this device's GCM registration in step with the installed app. checkIfDeviceGCMRegistered
 * acts only when Constants.isPushFeature is on and preferences report the user as registered; it
 * starts a background registration when no id is stored or the stored app version differs from the
 * installed versionCode. The background task gets a new id from GoogleCloudMessaging and passes it
 * to sendRegistrationIdToBackend. The id and current versionCode are written back to preferences
 * only in that call's success callback.
 */
package com.norvatec.fileshare.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.sb.platform.core.util.Console;
import com.sb.platform.platforminterface.SBClientCallback;
import com.sb.platform.platforminterface.SBPlatformImpl;
import com.norvatec.fileshare.App;

import java.io.IOException;

public class GCMUtil
{
	private PreferenceUtil preferenceUtil=PreferenceUtil.getInstance();
	private final String	PROPERTY_REG_ID				= "registration_id";
	String SENDER_ID = "YOUR_GCM_SENDER_ID";
	private Activity		activity;
	private GoogleCloudMessaging gcm;

	public GCMUtil(Activity act)
	{
		super();
		this.activity = act;
	}

	public void checkIfDeviceGCMRegistered()
	{
		Console.log(" PRE __ Register id is " + preferenceUtil.getGcmRegistrationId());
		if (Constants.isPushFeature)
		{
			if (preferenceUtil.isRegistered())
			{
				int gcmRegisteredAppVersion = preferenceUtil.getgcmRegisteredAppVersion();
				// Stays 0 if the package lookup fails, so a stored version of, say, 5 then
				// mismatches and triggers re-registration.
				int currentAppVersion = 0;
				try {
					currentAppVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}

				if (CommonUtil.checkPlayServices(activity))
				{	
					// Kept in the field so the background task reuses this instance rather than
					// creating one.
					gcm = GoogleCloudMessaging.getInstance(activity);
					// Re-register when there is no id yet or the app was updated since the last registration
					if (preferenceUtil.getGcmRegistrationId() == null || (gcmRegisteredAppVersion != currentAppVersion))
					{
						gcmRegisterInBackground();
					}
				}
				else
				{
					Console.log("No valid Google Play Services APK found.");
				}
			}
		}
	}

	private void gcmRegisterInBackground()
	{
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				try {
					// The stored id is cleared before registering and is set again only by the
					// success callback in sendRegistrationIdToBackend.
					preferenceUtil.setGcmRegistrationId(null);

					if (gcm == null) {
						// Needed when registration runs without a prior check having set gcm; the
						// application context is used then.
						gcm = GoogleCloudMessaging.getInstance(App.context);
					}
					String regid = gcm.register(SENDER_ID);
					msg = "Device registered, registration ID=" + regid;
					Console.log(msg);
					sendRegistrationIdToBackend(regid);
				} catch (IOException ex) {
					msg = "Error :" + ex.getMessage();
				}
				return msg;
			}
		}.execute(null, null, null);

	}

	public void sendRegistrationIdToBackend(final String deviceid)
	{
		SBPlatformImpl.getInstance().sendGCMDeviceId(deviceid, new SBClientCallback()
		{
			@Override
			public <T> void onSuccess(T result)
			{
				try {
					Console.log("Device Registered Successfully");
					preferenceUtil.setGcmRegistrationId(deviceid);	
					// The installed versionCode is stored with the id, so after an app update the
					// next check re-registers.
					preferenceUtil.setgcmRegisteredAppVersion(activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode);	
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable caught)
			{
			}
		});
	}
}
