/*
 * Shows a photo picker and hands the chosen photos on to a circle-selection screen. onCreate puts
 * an ImageFragment in the content area, and the fragment reports its selection count back through
 * onImageSelected, which keeps the action bar subtitle current. The share menu item reads the
 * fragment's selected paths, wraps them as File objects and starts either
 * HotspotCircleSelectActivity or ShareCircleActivity with request code 777, depending on the
 * "origin" extra. When that screen returns RESULT_OK for 777, this activity returns RESULT_OK to
 * its own caller and finishes.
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
import com.norvatec.fileshare.utils.PreferenceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GalleryShareActivity extends FragmentActivity implements
		ImageFragment.OnImageSelectedListener, VideoFragment.OnVideoSelectedListener {
	public final static String EXTRA_FILE_PATH = "file_path";
	private MaterialMenuIcon materialMenu;
	private ImageFragment imageFragment;
	/**
	 * Taken from the shared PreferenceUtil instance when the activity object is built, before
	 * onCreate runs.
	 */
	private PreferenceUtil preferenceUtil=PreferenceUtil.getInstance();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The outer if has no braces, so the inner if is its whole body. The camera count and
		// timestamp are written only when the launching intent has iscamerafilepath set to true.
		if(getIntent()!=null)
		if(getIntent().getBooleanExtra("iscamerafilepath", false)){
			preferenceUtil.setCamImageCount(1L);
			preferenceUtil.setSystemTimestamp(System.currentTimeMillis());
		}
		imageFragment = new ImageFragment();
		// The saved state bundle becomes the fragment's arguments, so on a first launch, where
		// savedInstanceState is null, the fragment gets null arguments.
		imageFragment.setArguments(savedInstanceState);
		// Replaces whatever is in the activity's root content view, so the fragment fills the
		// screen without a layout file.
		initFragment(imageFragment);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		ActionBar actionBar = getActionBar();
		actionBar.setTitle("Share Photos");
		actionBar.setSubtitle("0 photos selected");
		// The icon starts as an arrow, which matches the home-as-up button enabled above.
		materialMenu = new MaterialMenuIcon(this, Color.WHITE, MaterialMenuDrawable.Stroke.THIN);
		materialMenu.setState(MaterialMenuDrawable.IconState.ARROW);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// Runs after onCreate so the icon can take back any state that onSaveInstanceState stored
		// in the bundle.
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
	}

	@Override
	public void onImageSelected(int size) {
		ActionBar actionBar = getActionBar();
		// The leading plus only makes size the first operand of the string concatenation; for
		// example, a size of 3 gives "3 photos selected".
		actionBar.setSubtitle(+size + " photos selected");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			// Returns false after going back, so the home press is not reported as consumed.
			return false;
		case R.id.shareselected:
			openContactSelectActivity();
			// Starts the picker first, then still lets the superclass handle the item.
			return super.onOptionsItemSelected(item);
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 777 is the request code used in openContactSelectActivity. A cancelled or other result
		// leaves this activity open so the user can change the selection.
		if (resultCode == RESULT_OK && requestCode == 777) {
			Console.log(this, "Shareflow", "onActivityResult Got Called");
			Intent i = new Intent();
			// The result intent carries no data; the caller learns only that the share went
			// through.
			setResult(RESULT_OK, i);
			finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.addsharemenu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	private void openContactSelectActivity() {
		List<String> arl = imageFragment.getSelectedImageList();
		ArrayList<File> fileSharedList = new ArrayList<File>();

		// Each selected path becomes a File as given; the loop does not check whether the file
		// exists.
		for (String p : arl)
			fileSharedList.add(new File(p));
		// An empty selection shows a toast and starts nothing.
		if (fileSharedList.size() == 0) {
			Toast.makeText(this, "Please select photo!", Toast.LENGTH_SHORT)
					.show();
		} else {
			// The circle id is forwarded as received and is -1 when the extra is missing.
			int circleclientid=getIntent().getIntExtra("circle", -1);
			String type=getIntent().getStringExtra("origin");
			// Only the exact value "hotspot" goes to the hotspot screen; null or any other origin
			// goes to ShareCircleActivity. Both branches send the same two extras and use request
			// code 777.
			if(type!=null && type.equals("hotspot")){
				Intent selectImageIntent = new Intent(GalleryShareActivity.this,
					HotspotCircleSelectActivity.class);
				selectImageIntent.putExtra("AlreadySharedFiles",
						fileSharedList);
				selectImageIntent.putExtra("circle", circleclientid);
				startActivityForResult(selectImageIntent, 777);
			}else{
				Intent selectImageIntent = new Intent(GalleryShareActivity.this,
						ShareCircleActivity.class);
				selectImageIntent.putExtra("AlreadySharedFiles",
						fileSharedList);
				selectImageIntent.putExtra("circle", circleclientid);
				startActivityForResult(selectImageIntent, 777);
			}
			
		}

	}
}
