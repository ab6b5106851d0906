package com.norvatec.fileshare.NavigationNew;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small count shown on the top right corner of a target view: the target is wrapped in a
 * frame that also holds the badge.
 */
public class BadgeView extends TextView {

	public BadgeView(Context context, View target) {
		super(context);
		float density = getResources().getDisplayMetrics().density;
		GradientDrawable round = new GradientDrawable();
		round.setCornerRadius(8 * density);
		round.setColor(Color.RED);
		setBackgroundDrawable(round);
		setTextColor(Color.WHITE);
		setPadding((int) (5 * density), 0, (int) (5 * density), 0);
		setVisibility(GONE);
		ViewGroup parent = (ViewGroup) target.getParent();
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams params = target.getLayoutParams();
		parent.removeView(target);
		FrameLayout frame = new FrameLayout(context);
		parent.addView(frame, index, params);
		frame.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		frame.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
	}

	public void show(boolean animate) {
		setVisibility(VISIBLE);
		if (animate) {
			fade(0, 1);
		}
	}

	public void hide(boolean animate) {
		setVisibility(GONE);
		if (animate) {
			fade(1, 0);
		}
	}

	private void fade(float from, float to) {
		AlphaAnimation animation = new AlphaAnimation(from, to);
		animation.setDuration(200);
		startAnimation(animation);
	}
}
