/*
 * Initialises process-wide state when the application starts. It publishes the application context
 * in the static context field (CameraReciever reads it) and initialises the foreground tracker and
 * analytics. It reads the version name into version, which stays "na" if the name is missing or
 * the lookup fails. Finally it requests the DatabaseHandler singleton with the application
 * context.
 */
package com.norvatec.fileshare;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.norvatec.fileshare.db.DatabaseHandler;
import com.norvatec.fileshare.utils.MrFlurry;
import com.norvatec.foreground.Foreground;

public class App extends Application {

	public static String version="na";
	public static Context context;
	@Override
	public void onCreate() {
		super.onCreate();
        context = getApplicationContext();
		Foreground.init(this);

        MrFlurry.init(this);
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
		      version = info.versionName;
			if( version == null ) version = "na";
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		DatabaseHandler.getInstance(context);
	}


	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}
}
