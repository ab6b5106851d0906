/*
 * Asks for the user's name, prefilled from the device owner's contacts profile. A non-blank name
 * is saved through PreferenceUtil, and the app then opens NavigationActivity2.
 */
package com.norvatec.fileshare;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norvatec.fileshare.NavigationNew.NavigationActivity2;
import com.norvatec.fileshare.utils.PreferenceUtil;

public class EnterProfileActivity extends Activity implements View.OnClickListener {

    private ProgressButton progressButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enterprofile);
		setDefaultUsername();
		progressButton = (ProgressButton) findViewById(R.id.btnProfileInfo);
		progressButton.setOnClickListener(this);
		getActionBar().setTitle("Profile");

	}

	// prefill the name field with the device owner's profile name
	private void setDefaultUsername() {
		TextView nameView = (EditText) findViewById(R.id.user_name);
		Cursor c = getContentResolver().query(
				ContactsContract.Profile.CONTENT_URI, null, null, null, null);
		int count = c.getCount();
		c.getColumnNames();
		c.moveToFirst();
		int position = c.getPosition();
		// The field is filled only when the profile query returns exactly one row; with no rows or
		// several rows it stays empty.
		if (count == 1 && position == 0) {
			String columnValue = c.getString(c
					.getColumnIndex("display_name"));
			if (columnValue != null) {
				nameView.setText(columnValue);
			}
		}
		c.close();
	}

	@Override
	public void onClick(View arg0) {
		TextView nameView = (EditText) findViewById(R.id.user_name);
		String name = nameView.getText().toString();
		// Empty or whitespace-only input shows a toast and keeps the user here. Any other input is
		// stored untrimmed.
		if ((name == null) || (name.trim().isEmpty())) {
		    Toast.makeText(this, "Please enter the name", Toast.LENGTH_SHORT).show();
		}
		else {
			PreferenceUtil.getInstance().setUserName(name);
			Intent intent = new Intent(EnterProfileActivity.this,
					NavigationActivity2.class);
			// CLEAR_TOP closes any activities above an existing NavigationActivity2 in the task
			// instead of stacking a new one on top.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
	
		}
		
	}
}
