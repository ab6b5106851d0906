/* Stand-in for the app's PagerSlidingTabStripWithMenu (in no Maven Central artifact), written from its callers. */
package com.astuetz.viewpager.extensions;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tabs of a ViewPager, each with its icon and title, an indicator under the current one, and a
 * menu button at the end.
 */
public class PagerSlidingTabStripWithMenu extends LinearLayout {

	public interface IconTextTabProvider {
		int getPageIconResId(int position);
	}

	public interface OnMenuClickListener {
		void onClick(View v);
	}

	private final LinearLayout tabsContainer;
	private final ImageButton menuButton;
	private final Paint indicatorPaint = new Paint();
	private ViewPager pager;
	private ViewPager.OnPageChangeListener delegate;

	public PagerSlidingTabStripWithMenu(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStripWithMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setWillNotDraw(false);
		indicatorPaint.setColor(Color.WHITE);
		tabsContainer = new LinearLayout(context);
		addView(tabsContainer, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		menuButton = new ImageButton(context);
		menuButton.setImageResource(android.R.drawable.ic_menu_more);
		menuButton.setBackgroundColor(Color.TRANSPARENT);
		addView(menuButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(final ViewPager pager) {
		this.pager = pager;
		tabsContainer.removeAllViews();
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setGravity(Gravity.CENTER);
			tab.setTextColor(Color.WHITE);
			tab.setText(pager.getAdapter().getPageTitle(i));
			if (pager.getAdapter() instanceof IconTextTabProvider) {
				tab.setCompoundDrawablesWithIntrinsicBounds(0,
						((IconTextTabProvider) pager.getAdapter()).getPageIconResId(i), 0, 0);
			}
			tab.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					pager.setCurrentItem(position);
				}
			});
			tabsContainer.addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrolled(int position, float offset, int pixels) {
				invalidate();
				if (delegate != null) {
					delegate.onPageScrolled(position, offset, pixels);
				}
			}

			public void onPageSelected(int position) {
				invalidate();
				if (delegate != null) {
					delegate.onPageSelected(position);
				}
			}

			public void onPageScrollStateChanged(int state) {
				if (delegate != null) {
					delegate.onPageScrollStateChanged(state);
				}
			}
		});
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.delegate = listener;
	}

	public void setOnMenuClickListener(final OnMenuClickListener listener) {
		menuButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				listener.onClick(v);
			}
		});
	}

	public void setIndicatorColor(int color) {
		indicatorPaint.setColor(color);
		invalidate();
	}

	public LinearLayout getTabsContainer() {
		return tabsContainer;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (pager == null || tabsContainer.getChildCount() == 0) {
			return;
		}
		View tab = tabsContainer.getChildAt(pager.getCurrentItem());
		float height = 4 * getResources().getDisplayMetrics().density;
		canvas.drawRect(tab.getLeft(), getHeight() - height, tab.getRight(), getHeight(), indicatorPaint);
	}
}
