package com.norvatec.fileshare.tutorial;

import java.util.ArrayList;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.octo.android.robodemo.LabeledPoint;
import com.octo.android.robodemo.R;
import com.octo.android.robodemo.RoboDemo;

/**
 * The demo over a screen: a marker at each point it was given, with its text, on a dark veil;
 * OK closes it.
 */
public class TutorialActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_demo);
		FrameLayout content = (FrameLayout) findViewById(R.id.drawView_move_content_demo);
		ArrayList<LabeledPoint> points = getIntent().getParcelableArrayListExtra(RoboDemo.POINTS);
		int marker = (int) (48 * getResources().getDisplayMetrics().density);
		if (points != null) {
			for (LabeledPoint point : points) {
				ImageView ring = new ImageView(this);
				ring.setImageResource(R.drawable.ic_lockscreen_handle_pressed);
				FrameLayout.LayoutParams at = new FrameLayout.LayoutParams(marker, marker);
				at.leftMargin = point.x - marker / 2;
				at.topMargin = point.y - marker / 2;
				content.addView(ring, at);
				TextView text = new TextView(this);
				text.setText(point.text);
				text.setTextColor(Color.WHITE);
				FrameLayout.LayoutParams below = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT);
				below.leftMargin = Math.max(0, point.x - marker * 3);
				below.topMargin = point.y + marker / 2;
				content.addView(text, below);
			}
		}
		Button ok = new Button(this);
		ok.setText(R.string.text_OK);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		content.addView(ok, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
	}
}
