package com.norvatec.fileshare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/** Registration could not reach the server: says so, and Retry goes back to registration. */
public class NoInternetConnectionActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.no_internet);
		findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(NoInternetConnectionActivity.this, RegisterActivity.class));
				finish();
			}
		});
	}
}
