package com.norvatec.fileshare;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.norvatec.fileshare.utils.CircleUtils;
import com.norvatec.fileshare.utils.PlatformUtil;
import com.sb.platform.core.ShareCircle;

/**
 * The settings of a circle (extra "circle": its client id): rename it, add and remove
 * participants, or delete it. The caller gets the changed circle back under "MESSAGE", or no
 * data once the circle is deleted.
 */
public class CircleSettingActivity extends AddCircleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View delete = findViewById(R.id.delete_circle);
		delete.setVisibility(View.VISIBLE);
		delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				circle.setState(ShareCircle.State.DELETED);
				CircleUtils.updateCircleDetails(circle);
				PlatformUtil.saveCircles();
				setResult(RESULT_OK, null);
				finish();
			}
		});
	}

	@Override
	protected ShareCircle loadCircle() {
		return CircleUtils.getCircleWithClientId(getIntent().getIntExtra("circle", -1));
	}

	@Override
	protected void save() {
		CircleUtils.updateCircleDetails(circle);
		setResult(RESULT_OK, new Intent().putExtra("MESSAGE", circle));
	}
}
