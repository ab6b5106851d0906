/* Stand-in for the ryanharter tooltips library (not served by Maven Central), written from its callers. */
package com.ryanharter.android.tooltips;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A layer over the screen that shows tool tips beside their anchors; a tip that dismisses on
 * touch goes at the first touch.
 */
public class ToolTipLayout extends FrameLayout {

	public ToolTipLayout(Context context) {
		super(context);
	}

	public ToolTipLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addTooltip(final ToolTip tip) {
		View content = tip.contentView;
		content.setBackgroundColor(tip.color);
		content.setPadding(tip.pointerSize, tip.pointerSize, tip.pointerSize, tip.pointerSize);
		int[] anchorAt = new int[2];
		int[] mine = new int[2];
		tip.anchor.getLocationInWindow(anchorAt);
		getLocationInWindow(mine);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT);
		int x = anchorAt[0] - mine[0];
		int y = anchorAt[1] - mine[1];
		if (tip.gravity == Gravity.LEFT) {
			params.rightMargin = getWidth() - x;
			params.gravity = Gravity.TOP | Gravity.RIGHT;
		} else {
			params.leftMargin = x;
		}
		params.topMargin = tip.gravity == Gravity.BOTTOM ? y + tip.anchor.getHeight() : y;
		if (content.getParent() == null) {
			addView(content, params);
		}
		if (tip.dismissOnTouch) {
			content.setOnTouchListener(new OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					removeView(v);
					return true;
				}
			});
		}
	}

	public void dismiss() {
		removeAllViews();
	}
}
