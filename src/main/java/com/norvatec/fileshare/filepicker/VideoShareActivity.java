/*
 * Shows a video picker and sends the chosen videos to a circle-selection screen. onCreate puts a
 * VideoFragment in the content area, and the fragment reports its selection count through
 * onVideoSelected, which updates the action bar subtitle. The share menu item turns the selected
 * paths into File objects and starts HotspotCircleSelectActivity or ShareCircleActivity with
 * request code 777, chosen by the "origin" extra. A RESULT_OK reply for 777 is passed up to this
 * activity's caller, and the activity then finishes.
 */
package com.norvatec.fileshare.filepicker;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.balysv.materialmenu.MaterialMenuIcon;
import com.learnncode.mediachooser.fragment.ImageFragment;
import com.learnncode.mediachooser.fragment.VideoFragment;
import com.sb.platform.core.util.Console;
import com.norvatec.fileshare.R;
import com.norvatec.fileshare.hotspot.HotspotCircleSelectActivity;
import com.norvatec.fileshare.share.ShareCircleActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoShareActivity extends FragmentActivity implements
		ImageFragment.OnImageSelectedListener,VideoFragment.OnVideoSelectedListener {
	public final static String EXTRA_FILE_PATH = "file_path";
	private VideoFragment videoFragment;
	private MaterialMenuIcon materialMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		videoFragment = new VideoFragment();
		// On a first launch savedInstanceState is null, so the fragment is given null arguments.
		videoFragment.setArguments(savedInstanceState);
		// The fragment replaces the root content view, so no layout file is inflated.
		initFragment(videoFragment);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		ActionBar actionBar = getActionBar();
		actionBar.setTitle("Share Videos");
		actionBar.setSubtitle("0 videos selected");
		materialMenu = new MaterialMenuIcon(this, Color.WHITE, MaterialMenuDrawable.Stroke.THIN);
		// The arrow state matches the home-as-up button enabled above.
		materialMenu.setState(MaterialMenuDrawable.IconState.ARROW);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// Called after onCreate so the icon takes back the state written in onSaveInstanceState.
		materialMenu.syncState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		materialMenu.onSaveInstanceState(outState);
	}

	protected void initFragment(Fragment mediaFileFragment) {
		FragmentManager mFragmentManager = getSupportFragmentManager();
		FragmentTransaction mFragmentTransaction = mFragmentManager
				.beginTransaction();
		mFragmentTransaction
				.replace(android.R.id.content, mediaFileFragment);
		mFragmentTransaction.commit();
	}

	@Override
	public void onVideoSelected(int size) {
		ActionBar actionBar = getActionBar();
		// For example, a size of 2 gives the subtitle "2 videos selected".
		actionBar.setSubtitle(+size + " videos selected");
		
	}

	@Override
	public void onImageSelected(int size) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			// Goes back and returns false, so the home press is not reported as consumed.
			return false;
		case R.id.shareselected:
			openContactSelectActivity();
			// Opens the picker, then still passes the item on to the superclass.
			return super.onOptionsItemSelected(item);
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void openContactSelectActivity() {
		List<String> arl = videoFragment.getSelectedVideoList();
		ArrayList<File> fileSharedList = new ArrayList<File>();
		// Paths are wrapped as given, with no check that the files exist.
		for (String p : arl)
			fileSharedList.add(new File(p));
		// With nothing selected the user sees a toast and no screen is started.
		if (fileSharedList.size() == 0) {
			Toast.makeText(this, "Please select video!", Toast.LENGTH_SHORT)
					.show();
		} else {
			// Forwarded unchanged, and -1 when the launching intent has no circle extra.
			int circleclientid=getIntent().getIntExtra("circle", -1);
			String type=getIntent().getStringExtra("origin");
			// Only an origin of exactly "hotspot" picks the hotspot screen; a missing or different
			// origin uses ShareCircleActivity.
			if(type!=null && type.equals("hotspot")){
				Intent selectImageIntent = new Intent(VideoShareActivity.this,HotspotCircleSelectActivity.class);
				selectImageIntent.putExtra("AlreadySharedFiles",
						fileSharedList);
				selectImageIntent.putExtra("circle", circleclientid);
				startActivityForResult(selectImageIntent, 777);
			}else{
				Intent selectImageIntent = new Intent(VideoShareActivity.this,ShareCircleActivity.class);
				selectImageIntent.putExtra("AlreadySharedFiles",
						fileSharedList);
				selectImageIntent.putExtra("circle", circleclientid);
				startActivityForResult(selectImageIntent, 777);
			}
			
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reacts only to a successful 777 result from the picker started above; cancelling there
		// keeps this screen and its selection.
		if (resultCode == RESULT_OK && requestCode == 777) {
			Console.log(this, "Shareflow", "onActivityResult Got Called");
			Intent i = new Intent();
			// Sends an empty RESULT_OK up the chain, so a host that started this screen with 777
			// can finish in turn.
			setResult(RESULT_OK, i);
			finish();
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.addsharemenu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
}
