/*
 * Floating menu overlay whose five buttons each open a picker screen for photos, videos, audio,
 * apps or files. Every picker gets the already-shared paths and, when set, the target circle's
 * client id and an origin tag. Each picker is started for a result with
 * ShareBox.REMOVE_SELECTED_FILES, so the host activity receives it in onActivityResult.
 * attachClickListener must be called with the host activity before any button is used. While the
 * menu is open, the container turns translucent white, and a tap on it collapses the menu.
 */
package com.norvatec.fileshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.sb.platform.core.ShareCircle;
import com.norvatec.fileshare.filepicker.ApkFilesActivity;
import com.norvatec.fileshare.filepicker.AudioGroupActivity;
import com.norvatec.fileshare.filepicker.FilePickerActivity;
import com.norvatec.fileshare.filepicker.GalleryPickerActivity;
import com.norvatec.fileshare.filepicker.VideoGroupActivity;

import java.util.ArrayList;

public class ShareFloatingActionLayout extends FrameLayout implements View.OnClickListener{

	private FloatingActionsMenu fam;
	private Activity parentActivity;
	private FrameLayout fl;
	private ArrayList<String> filePaths;
	/**
	 * When set, its client id is sent to every picker as the "circle" extra.
	 */
	private ShareCircle sc;
	/**
	 * Sent as the "origin" extra only when non-null; setHotSpot is its setter.
	 */
	private String origin;

	public void setSharecircle(ShareCircle sc)
	{
		this.sc = sc;
	}
	
	
	public void setHotSpot(String origin)
	{
		this.origin = origin;
	}
	
	public ShareFloatingActionLayout(Context context) {
		super(context);
		setupView(context);
	}

	public FloatingActionsMenu getFloatingActionMenu()
	{
		return this.fam;
	}
	
	public ShareFloatingActionLayout(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    setupView(context);
	  }


	/**
	 * Both constructors inflate the same layout into this view, so fl and fam are ready before any
	 * listener is attached.
	 */
	private void setupView(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.sharebuttonlayout,this);
		fl = (FrameLayout) findViewById(R.id.floatingcontainer);
		fam = (FloatingActionsMenu) fl.findViewById(R.id.multiple_actions);
	}
	

	/**
	 * Stores the activity that starts the pickers and receives their results, then wires up the
	 * buttons.
	 */
	public void attachClickListener(Activity context){
		parentActivity =context;
		hookUpClickListener();
	}

	private void hookUpClickListener() {
		findViewById(R.id.action_photo).setOnClickListener(this);
		findViewById(R.id.action_video).setOnClickListener(this);
		findViewById(R.id.action_audio).setOnClickListener(this);
		findViewById(R.id.action_app).setOnClickListener(this);
		findViewById(R.id.action_folder).setOnClickListener(this);
		// The backdrop colour follows the menu state, so the screen behind is dimmed only while
		// the actions are shown.
		fam.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
			
			@Override
			public void onMenuExpanded() {
				ShareFloatingActionLayout.this.fl.setBackgroundColor(Color.parseColor("#c0ffffff"));
			}
			
			@Override
			public void onMenuCollapsed() {
				ShareFloatingActionLayout.this.fl.setBackgroundColor(Color.TRANSPARENT);				
			}
		});
		fl.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean consumed = false;
				if (fam.isExpanded()) {
					fam.collapse();
					consumed = true;
				}
				
				return consumed;
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		// Only logs a stack trace when attachClickListener was not called; the switch below still
		// runs.
		if(parentActivity == null){
			try {
				throw new Exception("MContext is null, please call attachClickListener");
			} catch (Exception e) {
				
				e.printStackTrace();
			}
		}
		// Created on first click, so the "AlreadySharedFiles" extra is an empty list rather than
		// null.
		if(filePaths == null)
			filePaths = new ArrayList<String>();
		
		switch(v.getId()){
		case R.id.action_photo:
			Intent intent = new Intent(parentActivity, GalleryPickerActivity.class);
			intent.putExtra("AlreadySharedFiles", filePaths);
			if(sc != null){
				intent.putExtra("circle",sc.getClientId());
			}
			if(origin != null)
				intent.putExtra("origin", origin);
			parentActivity.startActivityForResult(intent,ShareBox.REMOVE_SELECTED_FILES);
			break;
		case R.id.action_video:
			Intent intent1 = new Intent(parentActivity, VideoGroupActivity.class);
			intent1.putExtra("AlreadySharedFiles", filePaths);
			if(sc != null){
				intent1.putExtra("circle",sc.getClientId());
			}
			if(origin != null)
				intent1.putExtra("origin", origin);
			parentActivity.startActivityForResult(intent1,ShareBox.REMOVE_SELECTED_FILES);
			break;
		
		case R.id.action_audio:
			Intent intent2 = new Intent(parentActivity, AudioGroupActivity.class);
			intent2.putExtra("AlreadySharedFiles", filePaths);
			if(sc != null){
				intent2.putExtra("circle",sc.getClientId());
			}
			if(origin != null)
				intent2.putExtra("origin", origin);
			parentActivity.startActivityForResult(intent2,ShareBox.REMOVE_SELECTED_FILES);
			break;
		
		case R.id.action_app:
			Intent intent3 = new Intent(parentActivity, ApkFilesActivity.class);
			intent3.putExtra("AlreadySharedFiles", filePaths);
			if(sc != null){
				intent3.putExtra("circle",sc.getClientId());
			}
			if(origin != null)
				intent3.putExtra("origin", origin);
			parentActivity.startActivityForResult(intent3,ShareBox.REMOVE_SELECTED_FILES);
			break;
		
		case R.id.action_folder:
			Intent intent4 = new Intent(parentActivity, FilePickerActivity.class);			
			intent4.putExtra("AlreadySharedFiles", filePaths);
			// Only the file picker is asked to allow choosing several entries at once.
			intent4.putExtra("select_multiple", true);
			if(sc != null){
				intent4.putExtra("circle",sc.getClientId());
			}
			if(origin != null)
				intent4.putExtra("origin", origin);
			parentActivity.startActivityForResult(intent4,ShareBox.REMOVE_SELECTED_FILES);
			break;			
		}
			
	}
	
}
