package com.norvatec.fileshare.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

/** An expandable list whose groups open and close with their children fading in. */
public class AnimatedExpandableListView extends ExpandableListView {

	private static final int FADE_MILLIS = 250;

	public AnimatedExpandableListView(Context context) {
		super(context);
	}

	public AnimatedExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AnimatedExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public boolean expandGroupWithAnimation(int groupPosition) {
		AlphaAnimation fadeIn = new AlphaAnimation(0.5f, 1);
		fadeIn.setDuration(FADE_MILLIS);
		startAnimation(fadeIn);
		return expandGroup(groupPosition);
	}

	public boolean collapseGroupWithAnimation(int groupPosition) {
		return collapseGroup(groupPosition);
	}

	/** Children come from getRealChildView and getRealChildrenCount. */
	public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {

		public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent);

		public abstract int getRealChildrenCount(int groupPosition);

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			return getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return getRealChildrenCount(groupPosition);
		}
	}
}
