package com.norvatec.fileshare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.norvatec.fileshare.utils.ShareUtil;

/** Invite friends: by a message with the app's link, or by sending the app itself over a hotspot. */
public class ShareThisAppActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_this_app);
		getActionBar().setTitle("Invite friends");
		findViewById(R.id.invite).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ShareUtil.shareIt(ShareThisAppActivity.this);
			}
		});
		findViewById(R.id.over_hotspot).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(ShareThisAppActivity.this, ShareAppHostpotActivity.class));
			}
		});
	}
}
