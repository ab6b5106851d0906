/* Stand-in for the ryanharter tooltips library (not served by Maven Central), written from its callers. */
package com.ryanharter.android.tooltips;

import java.util.Map;
import java.util.WeakHashMap;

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

	private final Map<View, ToolTip> tips = new WeakHashMap<View, ToolTip>();
	/** How far each tip's anchor was moved (by its menu's animation, say) when the tip was first laid out. */
	private final Map<View, float[]> movedWhenShown = new WeakHashMap<View, float[]>();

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
		if (content.getParent() == null) {
			tips.put(content, tip);
			addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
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

	/**
	 * Each tip goes beside the place its anchor had when the tip was first laid out: it follows every layout of the
	 * screen, not the anchor's later moves.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int[] anchorAt = new int[2];
		int[] mine = new int[2];
		getLocationInWindow(mine);
		for (int i = 0; i < getChildCount(); i++) {
			View content = getChildAt(i);
			ToolTip tip = tips.get(content);
			View anchor = tip.anchor;
			if (!movedWhenShown.containsKey(content)) {
				movedWhenShown.put(content, new float[] { anchor.getTranslationX(), anchor.getTranslationY() });
			}
			float[] moved = movedWhenShown.get(content);
			anchor.getLocationInWindow(anchorAt);
			int x = anchorAt[0] - mine[0] + (int) (moved[0] - anchor.getTranslationX());
			int y = anchorAt[1] - mine[1] + (int) (moved[1] - anchor.getTranslationY());
			if (tip.gravity == Gravity.LEFT) {
				x -= content.getMeasuredWidth();
			}
			if (tip.gravity == Gravity.BOTTOM) {
				y += anchor.getHeight();
			}
			content.layout(x, y, x + content.getMeasuredWidth(), y + content.getMeasuredHeight());
		}
	}

	public void dismiss() {
		removeAllViews();
	}
}
