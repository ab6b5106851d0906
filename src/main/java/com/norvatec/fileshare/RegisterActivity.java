/*
 * Registration screen. It fills the country code from the SIM's country and the phone number from
 * preferences. On a click it checks the input, saves it and registers the user on a background
 * thread. Success opens either an SMS or a call confirmation screen. Failure clears the saved
 * details and opens the no-connection screen.
 */
package com.norvatec.fileshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.sb.platform.core.util.Console;
import com.norvatec.fileshare.googleAnalytics.ActivityTracker;
import com.norvatec.fileshare.utils.MrFlurry;
import com.norvatec.fileshare.utils.PlatformUtil;
import com.norvatec.fileshare.utils.PreferenceUtil;

public class RegisterActivity extends Activity implements View.OnClickListener {
	protected String countryCode;
	protected String phoneNumber;
	Button button;
	private ProgressButton progressButton;
	private ActivityTracker tracker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.registration);

		// This is an empty string when no entry in the CountryCodes array matches the SIM's
		// country.
		countryCode = getCountryZipCode();
		EditText countryCodeEdit = (EditText) findViewById(R.id.reg_countrycode);
		countryCodeEdit.setText(countryCode);

		EditText phoneNumberEdit = (EditText) findViewById(R.id.reg_phoneno);

		String phonenumber = PreferenceUtil.getInstance().getPhoneNumber();
		Console.log("got phonenumber from preference" + phonenumber);

		// The field is filled only when a non-empty number was saved earlier.
		if (phonenumber != null && !phonenumber.equals("")) {
			phoneNumberEdit.setText(phonenumber);
		}

		progressButton = (ProgressButton) findViewById(R.id.btnRegister);
		progressButton.setOnClickListener(this);

		tracker = new ActivityTracker(this);
	}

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
	public void onClick(View v) {
		PlatformUtil.registerListeners();

		phoneNumber = ((EditText) findViewById(R.id.reg_phoneno)).getText()
				.toString();
		countryCode = ((EditText) findViewById(R.id.reg_countrycode)).getText()
				.toString();

		// Length is checked before leading zeros are stripped, so "000123" passes and is sent as
		// "123". A number made only of zeros keeps one "0".
		if (!phoneNumber.equals("") && !countryCode.equals("")
				&& phoneNumber.length() >= 6) {
			// Strip leading zeros from the phone number
			phoneNumber = phoneNumber.replaceFirst("^0+(?!$)", "");

			ProgressButton progressBtn = (ProgressButton) v;
			progressBtn.startLoadingAnimation();

			PreferenceUtil p = PreferenceUtil.getInstance();
			p.addMyDetail(countryCode, phoneNumber);

			// The id is read back only after addMyDetail has saved the details, so it reflects the
			// values just stored.
			String uid = p.getCountryCode_PhoneNo();
			MrFlurry.setUserId(uid);

			// Flurry Event
			MrFlurry.logEvent("PhoneNumber_Entered");

			RegisterTask regTask = new RegisterTask();
			// The task reads this activity's countryCode and phoneNumber fields, which were set
			// just above.
			regTask.execute(uid);

		} else {
			ProgressButton progressBtn = (ProgressButton) v;
			progressBtn.stopLoadingAnimation();
			// These checks are independent, so an empty number shows both the "valid" toast
			// (length 0 < 6) and the "Enter Phone Number" toast.
			if (phoneNumber.length() < 6) {
				Toast.makeText(RegisterActivity.this,
						"Please Enter a valid Phone Number ", Toast.LENGTH_SHORT)
						.show();
			}

			if (phoneNumber.equals("")) {
				Toast.makeText(RegisterActivity.this,
						"Please Enter Phone Number ", Toast.LENGTH_SHORT)
						.show();
			}

			if (countryCode.equals("")) {
				Toast.makeText(RegisterActivity.this,
						"Please Enter Country Code ", Toast.LENGTH_SHORT)
						.show();
			}

		}
	}

	/**
	 * Each array entry is split on commas into a dialing code and an ISO country code. The first
	 * entry whose trimmed second field equals the upper-cased SIM ISO gives the result.
	 */
	public String getCountryZipCode() {
		String CountryZipCode = "";
		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String CountryID = manager.getSimCountryIso().toUpperCase();
		String[] rl = this.getResources().getStringArray(R.array.CountryCodes);
		for (int i = 0; i < rl.length; i++) {
			String[] g = rl[i].split(",");
			if (g[1].trim().equals(CountryID.trim())) {
				CountryZipCode = g[0];
				break;
			}
		}
		Log.d("CountryZipCode", CountryZipCode);
		return CountryZipCode;
	}

	private class RegisterTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			String uid = params[0];
			PreferenceUtil p = PreferenceUtil.getInstance();

			// SMS verification only for Indian or US numbers, and only when enabled
			boolean sendSms = p.isSendSms();
			boolean isSms = false;
			// SMS verification is chosen for code "91" or a number that isUsaNumber accepts, and
			// only while the sendSms preference is set.
			if ((countryCode.equals("91") || PlatformUtil
					.isUsaNumber(countryCode + phoneNumber)) && sendSms) {
				isSms = true;
			}
			String deviceId = Settings.Secure.getString(getContentResolver(),
					Settings.Secure.ANDROID_ID);

			// The boolean result is passed to onPostExecute, which runs on the UI thread.
			return PlatformUtil.registerUser(countryCode, phoneNumber, uid,
					null, isSms, false, deviceId, "A", "M");
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			Intent intent;
			if (result) {
				// After successful Registration, continue to the matching
				// confirmation screen
				String countryCode = PreferenceUtil.getInstance()
						.getCountryCode();
				PreferenceUtil p = PreferenceUtil.getInstance();
				boolean sendSms = p.isSendSms();

				// This repeats the SMS test from doInBackground, but the local countryCode shadows
				// the field and comes from preferences, so both must agree for the screen to match
				// the registration type.
				if ((countryCode.equals("91")
						|| PlatformUtil.isUsaNumber(countryCode + phoneNumber))
						&& (sendSms)) {
					MrFlurry.logEventRegistrationType("RegisterInitated", "SMS");
					intent = new Intent(RegisterActivity.this,
							RegistrationSmsConfirm.class);
					// Recorded only on the SMS path.
					p.setSmsSendOnce();

				} else {
					MrFlurry.logEventRegistrationType("RegisterInitated",
							"CALL");

					intent = new Intent(RegisterActivity.this,
							RegistrationConfirm.class);
				}
				// After the start, finish removes this screen, so Back does not return to
				// registration.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			} else {
				Console.log("Called callback on Failure");
				// Details saved in onClick are removed, so a failed attempt leaves no number
				// behind.
				PreferenceUtil.getInstance().deleteMyDetail();

				// Flurry Event
				MrFlurry.logEvent("PhoneNumber_Entered_Failed");

				goToNoConnectionActivity();
			}
		}

	}

	/**
	 * Also finishes this activity, so the no-connection screen replaces it instead of stacking on
	 * top.
	 */
	public void goToNoConnectionActivity() {

		Intent intent = new Intent(this, NoInternetConnectionActivity.class);
		startActivity(intent);
		finish();

	}
}
