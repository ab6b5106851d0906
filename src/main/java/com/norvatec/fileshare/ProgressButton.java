package com.norvatec.fileshare;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/** A button that, while its action runs, is disabled and says so with a growing row of dots. */
public class ProgressButton extends Button {

	private CharSequence label;
	private int dots;
	private final Runnable tick = new Runnable() {
		public void run() {
			dots = dots % 3 + 1;
			setText(label + " " + "...".substring(0, dots));
			postDelayed(this, 400);
		}
	};

	public ProgressButton(Context context) {
		super(context);
	}

	public ProgressButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ProgressButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public boolean isLoading() {
		return label != null;
	}

	public void startLoadingAnimation() {
		if (label == null) {
			label = getText();
			setEnabled(false);
			post(tick);
		}
	}

	public void stopLoadingAnimation() {
		if (label != null) {
			removeCallbacks(tick);
			setText(label);
			label = null;
			setEnabled(true);
		}
	}
}
