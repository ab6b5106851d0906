/*
 * Shows one share circle, passed in the launching intent as "circle": its title, a subtitle of
 * peer names, and counts and thumbnails of the files shared into it, grouped as photos, videos,
 * music and other. Each onResume starts FetchFileTask, which reads the circle's files from
 * FileDataSource on a worker thread. processFileList then sorts the paths into the four sets, and
 * updateFileSelectUI redraws the counts. Tapping a category opens a picker of already shared
 * files, and any paths it returns for removal are deleted from the database. Files that come back
 * under REQUEST_PICK_FILE are stored by SaveNewShareTask, which then calls onResume to reload.
 */
package com.norvatec.fileshare;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.balysv.materialmenu.MaterialMenuIcon;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.learnncode.mediachooser.async.ImageLoadAsync;
import com.octo.android.robodemo.LabeledPoint;
import com.octo.android.robodemo.RoboDemo;
import com.sb.platform.common.FileDetailHolder;
import com.sb.platform.core.SBContactInfo;
import com.sb.platform.core.ShareCircle;
import com.sb.platform.core.util.Console;
import com.norvatec.fileshare.db.FileDataSource;
import com.norvatec.fileshare.db.MyShareCircleData;
import com.norvatec.fileshare.db.OnlineUsersData;
import com.norvatec.fileshare.filepicker.alreadyshared.AlreadySharedFolders;
import com.norvatec.fileshare.filepicker.alreadyshared.AlreadySharedGallery;
import com.norvatec.fileshare.filepicker.alreadyshared.AlreadySharedMusic;
import com.norvatec.fileshare.filepicker.alreadyshared.AlreadySharedVideo;
import com.norvatec.fileshare.googleAnalytics.ActivityTracker;
import com.norvatec.fileshare.service.CreateThumbnailService;
import com.norvatec.fileshare.tutorial.TutorialActivity;
import com.norvatec.fileshare.utils.PlatformUtil;
import com.norvatec.fileshare.utils.PreferenceUtil;
import com.norvatec.fileshare.utils.VideoLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class DisplayCircleActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Circle being shown. It is read from the intent in onCreate and replaced by the updated
	 * circle that the settings screen returns.
	 */
	private ShareCircle sc;
	private MaterialMenuIcon materialMenu;
	private static final String DEMO_ACTIVITY_ID = "demo-circle-activity";
	private final PreferenceUtil preferenceUtil = PreferenceUtil.getInstance();
	public ImageView sharedPhotoView;
	public ImageView sharedVideoView;
	public ImageView sharedMusicView;
	public ImageView sharedFolderView;
	public TextView sharedPhotoTextView;
	public TextView sharedVideoTextView;
	public TextView sharedMusicTextView;
	public TextView sharedFolderTextView;
	/**
	 * Request code whose result carries a "file_path" list of picked files, which SaveNewShareTask
	 * saves to this circle.
	 */
	public final int REQUEST_PICK_FILE = 777;
	/**
	 * Replaced with a new empty list on every onResume.
	 */
	private volatile ArrayList<String> toRemove = new ArrayList<String>();
	/**
	 * Each set keeps insertion order, so updateFileSelectUI can take the last element as the last
	 * path read from the database; a duplicate path is counted once.
	 */
	private final Set<String> audioList = new LinkedHashSet<String>();
	private final Set<String> videoList = new LinkedHashSet<String>();
	private final Set<String> galleryList = new LinkedHashSet<String>();
	private final Set<String> folderList = new LinkedHashSet<String>();
	/**
	 * Request code shared by all four already-shared pickers; their results carry the paths the
	 * user chose to remove.
	 */
	private static final int REMOVE_SELECTED_FILES = 110;
	private static final String MYSHARETAG = "MYSHARE";
	private FloatingActionsMenu sharemenu;
	private ActivityTracker tracker;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Console.log("On creating activity");

		setContentView(R.layout.myshare2);
		if (getIntent() != null) {
			sc = (ShareCircle) getIntent().getSerializableExtra("circle");
		}

		ActionBar actionBar = getActionBar();
		actionBar.setTitle(sc.getCirclesModifiedName(sc.getCircleName()));

		materialMenu = new MaterialMenuIcon(this, Color.WHITE, MaterialMenuDrawable.Stroke.THIN);
		materialMenu.setState(MaterialMenuDrawable.IconState.ARROW);
		Console.log("The circle name is" + sc.getCircleName());
		Console.log("The circle client id is" + sc.getClientId());
		sharedPhotoView = (ImageView) findViewById(R.id.allsharedphotos);
		sharedPhotoView.setOnClickListener(this);

		sharedVideoView = (ImageView) findViewById(R.id.allsharedvideos);
		sharedVideoView.setOnClickListener(this);
		sharedMusicView = (ImageView) findViewById(R.id.allsharedmusic);
		sharedMusicView.setOnClickListener(this);
		sharedFolderView = (ImageView) findViewById(R.id.allsharedfolders);
		sharedFolderView.setOnClickListener(this);

		sharedPhotoTextView = (TextView) findViewById(R.id.photostext);
		sharedVideoTextView = (TextView) findViewById(R.id.videostext);
		sharedMusicTextView = (TextView) findViewById(R.id.musictext);
		sharedFolderTextView = (TextView) findViewById(R.id.foldertext);

		int i=0;
		OnlineUsersData oud = new OnlineUsersData(this);
		String peerNames = new String();
		// Public and Wi-Fi circles get a fixed subtitle, and every other circle lists its peers.
		if((sc.getCirclesModifiedName(sc.getCircleName()).equals("Public"))||(sc.getCirclesModifiedName(sc.getCircleName()).equals("Wi-Fi"))){
			if((sc.getCirclesModifiedName(sc.getCircleName()).equals("Public"))){
				actionBar.setSubtitle("Shared with all Public contacts");
			}
			else if((sc.getCirclesModifiedName(sc.getCircleName()).equals("Wi-Fi"))){
				actionBar.setSubtitle("Shared with all Wi-Fi contacts");
			}
		}
		else{
			// list up to the first four peer names
			for(String peerId: sc.getCirclePeers()){
				SBContactInfo contact = oud.getContact(peerId);
				peerNames += contact.getName();
				// Stops after the fourth name (when i reaches 3) or at the last peer. For peers A
				// to E the subtitle becomes "A, B, C, D..", and for the single peer A it is "A..".
				if((i>2)||(i==sc.getCirclePeers().size()-1)){
					break;
				}
				peerNames += ", ";
				i++;
			}
			actionBar.setSubtitle(peerNames+"..");
		}

		// The floating share menu gets this activity as its click listener and the circle. Its
		// menu is kept so that back presses and results can collapse it first.
		ShareFloatingActionLayout actionlayout = (ShareFloatingActionLayout) findViewById(R.id.sharemenu);

		Console.log(new String[] { "FAB", "" + actionlayout });
		actionlayout.attachClickListener(this);
		sharemenu = (FloatingActionsMenu) actionlayout.getFloatingActionMenu();
		actionlayout.setSharecircle(sc);
		tracker=new ActivityTracker(this);
	}


	/**
	 * Start the Google Analytics Tracker
	 */
	@Override
	public void onStart() {
		super.onStart();
		tracker.startTracking();
	}

	/**
	 * Stops the Google Analytics Tracker
	 */
	@Override
	public void onStop() {
		super.onStop();

		tracker.stopTracking();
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

		// Saves the launching extras, including "circle", alongside the menu icon state.
		outState.putAll(getIntent().getExtras());
	}

	/**
	 * Created lazily by onClick and reassigned by each FetchFileTask. SaveNewShareTask writes
	 * through whichever instance is current.
	 */
	private FileDataSource fileDataSource;

	@Override
	public void onClick(View v) {
		// Every click reloads the circle's files from the database and passes them to
		// processFileList before opening the matching picker.
		if (fileDataSource == null)
			fileDataSource = new FileDataSource(this);
		List<FileDetailHolder> list = fileDataSource.getAllFilesOfCircle(sc
				.getClientId());
		ArrayList<String> filePaths = new ArrayList<String>();

		for (FileDetailHolder fdh : list) {
			filePaths.add(fdh.getPath());
		}
		processFileList(list.toArray(new FileDetailHolder[list.size()]));

		// Each picker receives a copy of its category's set as an ArrayList under its own extra
		// key, and its result comes back through REMOVE_SELECTED_FILES.
		switch (v.getId()) {
		case R.id.allsharedphotos:
			Intent intent5 = new Intent(this,
					AlreadySharedGallery.class);
			intent5.putExtra("AlreadySharedGallery", new ArrayList<String>(
					galleryList));
			startActivityForResult(intent5, DisplayCircleActivity.REMOVE_SELECTED_FILES);

			break;
		case R.id.allsharedvideos:
			Intent intent6 = new Intent(this,
					AlreadySharedVideo.class);
			intent6.putExtra("AlreadySharedVideos", new ArrayList<String>(
					videoList));
			startActivityForResult(intent6, DisplayCircleActivity.REMOVE_SELECTED_FILES);

			break;
		case R.id.allsharedmusic:
			Intent intent7 = new Intent(this,
					AlreadySharedMusic.class);
			intent7.putExtra("AlreadySharedMusic", new ArrayList<String>(
					audioList));
			startActivityForResult(intent7, DisplayCircleActivity.REMOVE_SELECTED_FILES);

			break;
		case R.id.allsharedfolders:
			Intent intent8 = new Intent(this,
					AlreadySharedFolders.class);
			intent8.putExtra("AlreadySharedFolders", new ArrayList<String>(
					folderList));
			startActivityForResult(intent8, DisplayCircleActivity.REMOVE_SELECTED_FILES);

			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Console.log("on Resume");
		Console.log(new String[] { MYSHARETAG, "On Resume method" });
		// Reloads on a pool thread each time the activity comes to the front. That includes after
		// a picker or settings result and after SaveNewShareTask finishes.
		new FetchFileTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				null);
		toRemove = new ArrayList<String>();
	}
	public void updateShareDetails() {
		
		// A shared file in any category switches the label from "You shared 0 files" to "You
		// shared".
		int totalfilesshared = audioList.size() + videoList.size()
				+ galleryList.size() + folderList.size();
		if (totalfilesshared <= 0) {
			((TextView) findViewById(R.id.sharedtext))
					.setText("You shared 0 files");
		} else {
			((TextView) findViewById(R.id.sharedtext))
					.setText("You shared");
		}
	}  

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Console.log("here in the result");
		// Only successful results are handled, so a cancelled picker or settings screen changes
		// nothing.
		if (resultCode == Activity.RESULT_OK) {
			Console.log("here in the result 2");
			if(sharemenu.isExpanded()) {
				sharemenu.collapse();
			}
			switch (requestCode) {
			// 10 is the request code used to open CircleSettingActivity from the options menu. The
			// returned "MESSAGE" extra replaces the circle, and the title and subtitle are rebuilt
			// with the same four-name rule as in onCreate, but without the Public and Wi-Fi cases.
			// A result with no data finishes the activity.
			case 10:
				Console.log("data in case 3" + data);
				if (data != null) {
					ShareCircle updatedsc = (ShareCircle) data.getExtras()
							.getSerializable("MESSAGE");
					sc = updatedsc;
					Console.log("Display Circle " + sc);
					ActionBar actionBar = getActionBar();
					actionBar.setTitle(sc.getCirclesModifiedName(sc
							.getCircleName()));
					int i=0;
					OnlineUsersData oud = new OnlineUsersData(this);
					String peerNames = new String();
					for(String peerId: sc.getCirclePeers()){
						SBContactInfo contact = oud.getContact(peerId);
						peerNames += contact.getName();
						if((i>2)||(i==sc.getCirclePeers().size()-1)){
							break;
						}
						peerNames += ", ";
						i++;
					}
					actionBar.setSubtitle(peerNames+"..");
					Console.log("onActivityResult case 3");
				} else {
					finish();
				}

				break;
			case REQUEST_PICK_FILE:
				if (data.hasExtra("file_path")) {
					new SaveNewShareTask().execute(data);

				}
				break;
			case REMOVE_SELECTED_FILES:
				// Removes each returned path from this circle in the database, then calls
				// PlatformUtil.saveCircles. The shown lists refresh when onResume runs after this
				// result.
				if (data.hasExtra("file_path")) {
					ArrayList<String> selectedItemForRemove = (ArrayList<String>) data
							.getSerializableExtra("file_path");
					Console.log("Selected item for remove"
							+ selectedItemForRemove);
					FileDataSource fileDataSource = new FileDataSource(this);
					for (String s : selectedItemForRemove) {
						fileDataSource.removeFile(s, sc.getClientId());
					}
					PlatformUtil.saveCircles();
				}
				break;

			}
		}
	}

	/**
	 * Stores a batch of picked files for the circle. One version row is inserted first, every file
	 * is added under that row id, and all paths are handed to CreateThumbnailService. When the
	 * task finishes it calls onResume to reload the lists.
	 */
	private class SaveNewShareTask extends AsyncTask<Intent, Void, Void> {

		private MyShareCircleData mscd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mscd == null) {
				mscd = new MyShareCircleData(DisplayCircleActivity.this);
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			onResume();
		}

		@Override
		protected Void doInBackground(Intent... params) {

			PackageManager pm = getPackageManager();
			@SuppressWarnings("unchecked")
			List<File> files = (List<File>) params[0]
					.getSerializableExtra("file_path");
			Console.log("files are" + files);
			String[] filePaths = new String[files.size()];
			for (int i = 0; i < files.size(); i++) {
				filePaths[i] = files.get(i).getAbsolutePath();
			}
			String type = "F";
			// This single row id groups every file of the batch.
			long rowid = mscd.insertVersionDetails(sc.getClientId(), null);
			Console.log(new String[] { "snapshot", rowid + "" });
			for (String filePath : filePaths) {

				File file = new File(filePath);

				type = "F";
				// Directories are stored with type "D" and everything else with "F".
				if (file.isDirectory()) {
					type = "D";
				}
				FileDetailHolder fileHolder = null;
				// for apk files use the application label as the file name
				if (filePath.endsWith(".apk")) {
					PackageInfo packageInfo = pm.getPackageArchiveInfo(
							filePath, 0);
					String appName = packageInfo != null ? packageInfo.applicationInfo.loadLabel(pm)
							.toString() : file.getName().substring(0, file.getName().length() - 4);
					Console.log("FILEPATH" + appName + "~~~" + filePath);
					String filename = appName + "." + "apk";
					Console.log("FILENAME " + filename);
					fileHolder = new FileDetailHolder(filename,
							file.getAbsolutePath(), type);

				} else {
					fileHolder = new FileDetailHolder(file.getName(),
							file.getAbsolutePath(), type);
				}

				// Writes through the activity's fileDataSource field, which onClick or
				// FetchFileTask assigns.
				fileDataSource.addFile(fileHolder, rowid);

			}
			Intent serviceIntent = new Intent(DisplayCircleActivity.this,
					CreateThumbnailService.class);
			serviceIntent.putExtra("filepaths", filePaths);
			startService(serviceIntent);

			return null;
		}
	}


	/**
	 * Called after each fetch. It writes the four counts, loads a size-150 thumbnail of the last
	 * photo and starts VideoLoader for the last video. An empty photo or video category gets a
	 * grey placeholder icon instead, and the music and folder icons are not changed.
	 */
	public void updateFileSelectUI() {
		Console.log(new String[] { MYSHARETAG, "Executing update file select UI" });
		updateShareDetails();

		TextView p = (TextView) findViewById(R.id.photostext);
		TextView v = (TextView) findViewById(R.id.videostext);
		TextView m = (TextView) findViewById(R.id.musictext);
		TextView f = (TextView) findViewById(R.id.foldertext);
		p.setText("photos(" + galleryList.size() + ")");
		v.setText("videos(" + videoList.size() + ")");
		m.setText("music(" + audioList.size() + ")");
		f.setText("folders(" + folderList.size() + ")");
		String lastFilePath;
		ImageView pi = (ImageView) findViewById(R.id.allsharedphotos);
		ImageView vi = (ImageView) findViewById(R.id.allsharedvideos);
		if (galleryList.size() > 0) {
			lastFilePath = (String) galleryList.toArray()[galleryList.size() - 1];
			new ImageLoadAsync(this, pi, 150).execute(lastFilePath);
		} else {
			pi.setImageResource(R.drawable.gallery_gray);
		}
		if (videoList.size() > 0) {
			lastFilePath = (String) videoList.toArray()[videoList.size() - 1];
			new VideoLoader(lastFilePath, vi).execute();
		} else {
			vi.setImageResource(R.drawable.film_gray);
		}

		p.invalidate();
		v.invalidate();
		m.invalidate();
		f.invalidate();
		pi.invalidate();
		vi.invalidate();

	}

	/**
	 * Reads the circle's files off the UI thread, then sorts them and redraws back on the UI
	 * thread.
	 */
	private class FetchFileTask extends
	AsyncTask<Void, Void, FileDetailHolder[]> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(FileDetailHolder[] result) {
			super.onPostExecute(result);
			Console.log(new String[] { "MYSHARE", "running post execute" });
			processFileList(result);
			updateFileSelectUI();
		}

		@Override
		protected FileDetailHolder[] doInBackground(Void... params) {
			Console.log(new String[] { MYSHARETAG, "fetching files list in background" });

			FileDetailHolder[] fileDetailHolderArray;
			fileDataSource = new FileDataSource(
					DisplayCircleActivity.this);
			List<FileDetailHolder> fileDetailList = fileDataSource
					.getAllFilesOfCircle(sc.getClientId());
			Console.log(new String[] { MYSHARETAG, "file list == " + fileDetailList });
			fileDetailHolderArray = fileDetailList
					.toArray(new FileDetailHolder[fileDetailList.size()]);
			return fileDetailHolderArray;
		}

	}

	/**
	 * Rebuilds the four sets from scratch on the UI thread. Each pattern must match the whole
	 * path, ignoring case, and the patterns are tried in the order audio, video, image. So ".raw"
	 * counts as audio even though the image pattern also lists it, and anything unmatched,
	 * including folders, lands in folderList. For example, "/a/Song.MP3" goes to audioList and
	 * "/a/clip.mp4" goes to videoList.
	 */
	private void processFileList(FileDetailHolder[] fileDetailList) {
		// sort the shared files into audio, video, image and other lists by extension
		runOnUiThread(new Runnable() {
			public void run() {
				
				galleryList.clear();
				videoList.clear();
				folderList.clear();
				audioList.clear();
				for (FileDetailHolder child : fileDetailList) {
					String filepath = child.getPath();
					if (filepath
							.matches("(?si).+\\.(mp[2-3]+|wav|aiff|au|m4a|ogg|raw|flac|mid|amr|aac|alac|atrac|awb|m4p|mmf|mpc|ra|rm|tta|vox|wma)")) {
						audioList.add(filepath);
					} else if (filepath
							.matches("(?si).+\\.(mp[4]+|flv|wmv|webm|m4v|3gp|mkv|mov|mpe?g|rmv?|ogv|vob|avi|m1v|mts)")) {
						videoList.add(filepath);
					} else if (filepath
							.matches("(?si).+\\.(gif|jpe?g|png|tiff?|wmf|emf|jfif|exif|raw|bmp|ppm|pgm|pbm|pnm|webp|riff|tga|ilbm|img|pcx|ecw|sid|cd5|fits|pgf|svg|pns|jps|icon?|jp2|mng|xpm|djvu)")) {
						galleryList.add(filepath);
					} else {
						folderList.add(filepath);
					}
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back first collapses an open share menu; only a second press leaves the activity.
		if(sharemenu.isExpanded()) {
			sharemenu.collapse();
		}else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.circlesettingsmenu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()){
	    // The home arrow behaves like back.
	    case android.R.id.home:
	        onBackPressed();
	        break;
 		case R.id.circlesettingmenu :
 			Intent intent = new Intent(this, CircleSettingActivity.class);
  			intent.putExtra("circle", sc.getClientId());
  			Console.log(this, "about to call startActivityForResult for case 3");
  			// Request code 10 brings the updated circle back to onActivityResult.
  			startActivityForResult(intent, 10);
  			break;
	    }
	    return super.onOptionsItemSelected(item);
	}

	/**
	 * Builds a TutorialActivity intent with a single labeled point at 0.95, 0.05 describing circle
	 * editing, registers it under DEMO_ACTIVITY_ID, and starts it.
	 */
	private void displayDemo() {
		ArrayList<LabeledPoint> arrayListPoints = new ArrayList<LabeledPoint>();

		LabeledPoint p = new LabeledPoint(this, 0.95f, 0.05f,
				getString(R.string.circle_activity_edit_info));
		arrayListPoints.add(p);

		Intent intent = new Intent(this, TutorialActivity.class);


		RoboDemo.prepareDemoActivityIntent(intent, DEMO_ACTIVITY_ID,
				arrayListPoints);

		// start the demo activity
		startActivity(intent);
	}
}
