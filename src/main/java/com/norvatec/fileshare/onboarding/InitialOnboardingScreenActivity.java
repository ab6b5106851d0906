/*
 * Runs the first-launch introduction. It builds five onboarding pages, shows them in a swipeable
 * pager with a circle indicator, and moves on to the registration screen when the end label is
 * tapped. Analytics events are logged when the screen opens and when the user finishes.
 */
package com.norvatec.fileshare.onboarding;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.norvatec.fileshare.R;
import com.norvatec.fileshare.RegisterActivity;
import com.norvatec.fileshare.utils.MrFlurry;
import com.norvatec.fileshare.utils.MrFlurryEvents;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class InitialOnboardingScreenActivity extends FragmentActivity {

	InitialOnboardingAdapter pageAdapter;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MrFlurry.logEvent("OnBoarding_Initiated");
		setContentView(R.layout.activity_initial_onboardingscreen);
		ActionBar actionBar = getActionBar();
		// The activity's theme must supply an action bar, since getActionBar returns null
		// otherwise.
		actionBar.hide();

		List<Fragment> fragments = getFragments();
		pageAdapter = new InitialOnboardingAdapter(getSupportFragmentManager(),
				fragments);
		ViewPager pager = (ViewPager) findViewById(R.id.viewpager_initial_onboarding);
		pager.setAdapter(pageAdapter);
		CirclePageIndicator circleIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		circleIndicator.setViewPager(pager);

		// Indicator sizes are in pixels, so dp values are multiplied by density; at density 2.0
		// the radius is 10 px and the stroke is 4 px.
		final float density = getResources().getDisplayMetrics().density;
		circleIndicator.setRadius(5 * density);
		// Colors are ARGB: an opaque white fill and an opaque light gray stroke.
		circleIndicator.setFillColor(0xFFFFFFFF);
		circleIndicator.setStrokeColor(0xFFDCDCDC);
		circleIndicator.setStrokeWidth(2 * density);
		
		TextView onBoardingEndsTextView = (TextView)findViewById(R.id.onboarding_ends);
		onBoardingEndsTextView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// finish removes this activity, so pressing Back in RegisterActivity does not
				// return to onboarding.
				Intent intent = new Intent(InitialOnboardingScreenActivity.this, RegisterActivity.class);
				MrFlurry.logEvent(MrFlurryEvents.OnBoarding_OK);
				startActivity(intent);
				finish();
			}
		});

	}

	/**
	 * Each message follows InitialOnboardingFragment's "problem $ solution $ extra" format, and
	 * the trailing "0" supplies the third part the fragment reads. List order is page order in the
	 * pager. The split keeps spacing, so the fourth page's solution starts without a space while
	 * the others start with one.
	 */
	private List<Fragment> getFragments() {
		List<Fragment> fList = new ArrayList<Fragment>();
		fList.add(InitialOnboardingFragment
				.newInstance(
						"Any Type or Size Files $ Share doc, pdf, mp4, mp3, ppt etc or any size of files among your friends. $ 0",
						R.drawable.file_types));
		fList.add(InitialOnboardingFragment
				.newInstance(
						"Across Devices $ Share files across own or friend's Android, MAC & Windows devices. $ 0",
						R.drawable.all_plaforms));
		fList.add(InitialOnboardingFragment
				.newInstance(
						"Hotspot Transfer $ Share files with Hotspot even when you don't have any network. $ 0",
						R.drawable.hotspot_onboarding));
		fList.add(InitialOnboardingFragment
				.newInstance(
						"Wi-Fi & Internet Transfer $Share files instantly on WiFi network or Internet. No data charges within same WiFi. $ 0",
						R.drawable.wifi_internet));
		fList.add(InitialOnboardingFragment.newInstance(
				"Orginal Quality $ Share your high resolution photos, videos & movies. $ 0",
				R.drawable.high_defnition));

		return fList;
	}

	public void startNavigationActivity() {
	}

}
