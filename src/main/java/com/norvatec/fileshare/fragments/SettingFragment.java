/*
 * Builds the settings screen from XML, fills in summaries for the download location and user name,
 * and rejects blank names. It shows exactly one of two Wi-Fi mode preferences, chosen by API
 * level. Both Wi-Fi preferences are first removed from their category, and then only the one
 * matching the platform is added back with a listener that calls PlatformUtil.setWifiMode. Because
 * the two add-back blocks need opposite SDK_COMPAT values, at most one of them runs.
 */
package com.norvatec.fileshare.fragments;

import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.sb.platform.core.util.Console;
import com.norvatec.fileshare.R;
import com.norvatec.fileshare.utils.PlatformUtil;
import com.norvatec.fileshare.utils.PreferenceUtil;

public class SettingFragment extends PreferenceFragment  {


	/**
	 * Stays true on ICE_CREAM_SANDWICH and later. On older versions it becomes false, which
	 * selects the checkWifiMode preference instead of switchWifiMode.
	 */
	public boolean SDK_COMPAT=true;
	/**
	 * Cleared once the switchWifiMode branch runs.
	 */
	public boolean visibility=true;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preference_screen);
		Preference edit = (Preference) findPreference("downloadlocation");
		EditTextPreference editlocation = (EditTextPreference) edit;
		// The default path is the external storage root plus "/shareboard/". The summary always
		// names this default path, not any value the user has saved.
		String downloadlocation = Environment.getExternalStorageDirectory()
				+ "/shareboard/";
		editlocation.setDefaultValue(downloadlocation);
		editlocation.setSummary("Files will be downloaded at "
				+ downloadlocation);

		Preference name = (Preference) findPreference("username");
		EditTextPreference username = (EditTextPreference) name;
		username.setSummary("Your name is "
				+ PreferenceUtil.getInstance().getUserName());
		// Returning false rejects the edit, so it is not saved. A name of only spaces, such as "
		// ", trims to empty and is rejected with a toast. Any other value updates the summary and
		// is kept.
		username.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				boolean b = false;
				if (newValue.toString().trim().isEmpty()) {
					Toast.makeText(getActivity(), "Please enter valid name",
							Toast.LENGTH_SHORT).show();
				} else {
					username.setSummary("Your name is " + newValue);
					b = true;
				}
				return b;
			}
		});

		Preference wifiParentCat = (Preference) getPreferenceManager()
				.findPreference("wifiParentCat");
		Preference switchwifimode = findPreference("switchWifiMode");
		Preference checkwifimode = findPreference("checkWifiMode");
		
		((PreferenceGroup) wifiParentCat).removePreference(switchwifimode);
		((PreferenceGroup) wifiParentCat).removePreference(checkwifimode);
		
			if(Build.VERSION.SDK_INT <Build.VERSION_CODES.ICE_CREAM_SANDWICH)
				SDK_COMPAT=false;
			if(SDK_COMPAT && visibility)
			{	
				visibility=false;
				((PreferenceGroup) wifiParentCat).addPreference(switchwifimode);
				((PreferenceGroup) wifiParentCat).removePreference(checkwifimode);
				switchwifimode
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference switchwifimode,
							Object newValue) {
						PreferenceManager preferenceManager = getPreferenceManager();
						// The change listener runs before the new value is saved, so the stored
						// value is still the old state. A stored true, which is also the default
						// when nothing is saved, means the toggle is turning off, so Wi-Fi mode is
						// set to false.
						if (preferenceManager.getSharedPreferences().getBoolean(
								"switchWifiMode", true)) {
							
							Console.log("wifi off");
							PlatformUtil.setWifiMode(false);
						} else {
							Console.log("wifi on");
							PlatformUtil.setWifiMode(true);
							
						}
						// Returning true lets the toggled value be saved.
						return true;
					}
				});
			
			}
			if(SDK_COMPAT==false && visibility)
			{
				((PreferenceGroup) wifiParentCat).addPreference(checkwifimode);
				((PreferenceGroup) wifiParentCat).removePreference(switchwifimode);
				checkwifimode
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference checkwifimode,
							Object newValue) {
						PreferenceManager preferenceManager = getPreferenceManager();
						// Same inverted reading as the switch branch: a stored true means the box
						// is being unchecked, so Wi-Fi mode is turned off.
						if (preferenceManager.getSharedPreferences().getBoolean(
								"checkWifiMode", true)) {
							Console.log("wifi off");
							PlatformUtil.setWifiMode(false);
						} else {
							Console.log("wifi on");
							PlatformUtil.setWifiMode(true);
						}
						return true;
					}
				});
			}
		
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Clears any subtitle left on the action bar by another screen, such as the hints
		// MyCircleFragment sets.
		getActivity().getActionBar().setSubtitle(null);
	}
}
