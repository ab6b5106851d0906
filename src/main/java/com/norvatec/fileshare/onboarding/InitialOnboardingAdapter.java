package com.norvatec.fileshare.onboarding;

import java.util.List;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/** The onboarding pages, in order. */
public class InitialOnboardingAdapter extends FragmentPagerAdapter {

	private final List<Fragment> fragments;

	public InitialOnboardingAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
