/*
 * Hosts the app's main screen: a four-tab pager (home, network, contacts, hotspot) with a sliding
 * tab strip, a floating share menu and a tooltip layer on top. onCreate schedules a repeating
 * alarm for the file service, wires the pager, adapter and tab listener, and registers two local
 * broadcast receivers. One receiver swaps the hotspot tab's fragment through the adapter, the
 * other raises a badge count on the home tab. Page selection clears that badge and shows or hides
 * the share menu depending on hotspot state. onResume and platformConnected compare the installed
 * version code against a required minimum and hand off to an update screen when it is lower.
 */
package com.norvatec.fileshare.NavigationNew;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.PopupMenu;

import com.astuetz.viewpager.extensions.PagerSlidingTabStripWithMenu;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.octo.android.robodemo.LabeledPoint;
import com.octo.android.robodemo.RoboDemo;
import com.ryanharter.android.tooltips.ToolTip;
import com.ryanharter.android.tooltips.ToolTipLayout;
import com.sb.platform.common.IPlatformConnected;
import com.sb.platform.core.SBDevice;
import com.sb.platform.core.util.AttachFileData;
import com.sb.platform.core.util.Console;
import com.sb.platform.ui.listeners.SendFileDataListner;
import com.norvatec.fileshare.R;
import com.norvatec.fileshare.ShareFloatingActionLayout;
import com.norvatec.fileshare.ShareThisAppActivity;
import com.norvatec.fileshare.apk.updatehandler.ApplicationUpdateActivity;
import com.norvatec.fileshare.apprater.FiveStarsDialog;
import com.norvatec.fileshare.fragments.ContactFragment;
import com.norvatec.fileshare.fragments.HomeScreenFragment;
import com.norvatec.fileshare.fragments.MyDevicesFragment;
import com.norvatec.fileshare.fragments.MyWifiContactsFragment;
import com.norvatec.fileshare.hotspot.HotspotConnectedFragment;
import com.norvatec.fileshare.hotspot.HotspotCreateJoinFragment;
import com.norvatec.fileshare.hotspot.HotspotUtil;
import com.norvatec.fileshare.menuactivity.MyCircleActivity;
import com.norvatec.fileshare.menuactivity.MyDownloadActivity;
import com.norvatec.fileshare.menuactivity.MySettingsActivity;
import com.norvatec.fileshare.menuactivity.MyShareActivity;
import com.norvatec.fileshare.service.SBFileService;
import com.norvatec.fileshare.tutorial.TutorialActivity;
import com.norvatec.fileshare.utils.AlertUtil;
import com.norvatec.fileshare.utils.CommonUtil;
import com.norvatec.fileshare.utils.GCMUtil;
import com.norvatec.fileshare.utils.HelpTooltipEnum;
import com.norvatec.fileshare.utils.PlatformUtil;
import com.norvatec.fileshare.utils.PreferenceUtil;
import com.norvatec.fileshare.utils.TooltipViewUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicInteger;

