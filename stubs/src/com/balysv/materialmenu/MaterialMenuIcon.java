/* Stand-in for material-menu's MaterialMenuIcon (not served by Maven Central), written from its callers. */
package com.balysv.materialmenu;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;

/** Puts a MaterialMenuDrawable in the activity's action bar as its home icon and keeps its state across restarts. */
public class MaterialMenuIcon {

	private static final String STATE_KEY = "materialMenuState";
	private final MaterialMenuDrawable drawable;

	public MaterialMenuIcon(Activity activity, int color, MaterialMenuDrawable.Stroke stroke) {
		drawable = new MaterialMenuDrawable(activity.getResources().getDisplayMetrics().density, color, stroke);
		ActionBar actionBar = activity.getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setIcon(drawable);
		}
	}

	public void setState(MaterialMenuDrawable.IconState state) {
		drawable.setIconState(state);
	}

	public MaterialMenuDrawable.IconState getState() {
		return drawable.getIconState();
	}

	public void syncState(Bundle savedInstanceState) {
		if (savedInstanceState != null && savedInstanceState.containsKey(STATE_KEY)) {
			setState(MaterialMenuDrawable.IconState.valueOf(savedInstanceState.getString(STATE_KEY)));
		}
	}

	public void onSaveInstanceState(Bundle outState) {
		outState.putString(STATE_KEY, drawable.getIconState().name());
	}
}
