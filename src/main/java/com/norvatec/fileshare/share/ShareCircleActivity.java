/*
 * Lets the user pick recipients for files handed in by intent, through two tabs: network peers and
 * internet contacts. onCreate builds ShareBox first, then processIntentData feeds it files from
 * the AlreadySharedFiles extra, ACTION_SEND or ACTION_SEND_MULTIPLE, dropping any file inside the
 * app's private data directory. The public selection lists are shared by reference with the
 * fragments and their adapters; changing tab clears all three and asks both fragments to reset
 * their drawn selection, and updateCount writes the count into the action bar title.
 * finishActivity passes the chosen devices and circles to ShareBox, starts the share and returns
 * RESULT_OK.
 */
package com.norvatec.fileshare.share;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.balysv.materialmenu.MaterialMenuIcon;
import com.ryanharter.android.tooltips.ToolTipLayout;
import com.sb.platform.core.SBContactInfo;
import com.sb.platform.core.SBDevice;
import com.sb.platform.core.ShareCircle;
import com.sb.platform.core.util.Console;
import com.norvatec.fileshare.R;
import com.norvatec.fileshare.ShareBox;
import com.norvatec.fileshare.utils.CircleUtils;
import com.norvatec.fileshare.utils.CommonUtil;
import com.norvatec.fileshare.utils.PreferenceUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ShareCircleActivity extends FragmentActivity {

    private ViewPager viewPager;
    private TabsPagerAdapter mAdapter;
    private PagerSlidingTabStrip tabs;
    private MaterialMenuIcon materialMenu;
    private final PreferenceUtil preferenceUtil = PreferenceUtil.getInstance();
    private Drawable oldBackground = null;
    /**
     * Starts as -1, which as an ARGB int is opaque white, so the changeColor call in onCreate
     * paints the tab indicator white.
     */
    private int currentColor = -1;
    /**
     * Created on the main thread; drawableCallback uses it to run and cancel drawable animation
     * steps.
     */
    private final Handler handler = new Handler();
    /**
     * Created in the TabsPagerAdapter constructor and replaced in instantiateItem by the instances
     * the pager actually attaches.
     */
    NetworkSharingFragment networkShareFragment ;
    InternetSharingFragment internetShareFragment;

    private ShareBox sharebox;
    List<File> alreadySharedFiles;

    /**
     * Resolved from the "circle" intent extra; NonShareboardListAdapter reads it to preselect a
     * contact.
     */
    public ShareCircle preSelectedContact;
    /**
     * These three lists are handed to the fragments and adapters by reference, so they are cleared
     * in place and never reassigned.
     */
    public ArrayList<ShareCircle> selectedShareCircles = new ArrayList<ShareCircle>();
    public ArrayList<SBContactInfo> selectedContacts = new ArrayList<SBContactInfo>();
    public ArrayList<SBDevice> selectedDevices= new ArrayList<SBDevice>();

    public ToolTipLayout tipContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_circle);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Share with");
        // Must exist before processIntentData runs, since that method passes files straight to it.
        sharebox= new ShareBox(this);

        processIntentData(getIntent());
        materialMenu = new MaterialMenuIcon(this, Color.WHITE, MaterialMenuDrawable.Stroke.THIN);
        materialMenu.setState(MaterialMenuDrawable.IconState.ARROW);

        tabs = (PagerSlidingTabStrip) findViewById(R.id.circle_sharetabs);
        tabs.setShouldExpand(true);


        viewPager = (ViewPager) findViewById(R.id.circle_pager);
        // Keeps both tab pages alive while the other one is shown.
        viewPager.setOffscreenPageLimit(2);


       mAdapter = new TabsPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(mAdapter);

        // Converts 5 dp to pixels for the current screen density.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
                getResources().getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);

        tabs.setViewPager(viewPager);
        tabs.setBackgroundColor(Color.parseColor("#ff32a948"));
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Changing tab drops every selection on both tabs, then updateCount puts the title
                // back to "Share with".
                selectedContacts.clear();
                selectedDevices.clear();
                selectedShareCircles.clear();

                updateCount();

                if(internetShareFragment != null){
                	internetShareFragment.refreshSelected();
                }
                if(networkShareFragment!=null){
                	networkShareFragment.refreshSelected();
                }


            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });
        changeColor(currentColor);

        tipContainer = (ToolTipLayout) findViewById(R.id.circle_tooltip_containerr);

    }


    /**
     * Sets the tab indicator color and, from Honeycomb on, builds a layered action bar background.
     * The first call sets it directly; later calls cross-fade over 200 ms from the previous
     * background. Below Jelly Bean MR1 the drawable is given drawableCallback instead, which sets
     * the background when the drawable invalidates.
     */
    private void changeColor(int newColor) {
        tabs.setIndicatorColor(newColor);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

                Drawable colorDrawable = new ColorDrawable(newColor);
                Drawable bottomDrawable = getResources().getDrawable(R.drawable.actionbar_bottom);
                LayerDrawable ld = new LayerDrawable(new Drawable[] { colorDrawable, bottomDrawable });

                if (oldBackground == null) {

                    if (Build.VERSION.SDK_INT  < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        ld.setCallback(drawableCallback);
                    } else {
                        getActionBar().setBackgroundDrawable(ld);
                    }

                } else {

                    TransitionDrawable td = new TransitionDrawable(new Drawable[] { oldBackground, ld });
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {

                        td.setCallback(drawableCallback);

                    } else {
                        getActionBar().setBackgroundDrawable(td);
                    }

                    td.startTransition(200);

                }

                // Kept so the next call can fade from this background.
                oldBackground = ld;

        }

        currentColor = newColor;
    }

    /**
     * Re-sets the action bar background on each invalidation, and runs the drawable's scheduled
     * frames through handler.
     */
    private final Drawable.Callback drawableCallback = new Drawable.Callback() {
        @Override
        public void invalidateDrawable(Drawable who)  {
            if(getActionBar()!=null)
            getActionBar().setBackgroundDrawable(who);

        }

        @Override
        public void scheduleDrawable(Drawable who, Runnable what, long when) {
            handler.postAtTime(what, when);
        }

        @Override
        public void unscheduleDrawable(Drawable who, Runnable what) {
            handler.removeCallbacks(what);
        }
    };
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        boolean itemSelected;
        switch (item.getItemId()) {

            case android.R.id.home:
                // Up navigation behaves like back followed by finish, and the method reports
                // false.
                onBackPressed();
                finish();
                itemSelected = false;
               break;
            default:
                itemSelected =  super.onOptionsItemSelected(item);
        }
        return itemSelected;

    }
    /**
     * Reads the "circle" extra, then the AlreadySharedFiles list; when that list is present it
     * returns early, so SEND or SEND_MULTIPLE streams in the same intent are ignored. The extras
     * are read from getIntent(), which is the intent onCreate passes in.
     */
    private void processIntentData(Intent intent)
    {
        if (intent!=null){
		// -1 is the default when the extra is absent and means no preselected circle.
		int circleclientid=	getIntent().getIntExtra("circle",-1);
        Console.log(this, "circleclientid " + circleclientid);
        if(circleclientid!=-1){
            preSelectedContact = CircleUtils.getCircleWithClientId(circleclientid);
        }

        List<File> requestedFiles = (List<File>) getIntent().getSerializableExtra("AlreadySharedFiles");
        if(requestedFiles!=null){
            alreadySharedFiles = new ArrayList<File>();
            for (File requested : requestedFiles) {
                // Null entries and files under the app's data directory are dropped; the filtered
                // list is passed on even when it ends up empty.
                if (requested != null && !isPrivateAppFile(requested)) {
                    alreadySharedFiles.add(requested);
                }
            }
            sharebox.onFileSelectResults(alreadySharedFiles);
            return;
          }}


        String action = intent.getAction();
        if (action!=null && action.equals(Intent.ACTION_SEND)) {
            if (intent.hasExtra(Intent.EXTRA_STREAM)) {

                Uri receivedUri = (Uri) intent
                        .getParcelableExtra(Intent.EXTRA_STREAM);

                // For a single stream, an unresolved path or a private file shows the error toast
                // and nothing is passed to ShareBox.
                if (receivedUri != null) {
                    String path = CommonUtil.getRealPathFromURI(this,receivedUri);
                    if (path != null && !isPrivateAppFile(new File(path))) {
                        File f = new File(path);
                        final List<File> files = new ArrayList<>();
                        files.add(f);
                        sharebox.onFileSelectResults(files);

                    }

                    else {
                        Toast.makeText(getApplicationContext(), "Shareboard encountered problem sharing this file",
                                Toast.LENGTH_LONG).show();
                    }
                }

            }
        }

        // For multiple streams, URIs that resolve to no path or to a private file are skipped
        // silently, and ShareBox is called only if at least one file remains.
        if (action!=null && action.equals(Intent.ACTION_SEND_MULTIPLE) && intent.hasExtra(Intent.EXTRA_STREAM)) {

            List<File> files= new ArrayList<>();
            ArrayList<Parcelable> list =   getIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if(list!=null){
            for (Parcelable parcel : list) {
                Uri receivedUri = (Uri) parcel;
                if (receivedUri != null) {
                    String path = CommonUtil.getRealPathFromURI(this,receivedUri);
                    if (path != null) {
                        File f = new File(path);
                        if (!isPrivateAppFile(f)) {
                            files.add(f);
                        }
                    }

                }
            }
            }
            if(!files.isEmpty()){
                sharebox.onFileSelectResults(files);
               }
            }
        }

@Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        materialMenu.syncState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        materialMenu.onSaveInstanceState(outState);
    }

    @Override
     protected void onResume() {
        super.onResume();
    }
    /**
     * Tab 0 counts devices plus circles and tab 1 counts contacts plus circles; two devices and
     * the lan circle on tab 0 give "3 Selected", and a total of zero restores "Share with".
     */
    public void updateCount(){
        ActionBar actionBar = getActionBar();

        int curtab=viewPager.getCurrentItem();

        //viewpager : 0-Network 1-Internet
        if(curtab==0){
            if(selectedDevices.size()+ selectedShareCircles.size()==0){
                actionBar.setTitle("Share with");
                return;
            }
            else{
                actionBar.setTitle((selectedDevices.size() +selectedShareCircles.size())+ " Selected");
            }
        }else if(curtab==1){
            if(selectedContacts.size()+selectedShareCircles.size()==0){
                actionBar.setTitle("Share with");
                return;
            }
            else{
                actionBar.setTitle((selectedContacts.size()+selectedShareCircles.size()) + " Selected");
            }
        }
    }

    public class TabsPagerAdapter extends FragmentPagerAdapter {

		/**
		 * Page order is 0 for network and 1 for internet, matching the tab checks in updateCount.
		 */
		private final int[] ICONS = {R.drawable.users_new, R.drawable.wifiuser_new };
        private final String[] TITLES = new String[] {"network","internet"};

    	/**
    	 * Both fragments are built once here, and getItem returns these same instances.
    	 * instantiateItem keeps the activity's fields on the fragments on screen, including restored ones.
    	 */
    	public TabsPagerAdapter(FragmentManager fm) {
			super(fm);
             networkShareFragment = new NetworkSharingFragment();
             internetShareFragment = new InternetSharingFragment();
        }

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			// Any position other than 0 is taken to be the internet fragment.
			if (position == 0) {
				networkShareFragment = (NetworkSharingFragment) fragment;
			} else {
				internetShareFragment = (InternetSharingFragment) fragment;
			}
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES[position];
        }

		@Override
		public Fragment getItem(int index) {
			Fragment fragment = null;
               switch (index) {
                case 0:

                    fragment=networkShareFragment;
                    break;
                case 1:

                    fragment=internetShareFragment;
                    break;
                }

		return fragment;

		}

        @Override
        public int getCount() {
            return TITLES.length;
        }
    }
   /**
    * With no circle and no device selected, a toast is shown and the activity stays open.
    * Otherwise, choosing the lan circle clears selectedDevices so only circles are passed. Devices
    * and circles are given to ShareBox before share is called, then RESULT_OK is returned with an
    * empty intent.
    */
   public void finishActivity(ArrayList<ShareCircle> result){
	   ArrayList<ShareCircle> contacts = result;
       if(contacts.size()==0 && selectedDevices.size()==0){
    	   Toast.makeText(this, "Please select contact to share!",Toast.LENGTH_SHORT).show();
       }else{

           if(isWiFiCircleSelected()){
               selectedDevices.clear();
           }

                   sharebox.onDeviceSelectResults(selectedDevices);
                   sharebox.onCircleSelectResults(contacts);
                   sharebox.share();

           Intent extra = new Intent();
           setResult(RESULT_OK,extra);
           finish();
       }
   }
    /**
     * Compares canonical paths so symlinks and ".." cannot hide a file's real location; with data
     * dir "/data/data/app", "/data/data/app/files/a" is private but "/data/data/apple" is not,
     * because of the separator check. A path that cannot be resolved counts as private, so the
     * file is dropped.
     */
    private boolean isPrivateAppFile(File file) {
        try {
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * Matches the circle name "lan" ignoring case, the same circle NetworkSharingFragment offers.
     */
    public boolean isWiFiCircleSelected(){
        for (ShareCircle sc  : selectedShareCircles){
            if(sc.getCircleName().equalsIgnoreCase("lan")){
                return true;
            }
        }
        return  false;
    }

}