public class NavigationActivity2 extends FragmentActivity implements SendFileDataListner,
        IPlatformConnected {

    /**
     * Matches the fourth entry of the adapter's TITLES and ICONS. onResume and
     * switchHotspotFragment use the literal 3 instead, so reordering the tabs means changing all
     * three places.
     */
    private static final int HOTSPOT_TAB_INDEX = 3;
    /**
     * Key handed to the tutorial intent so this network-tab demo is kept apart from other demos.
     */
    private static final String DEMO_NETWORK_TAB = "demoNetworkTab";
    private final PreferenceUtil preferenceUtil = PreferenceUtil.getInstance();

    /*
     * Action Layout to add/remove menu entries dynamically
     */
    private ShareFloatingActionLayout actionlayout;
    /**
     * The Share menu {@link FloatingActionsMenu}
     */
    private FloatingActionsMenu sharemenu;
    /**
     * The {@link PagerSlidingTabStripWithMenu} tab layout
     */
    private PagerSlidingTabStripWithMenu tabs;
    /**
     * The {@link ViewPager} navigation layout
     */
    private ViewPager viewPager;
    /**
     * The {@link TabsPagerAdapter}
     */
    private TabsPagerAdapter mAdapter;
    /**
     * The {@link ToolTipLayout}
     */
    public ToolTipLayout tipContainer;
    /**
     * The Drawable
     */
    private Drawable oldBackground = null;
    /**
     * The int current color
     */
    private int currentColor = -1;

    /**
     * Static, so it is shared by every instance of this activity. onCreate and selecting page 0
     * set it back to true, and the first selection of another page clears it.
     */
    private static volatile boolean pageChange=true;//var to help stop displaying the notification bubble on selecting file on other tab than 0 th

    /**
     * Action for local broadcasts that rebuild the hotspot tab; the boolean extra "IsJoinFlow"
     * forces the connected page.
     */
    public static String HOTSPOT_PAGE_REFRESH = "hotspotRefresh";
    /**
     * Action for local broadcasts that each add one to the home-tab badge count.
     */
    public static String SHARE_BADGE = "shareBadge";
    /**
     * Static so it outlives a single page visit. onDestroy sets it to null, and the next share
     * broadcast builds it again.
     */
    private static volatile BadgeView badge;
    /**
     * Number of share broadcasts since the badge was last cleared; the badge displays this number
     * capped at 9.
     */
    private static AtomicInteger count=new AtomicInteger(0);

    /**
     * Built while the activity is constructed on the main thread, so the animation frames posted
     * by drawableCallback run on that thread.
     */
    private final Handler handler = new Handler();
    /**
     * Stays 100000 if the package lookup throws. In that case the update screen opens only when
     * the required minimum is above 100000.
     */
    private int versionNumber = 100000;

    /**
     * {@link Drawable.Callback} used for the ActionBar background
     */
    private final Drawable.Callback drawableCallback = new Drawable.Callback() {
        @Override
        public void invalidateDrawable(Drawable who) {
            if (getActionBar() != null) {
                getActionBar().setBackgroundDrawable(who);
            }
        }

        @Override
        public void scheduleDrawable(Drawable who, Runnable what, long when) {
            // Drawable scheduling times are in uptime milliseconds, the same base that postAtTime
            // expects.
            handler.postAtTime(what, when);
        }

        @Override
        public void unscheduleDrawable(Drawable who, Runnable what) {
            handler.removeCallbacks(what);
        }
    };


    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start in non-forced mode; the threshold 7 is interpreted by the dialog
        // class. The menu's rate item uses forced mode with 0 instead.
        new FiveStarsDialog(this)
                .setRateText("Hi, take a minute to rate this app and help support to improve more new features. ;)")
                .setTitle("Rate Us Five Star?")
                .showAfter(7);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before setContentView, because requesting a window feature after the content
        // is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_navigation2);

        // The first run is due 10 seconds from now, and repeats follow every 15 * 60 * 1000 =
        // 900000 ms. The PendingIntent uses the same request code and flags each time, so a new
        // onCreate replaces the earlier alarm instead of adding another one.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.SECOND, 10);
        Intent intent = new Intent(this, SBFileService.class);
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, 0);
        AlarmManager alarm = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        // Start service every  15 minutes
        alarm.setInexactRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), (15 * 60 * 1000), pendingIntent);

        // platformConnected repeats the minimum-version check once the platform reports a
        // connection.
        PlatformUtil.registerPlatformConnectedListener(this);

        // Reads the installed versionCode that onResume compares against the required minimum.
        try {
            final String packageName = getPackageName();
            versionNumber = getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (Exception e) {
        }

        actionlayout = (ShareFloatingActionLayout) findViewById(R.id.sharemenu);
        Console.log("FAB", "" + actionlayout);
        actionlayout.attachClickListener(this);
        // This menu anchors the tooltips, is collapsed by back presses and results, and is hidden
        // on a hotspot tab with no hotspot.
        sharemenu = this.actionlayout.getFloatingActionMenu();

        tabs = (PagerSlidingTabStripWithMenu) findViewById(R.id.sharetabs);

        viewPager = (ViewPager) findViewById(R.id.pager);
        // A limit of 4 pages on each side keeps all four tabs alive, so switching tabs never
        // recreates the home, network or contacts fragments.
        viewPager.setOffscreenPageLimit(4);

        mAdapter = new TabsPagerAdapter(getSupportFragmentManager());

        viewPager.setAdapter(mAdapter);

        // Converts 5 dp into pixels; at a density of 2.0 that gives 10 px.
        final int pageMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());

        viewPager.setPageMargin(pageMargin);

        // Comes after setAdapter, because the strip reads titles and icons from the adapter
        // through IconTextTabProvider.
        tabs.setViewPager(viewPager);
        tabs.setBackgroundColor(Color.parseColor("#ff32a948"));
        tabs.setOnMenuClickListener(new PagerSlidingTabStripWithMenu.OnMenuClickListener() {

            @Override
            public void onClick(View v) {
                showPopupWindow(v);
            }
        });
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The hotspot state is read once for each page selection and used by the
                // visibility branch below.
                boolean isConnectedOrJoined = HotspotUtil.isHotspotTetheredorConnected();
                if(position==0){
                    // compareAndSet(0,0) succeeds only when the count is already 0 and changes
                    // nothing. Negated, it tests for a non-zero count without side effects.
                    if(badge!=null && !count.compareAndSet(0,0)) {
                        count.set(0);
                        badge.setText("");
                        badge.hide(true);
                        pageChange=true;
                    }
                }
                else if(pageChange){
                    pageChange=false;
                    if(badge!=null && !count.compareAndSet(0,0)) {
                        count.set(0);
                        badge.setText("");
                        badge.hide(true);
                    }
                }
                // On the hotspot tab with no tethering and no connection, both the share menu and
                // the tooltips are hidden; every other case shows them.
                if (position == HOTSPOT_TAB_INDEX && !isConnectedOrJoined) {
                    sharemenu.setVisibility(View.GONE);
                    tipContainer.setVisibility(View.GONE);
                }else{
                    sharemenu.setVisibility(View.VISIBLE);
                    tipContainer.setVisibility(View.VISIBLE);
                }

                // The network-tab tutorial plays once, and the stored flag prevents any repeat.
                if(position==1 && !PreferenceUtil.getInstance().iscircleActivityVisited()){
                    displayDemo();
                    PreferenceUtil.getInstance().setCircleActivityVisited();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // currentColor starts at -1, which is 0xFFFFFFFF as an ARGB int, so the first indicator
        // color is opaque white.
        changeColor(currentColor);



        // This assignment comes after the adapter's constructor has called switchHotspotFragment.
        // That first call therefore sees a null container, skips the tooltip steps, and
        // showTooltip returns at once.
        tipContainer = (ToolTipLayout) findViewById(R.id.tooltip_containerr);

        // Both receivers go through the local broadcast manager and are unregistered in onDestroy.
        hotspotPageRefresh = new HotspotPageRefresh();
        shareBadge=new ShareBadgeHomeScreen();
        LocalBroadcastManager.getInstance(this).registerReceiver(hotspotPageRefresh,
                new IntentFilter(HOTSPOT_PAGE_REFRESH));
        LocalBroadcastManager.getInstance(this).registerReceiver(shareBadge,
                new IntentFilter(SHARE_BADGE));

        // Re-arms the static flag, which an earlier instance may have left false.
        pageChange=true;
    }

    /**
     * Sets the tab indicator color and builds a layered drawable, the new color over the bottom
     * drawable. It then records the color as current.
     */
    private void changeColor(int newColor) {
        tabs.setIndicatorColor(newColor);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            final Drawable colorDrawable = new ColorDrawable(newColor);
            final Drawable bottomDrawable = getResources().getDrawable(R.drawable.actionbar_bottom);
            final LayerDrawable ld = new LayerDrawable(new Drawable[] { colorDrawable, bottomDrawable });

            // On the first call there is no previous background, so the new layer is used without
            // a fade.
            if (oldBackground == null) {

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    ld.setCallback(drawableCallback);
                }

            } else {

                // Fades from the previous layered background to the new one over 200 ms.
                final TransitionDrawable td = new TransitionDrawable(new Drawable[] { oldBackground, ld });

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    td.setCallback(drawableCallback);
                }
                td.startTransition(200);

            }

            // Stores the layered drawable, not the transition, so the next change fades from this
            // color.
            oldBackground = ld;

        }

        currentColor = newColor;
    }

    @Override
	protected void onResume() {
		super.onResume();

		// For example, a required minimum of 120 with version 110 installed opens the update
		// screen and finishes this activity.
		if(CommonUtil.getMinimumVersion()>versionNumber){
            Intent intent = new Intent(this, ApplicationUpdateActivity.class);
            startActivity(intent);
            finish();
        }

		// The extras are removed once handled, so a later resume keeps the tab the user chose.
		boolean isFromNotification = getIntent().getBooleanExtra("isFromNotification", false);
        // A notification launch moves the pager to the home tab.
        if (isFromNotification) {
            viewPager.setCurrentItem(0);
            getIntent().removeExtra("isFromNotification");
		}

        // Checked after the notification extra, so when both extras are set the hotspot tab (index
        // 3) wins.
        boolean isFromHotspot = getIntent().getBooleanExtra("isFromHotspot", false);
		if (isFromHotspot) {
			viewPager.setCurrentItem(3);
			getIntent().removeExtra("isFromHotspot");
		}

		try {

			// Class.forName initializes AsyncTask here on the main thread, before any other thread
			// can be the first to touch it.
			Class.forName("android.os.AsyncTask");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		// The GCM registration check runs on every resume.
		new GCMUtil(this).checkIfDeviceGCMRegistered();

        // Starts the file service on each resume as well as through the repeating alarm.
        Intent i = new Intent(this, SBFileService.class);
        startService(i);

        showTooltip(false);
	}

    /**
     * On the hotspot path, the tooltip appears after a 2000 ms delay on a handler of the calling
     * (main) thread. Otherwise the share tooltip shows only until the stored flag reports it as
     * shown, and after that any tooltip is dismissed.
     */
    private void showTooltip(boolean isHotspot) {
        if (tipContainer == null) {
            return;
        }

        if (isHotspot){
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showHotspotTooltip();
                }
            }, 2000);
        } else {
            if (!PreferenceUtil.getInstance().isToolTipShown(HelpTooltipEnum.SHAREBUTTON_TOOLTIP)) {
                String text = "Share your first\nfile from here";
                View contentView = TooltipViewUtil.createToolTipView(text, Color.WHITE, getResources().getColor(R.color.tooltip_bg), this, getResources());
                // Clears any earlier tooltip so only one is attached at a time.
                tipContainer.dismiss();

                Console.log("sharemenu child count" + sharemenu.getChildCount());

                // The anchor is the menu child at index 0 when the menu is collapsed and index 5
                // when it is expanded.
                View v = null;
                if (!sharemenu.isExpanded()) {
                    v = sharemenu.getChildAt(0);
                } else {
                    v = sharemenu.getChildAt(5);
                }
                ToolTip toolTip = new ToolTip.Builder(this).anchor(v).gravity(Gravity.LEFT)
                        .color(getResources().getColor(R.color.tooltip_bg))
                        .pointerSize(15)
                        .contentView(contentView)
                        .dismissOnTouch(true).build();
                tipContainer.addTooltip(toolTip);
            } else {
                tipContainer.dismiss();
            }
        }
    }

    /**
     * Same anchor rules as the share tooltip, but shown every time with no stored flag.
     */
    private void showHotspotTooltip() {
        tipContainer.dismiss();
        String text = "Share file on \nhotspot from here";
        View contentView = TooltipViewUtil.createToolTipView(text, Color.WHITE, getResources().getColor(R.color.tooltip_bg) , this, getResources());

        Console.log("sharemenu child count" + sharemenu.getChildCount());

        View v = null;
        if (!sharemenu.isExpanded()) {
            v = sharemenu.getChildAt(0);
        } else {
            v = sharemenu.getChildAt(5);
        }
        ToolTip toolTip = new ToolTip.Builder(this).anchor(v).gravity(Gravity.LEFT)
                .color(getResources().getColor(R.color.tooltip_bg))
                .pointerSize(15)
                .contentView(contentView)
                .dismissOnTouch(true).build();
        tipContainer.addTooltip(toolTip);
    }

    @Override
	protected void onDestroy() {
		super.onDestroy();

		// The badge is set to null so that a later broadcast builds a new one anchored to the
		// current tab strip.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(hotspotPageRefresh);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(shareBadge);
		badge = null;
	}

	/**
	 * Calls when the activity is already launched and re-launched in !(new
	 * task)
	 */
	@Override
	public void onNewIntent(Intent newIntent) {
		// Replaces the stored intent so the following onResume reads the extras of the newest
		// launch.
		setIntent(newIntent);
	}

	public void updateNotificationMenuCount() {
		invalidateOptionsMenu();
	}

	/**
	 * Called when the platform connects; opens the update screen if this
	 * app version is below the required minimum.
	 */
	@Override
	public void platformConnected() {
		Console.log("Platform connected listener got called");
        // A local copy that shadows the field, so the field set in onCreate is left unchanged.
        int versionNumber = 100000;
        try {
            final String packageName = getPackageName();
            versionNumber = getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (Exception e) {
        }
        if(CommonUtil.getMinimumVersion()>versionNumber){
            Intent intent = new Intent(this, ApplicationUpdateActivity.class);
            startActivity(intent);
            finish();
        }
	}

	@Override
	public void showConnectingIcon() {

	}

	private HotspotPageRefresh hotspotPageRefresh;
	private ShareBadgeHomeScreen shareBadge;

	/**
	 * Posts its work with runOnUiThread because it replaces fragments and changes views.
	 */
	private class HotspotPageRefresh extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, final Intent intent) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Console.log("HotspotPageRefresh","Hotspot Page Refresh Got called, Switching Tab" + String.valueOf(mAdapter));
					// When true, this extra forces the connected page even if the hotspot utility
					// reports no tether or connection.
					Boolean showConnectedPage=intent.getBooleanExtra("IsJoinFlow",false);
					if(mAdapter!=null) {
						mAdapter.switchHotspotFragment(showConnectedPage);
					}
				}
			});
		}
	}

    private class ShareBadgeHomeScreen extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, final Intent intent) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Console.log("ShareBadgeHomeScreen","ShareBadgeHomeScreen");
                    if(tabs!= null) {
                        // The child at index 0 is the home tab's view, and the badge is attached
                        // to it.
                        View v = tabs.getTabsContainer().getChildAt(0);

                        // Kept static and created again after onDestroy clears it, anchored to the first tab's view.
                        if(badge==null){
                            badge=new BadgeView(NavigationActivity2.this,v);
                        }

                        // For example, after 12 broadcasts the count is 12 but the badge reads
                        // "9".
                        int value = count.incrementAndGet();
                        if(value>9)
                            value=9;
                        badge.setText(value+"");
                        badge.show(true);
                    }
                }
            });
        }
    }

	@Override
	public void showSendFileNotification(SBDevice sbContact, ArrayList<AttachFileData> sendData) {
	}
	/**
	 * Uses reflection to find PopupMenu's private field "mPopup" and call setForceShowIcon(true)
	 * on the object it holds. Any exception is printed and the menu then shows without icons.
	 */
	void showPopupWindow(View view) {
		PopupMenu popup = new PopupMenu(this, view);

        try {
        Field[] fields = popup.getClass().getDeclaredFields();

            // force the popup menu to show item icons
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popup);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        popup.getMenuInflater().inflate(R.menu.homemenu,
                popup.getMenu());

		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Each item opens one screen or dialog. Returning true marks the click as handled,
                // including for unknown ids.
                switch (item.getItemId()) {

                    case R.id.home_circles:
                        Intent intent = new Intent(NavigationActivity2.this, MyCircleActivity.class);
                        startActivity(intent);
                        break;

                    case R.id.home_downloads:
                        Intent intent1 = new Intent(NavigationActivity2.this, MyDownloadActivity.class);
                        startActivity(intent1);
                        break;

                    case R.id.home_myshare:
                        Intent intent2 = new Intent(NavigationActivity2.this, MyShareActivity.class);
                        startActivity(intent2);
                        break;

                    case R.id.home_settings:
                        Intent intent3 = new Intent(NavigationActivity2.this, MySettingsActivity.class);
                        startActivity(intent3);
                        break;

                    case R.id.home_mydevices:
                        AlertUtil.showGetDesktopAppDialog(NavigationActivity2.this);
                        break;

                    case R.id.home_invitefriends:
                        Intent intent5 = new Intent(NavigationActivity2.this, ShareThisAppActivity.class);
                        startActivity(intent5);
                        break;
                    case R.id.rate_us:
                        // Forced mode with 0 shows the rating dialog right away on request.
                        new FiveStarsDialog(NavigationActivity2.this)
                                .setRateText("Hi, take a minute to rate this app and help support to improve more new features. ;)")
                                .setTitle("Rate Us Five Star?")
                                .setForceMode(true)
                                .showAfter(0);
                        break;
                    default:
                        break;
                    }

                return true;
                }
            });
        popup.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		Console.log(NavigationActivity2.this,"FAB", "The activity result is ",requestCode+"<>",resultCode+"");

		if (resultCode == RESULT_OK) {
			Console.log(NavigationActivity2.this,"FAB", "calling fab close share menu");
			closeShareActionMenu(true);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}


	/**
	 * Acts only when the menu is expanded: it collapses the menu and scrolls to tab 0 with
	 * animation.
	 */
	private void closeShareActionMenu(boolean isRefresh) {

		Console.log(NavigationActivity2.this,"FAB", "closeShareActionMenu"," cf = "," sharemenu =");
		if (getSharemenu() != null && (getSharemenu().isExpanded())) {
			Console.log(NavigationActivity2.this,"collapsing menu");

			getSharemenu().collapse();
            viewPager.setCurrentItem(0,true);
		}
	}

	/**
	 * Serves four fixed tabs. Three of them have fragments created once with the adapter, while
	 * the hotspot tab's fragment is replaced by switchHotspotFragment.
	 */
	public class TabsPagerAdapter extends FragmentStatePagerAdapter implements PagerSlidingTabStripWithMenu.IconTextTabProvider {

		FragmentManager fm;

		Fragment homeScreenFragment = new HomeScreenFragment();
		Fragment contactFragment = new ContactFragment();
		Fragment mydeviceFragment = new MyDevicesFragment();
		Fragment myWifiFragment = new MyWifiContactsFragment();
		Fragment currentFragmentInHotspotTab;

		/**
		 * Index i in ICONS, TITLES and getItem must describe the same tab. getCount comes from
		 * TITLES, so adding a tab needs an entry in both arrays and a new case.
		 */
		private final int[] ICONS = new int[] { R.drawable.house_new,R.drawable.wifiuser_new, R.drawable.users_new, R.drawable.hotspot_smallicon  };
        private final String[] TITLES = new String[] { "home", "network", "contacts", "hotspot" };

		public TabsPagerAdapter(FragmentManager fm) {

			super(fm);
			this.fm = fm;
			// Builds the first hotspot fragment so that getItem(3) never returns null for a tab
			// that exists.
			switchHotspotFragment(false);
		}

		/**
		 * Chooses the connected fragment when the extra is true or the hotspot is tethered or
		 * connected, and the create/join fragment otherwise. It then updates the share menu, the
		 * tooltip and the hotspot overlay to match.
		 */
		public void switchHotspotFragment(Boolean showConnectedPage){
			boolean isHotspotValue ;
            if (showConnectedPage || HotspotUtil.isHotspotTetheredorConnected()) {
                isHotspotValue = true;
            } else {
                isHotspotValue = false;
            }
            Console.log("HotspotPageRefresh","In Switch fragment hotspot value is" + isHotspotValue);
			if(fm!=null) {
				// commitAllowingStateLoss allows the removal even after the state has been saved,
				// for example when a broadcast arrives in the background, without throwing
				// IllegalStateException.
				if (currentFragmentInHotspotTab != null)
					fm.beginTransaction().remove(currentFragmentInHotspotTab).commitAllowingStateLoss();
				if (isHotspotValue) {//if hotspot is created then connected fragment to be shown
					currentFragmentInHotspotTab = new HotspotConnectedFragment();
					//set overlay image of hotspot fab
					NavigationActivity2.this.actionlayout.setHotSpot("hotspot");
					if (tipContainer != null) {
						tipContainer.removeAllViews();
						tipContainer.setVisibility(View.VISIBLE);
						tipContainer.dismiss();
					}
					sharemenu.setVisibility(View.VISIBLE);
					showTooltip(true);
				} else {//else create join fragment
					currentFragmentInHotspotTab = new HotspotCreateJoinFragment();
					//hotspot fragment is current active fragment, switch fab and tooltip off
					if(NavigationActivity2.this.viewPager.getCurrentItem()==3) {
						sharemenu.setVisibility(View.GONE);
                        if (tipContainer != null) {
                            tipContainer.setVisibility(View.GONE);
                        }
					}

					HotspotUtil.removeHotspotNotification();
					showTooltip(false);
					NavigationActivity2.this.actionlayout.setHotSpot("");
				}
				// getItemPosition returns POSITION_NONE for both hotspot fragment types, so the
				// pager drops tab 3 and fetches the new fragment. Other tabs return
				// POSITION_UNCHANGED and are kept.
				notifyDataSetChanged();
			}
		}

		@Override
		public Fragment getItem(int index) {

			switch (index) {

			case 0:
				return homeScreenFragment;

			case 1:
				return myWifiFragment;
			case 2:
				// contacts
				return contactFragment;
			case 3:
				return currentFragmentInHotspotTab;
			}
			// Only reached for indexes outside 0 to 3, which getCount keeps the pager from asking
			// for.
			return null;
		}

		@Override
		public int getItemPosition(Object object) {

			if(object instanceof HotspotCreateJoinFragment || object instanceof HotspotConnectedFragment){
				return POSITION_NONE;
			} else{
				return POSITION_UNCHANGED;
			}
		}

		@Override
		public Parcelable saveState() {
			// Returning null saves no fragment state for restore; the fragments come from this
			// adapter's fields instead.
			return null;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES[position];
		}

		@Override
		public int getCount() {
			return TITLES.length;
		}

		@Override
		public int getPageIconResId(int position) {
			return ICONS[position];
		}
	}

	@Override
	public void onBackPressed() {
		// An expanded share menu takes the first back press, and only the next one leaves the
		// activity.
		if (getSharemenu() != null && (getSharemenu().isExpanded())) {
			getSharemenu().collapse();

		} else {
			super.onBackPressed();
		}
	}

	public FloatingActionsMenu getSharemenu() {
		return sharemenu;
	}


	/**
	 * Puts a single labeled point on the second tab's view, the network tab, and starts the
	 * tutorial screen with it.
	 */
	private void displayDemo() {
		View v = tabs.getTabsContainer().getChildAt(1);

		ArrayList<LabeledPoint> arrayListPoints = new ArrayList<LabeledPoint>();

		LabeledPoint point = new LabeledPoint(v, getString(R.string.network_tab_tip));
		arrayListPoints.add(point);

		Intent intent = new Intent(this, TutorialActivity.class);
		RoboDemo.prepareDemoActivityIntent(intent, DEMO_NETWORK_TAB, arrayListPoints);
		startActivity(intent);

	}
	/**
	 * Checks for null because the pager is set only in onCreate.
	 */
	public void switchToNetworkTab(){
		if(viewPager!=null){
			viewPager.setCurrentItem(1);
		}
	}
}
