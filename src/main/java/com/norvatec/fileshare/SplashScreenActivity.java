/*
 * Shows a splash screen and does startup housekeeping before sending the user to the right first
 * screen. onCreate resets an expired key-activity cycle, clears the thumbnail cache at most every
 * 100 days, empties the dump folder once, and adds a "LAN" circle for registered users who lack
 * one. Each onResume calls launch, which waits two seconds and then opens registration, profile
 * entry, main navigation or onboarding, depending on stored preferences. The shared handler lets
 * onPause cancel that pending navigation.
 */
package com.norvatec.fileshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.sb.platform.core.ShareCircle;
import com.sb.platform.core.downloadnew.FileDataSource;
import com.norvatec.fileshare.NavigationNew.NavigationActivity2;
import com.norvatec.fileshare.googleAnalytics.ActivityTracker;
import com.norvatec.fileshare.onboarding.InitialOnboardingScreenActivity;
import com.norvatec.fileshare.utils.CircleUtils;
import com.norvatec.fileshare.utils.NetworkUtil;
import com.norvatec.fileshare.utils.PreferenceUtil;

import java.io.File;
import java.util.Date;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import net.tomp2p.peers.Number160;

public class SplashScreenActivity extends Activity {

	/**
	 * Set in onCreate to decide whether the LAN circle is needed, and read again in launch,
	 * because launch itself may clear registration.
	 */
	public boolean isRegistered;


	PreferenceUtil preferenceUtil = PreferenceUtil.getInstance();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.homescreen);

		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {

				NetworkUtil.haveNetworkConnection();

			}
		});
		t.start();


		tracker = new ActivityTracker(this);

		//reset Key activity counter if cycle is over
		Date currentDate=new Date();
		Date keyActivityCycleExpiryDate=preferenceUtil.getKeyActivityCycleExpiry();

		// The reset only runs when an expiry date is stored and has passed; with no stored date
		// the cycle is never reset here.
		if (keyActivityCycleExpiryDate!=null && keyActivityCycleExpiryDate.before(currentDate)) {
			tracker.resetKeyActivityTracker();
			Date newExpiryDate=tracker.findKeyActivityCycleExpiry();

			if (keyActivityCycleExpiryDate!=null) {
				preferenceUtil.setKeyActivityCycleExpiry(newExpiryDate);
			}
		}


		// clear cached thumbnails once more than 100 days have passed since the last cleanup
		String thubnailLocation = preferenceUtil.getThumbnailLocation();
		File dirForThum = new File(thubnailLocation);
		File[] filesForThumbnail = dirForThum.listFiles();
		long diff = new Date().getTime() - preferenceUtil.getThumbnailCleanedDate().getTime();

		// Converting to days truncates. For example, 100 days and 23 hours gives 100, which is not
		// greater than 100, so nothing is deleted; 101 days triggers cleanup.
		if (TimeUnit.DAYS.convert(diff,TimeUnit.MILLISECONDS) > 100) {
			// listFiles returns null when the location is not a readable directory. The cleaned
			// date is still updated in that case.
			if (filesForThumbnail != null) {
				for (File child : filesForThumbnail) {
					child.delete();
				}
			}
			preferenceUtil.setThumbnailCleanedDate(new Date());
		}
		// The flag is set after one attempt, even if the folder was missing or deletes failed.
		// From then on this block is skipped.
		if (!preferenceUtil.isDumpFolderDeleted()) {
			String dir = preferenceUtil.getDatabaseLocation() + FileDataSource.STORAGE_DIR;
			File filesDir = new File(dir);
			if (filesDir.exists()) {
				File[] files = filesDir.listFiles();
				if (files != null) {
					// Only direct children are removed. File.delete returns false for a non-empty
					// subdirectory, and that result is ignored.
					for (File child : files)
						child.delete();
				}
			}
			preferenceUtil.setDumpFolderDeleted();
		}


		isRegistered = preferenceUtil.isRegistered();



		ShareCircle isLanCircleExist = CircleUtils.getCircleByName("LAN");
		if (isRegistered && isLanCircleExist == null)
			addLanPublicCircle();

	}

	/**
	 * Created in onCreate, which the lifecycle runs before onStart and onStop use it.
	 */
	private ActivityTracker tracker;
	@Override
	public void onStart() {
		super.onStart();
		tracker.startTracking();

	}

	@Override
	public void onStop() {
		super.onStop();
		tracker.stopTracking();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so coming back to this screen schedules navigation again.
		launch(this);
	}

	private Handler handler;

	@Override
	public void onPause() {
		super.onPause();
		if (handler != null) {
			// A null token removes every pending callback, so a paused splash does not open the
			// next screen.
			handler.removeCallbacksAndMessages(null);
		}
	}

	private void addLanPublicCircle() {
		ShareCircle lanPublicCircle = new ShareCircle();
		PreferenceUtil preferences = PreferenceUtil.getInstance();
		Number160 uitNumber = preferences.getUidNumber160();
		ShareCircle.State circleState = ShareCircle.State.NEW;
		HashSet<String> circlePeers = new HashSet<String>();
		circlePeers.add("sabloglan");
		int clientId = 1;
		lanPublicCircle.setCircleName("LAN");
		lanPublicCircle.setOwnerPeerId(uitNumber.toString());
		lanPublicCircle.setCirclePeers(circlePeers);
		lanPublicCircle.setState(circleState);
		lanPublicCircle.setClientId(clientId);

		// Checking the name again keeps the LAN circle from being added twice.
		ShareCircle shareCircle = CircleUtils.getCircleByName("LAN");

		if (shareCircle == null)
			CircleUtils.addCircleDetails(lanPublicCircle);
	}

	private void launch(final Context context) {

		handler = new Handler();
		isRegistered = preferenceUtil.isRegistered();

		if (isRegistered) {
			// A stored value without "_" clears the registered flag and routes the user to
			// RegisterActivity.
			if (!preferenceUtil.getCountryCode_PhoneNo().contains("_")) {
				preferenceUtil.setRegister(false);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {

						Intent newActivity = new Intent(context, RegisterActivity.class);
						// With NO_HISTORY, the register screen is dropped from the back stack once
						// the user leaves it.
						newActivity.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						startActivity(newActivity);
						finish();
					}
				}, 2000L);


			} else {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// A null or blank user name sends the user to profile entry; otherwise to
						// main navigation.
						if (PreferenceUtil.getInstance().getUserName() == null || PreferenceUtil.getInstance().getUserName().trim().isEmpty()) {
							Intent newActivity = new Intent(context, EnterProfileActivity.class);
							startActivity(newActivity);
							finish();
						} else {
							Intent newActivity = new Intent(context, NavigationActivity2.class);
							startActivity(newActivity);
							finish();
						}
					}
				}, 2000L);
			}
		}
		else {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Users who are not registered go to onboarding, which is also kept out of
					// history.
					Intent newActivity = new Intent(context, InitialOnboardingScreenActivity.class);
					newActivity.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					startActivity(newActivity);
					finish();
				}
			}, 2000L);

		}


	}


}
