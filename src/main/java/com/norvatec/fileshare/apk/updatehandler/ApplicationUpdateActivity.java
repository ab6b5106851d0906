package com.norvatec.fileshare.apk.updatehandler;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.norvatec.fileshare.R;

/**
 * This build is older than the lowest version the platform serves: the only way on is to update,
 * and Back leaves the app.
 */
public class ApplicationUpdateActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.application_update);
		findViewById(R.id.update).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
				} catch (ActivityNotFoundException e) {
					// no store on this device
					Toast.makeText(ApplicationUpdateActivity.this, "No app store was found to update this app.", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		finishAffinity();
	}
}
