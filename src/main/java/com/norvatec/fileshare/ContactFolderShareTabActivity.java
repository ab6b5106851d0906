/*
 * Shows the files another peer shares, split across five tabs (gallery, audio, video, document and
 * folder), and lets the user pick entries and start a download. Each onResume asks PlatformUtil
 * for the contact's share tree. The callback hands the per-device JSON lists to
 * FetchUserFolderTask, which parses them off the UI thread, sorts file nodes into sets by
 * extension, then refills the five shared lists on the UI thread and refreshes each attached tab
 * fragment. The fragments read those lists and the shared selection set through the IFileList
 * getters, and the download button turns that selection into a FileDownloadTask after a free-space
 * check. Contact status comes from pings to each device or, when a ping fails, from a
 * LocalPeerManager subscription that calls notifiy back.
 */
package com.norvatec.fileshare;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.LruCache;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.balysv.materialmenu.MaterialMenuIcon;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.octo.android.robodemo.LabeledPoint;
import com.octo.android.robodemo.RoboDemo;
import com.ryanharter.android.tooltips.ToolTip;
import com.ryanharter.android.tooltips.ToolTipLayout;
import com.sb.platform.common.DirectoryNode;
import com.sb.platform.common.FileComparator;
import com.sb.platform.common.preview.PreviewImageRequestHandler;
import com.sb.platform.core.SBContactInfo;
import com.sb.platform.core.SBDevice;
import com.sb.platform.core.messages.PingMessage;
import com.sb.platform.core.p2p.SBPeer;
import com.sb.platform.core.util.Console;
import com.sb.platform.core.util.RemoteContactListener;
import com.sb.platform.core.util.Utils;
import com.sb.platform.core.vicinage.LocalPeerManager;
import com.sb.platform.platforminterface.SBClientCallback;
import com.sb.platform.platforminterface.SBPlatformImpl;
import com.norvatec.fileshare.NavigationNew.NavigationActivity2;
import com.norvatec.fileshare.db.OnlineUsersData;
import com.norvatec.fileshare.fragments.contactshare.AudioFragment;
import com.norvatec.fileshare.fragments.contactshare.DocumentFragment;
import com.norvatec.fileshare.fragments.contactshare.FolderFragment;
import com.norvatec.fileshare.fragments.contactshare.GalleryFragment;
import com.norvatec.fileshare.fragments.contactshare.IFileList;
import com.norvatec.fileshare.fragments.contactshare.IRefresh;
import com.norvatec.fileshare.fragments.contactshare.VideoFragment;
import com.norvatec.fileshare.googleAnalytics.ActivityTracker;
import com.norvatec.fileshare.menuactivity.MyDownloadActivity;
import com.norvatec.fileshare.preview.AndroidPreviewHandler;
import com.norvatec.fileshare.tutorial.TutorialActivity;
import com.norvatec.fileshare.utils.FileUtils;
import com.norvatec.fileshare.utils.HelpTooltipEnum;
import com.norvatec.fileshare.utils.MrFlurry;
import com.norvatec.fileshare.utils.PlatformUtil;
import com.norvatec.fileshare.utils.PreferenceUtil;
import com.norvatec.fileshare.utils.TooltipViewUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import org.ocpsoft.prettytime.PrettyTime;

public class ContactFolderShareTabActivity extends FragmentActivity implements
		IFileList, RemoteContactListener {

	public final static String EXTRA_FILE_PATH = "file_path";
	public final static String ACTION_TITLE = "action_title";
	/**
	 * Subtitle texts for the contact's status; updateContactStatus writes the literal "Online"
	 * itself rather than this constant.
	 */
	public static final String ACTION_ONLINE_STATUS = "Online";
	public static final String ACTION_OFFLINE_STATUS = "Offline";

	/**
	 * Key under which RoboDemo records the tutorial prepared in displayDemo.
	 */
	public static final String DEMO_ACTIVITY_ID = "contactFolderTabActivity_demo";

	private FloatingActionButton downloadBtn;
	/**
	 * Loading dialog shown from onCreate until the first share tree arrives; onPostExecute sets it
	 * to null, so later reloads run without a dialog.
	 */
	public Dialog progress;

	private ViewPager pager;
	private PagerSlidingTabStrip tabs;
	private ToolTipLayout tipContainer;

	private MaterialMenuIcon materialMenu;
	/**
	 * Bitmap cache created in onCreate, exposed through getCache and set to null in onDestroy.
	 */
	private LruCache<String, Bitmap> cache;
	private PreferenceUtil preferenceUtil;
	private PreviewImageRequestHandler previewHandler;

	/**
	 * Created on the UI thread, so the drawable callbacks below post their runnables to the main
	 * looper.
	 */
	private final Handler handler = new Handler();

	/**
	 * Used by changeColor below Jelly Bean MR1, where the action bar background is applied through
	 * drawable invalidation instead of a direct set.
	 */
	private final Drawable.Callback drawableCallback = new Drawable.Callback() {
		@Override
		public void invalidateDrawable(Drawable who) {
			// Every invalidation re-applies the invalidated drawable as the bar background, so
			// each frame of a TransitionDrawable reaches the bar.
			if (getActionBar() != null)
				getActionBar().setBackgroundDrawable(who);
		}

		@Override
		public void scheduleDrawable(Drawable who, Runnable what, long when) {
			// Drawable scheduling times and Handler.postAtTime both use the uptime clock, so
			// `when` passes through unchanged.
			handler.postAtTime(what, when);
		}

		@Override
		public void unscheduleDrawable(Drawable who, Runnable what) {
			handler.removeCallbacks(what);
		}
	};

	/**
	 * Either the full contact with all devices or the contact trimmed to one device, depending on
	 * the deviceid extra.
	 */
	private SBContactInfo contact;
	private ActivityTracker tracker;

	private boolean isLan;

	// List to hold different file type list.
	private ArrayList<DirectoryNode> audioList = new ArrayList<DirectoryNode>();
	/**
	 * These four lists and folderList are the live lists the fragments read; they are cleared and
	 * refilled in place rather than replaced, so references held by fragments stay valid.
	 */
	private ArrayList<DirectoryNode> videoList = new ArrayList<DirectoryNode>();
	private ArrayList<DirectoryNode> galleryList = new ArrayList<DirectoryNode>();
	private ArrayList<DirectoryNode> documentList = new ArrayList<DirectoryNode>();
	private ArrayList<DirectoryNode> folderList = new ArrayList<DirectoryNode>();

	/**
	 * Kept on the activity rather than in the adapter so onBackPressed can ask it to step back
	 * through folders first.
	 */
	Fragment folderFragment = new FolderFragment();

	/**
	 * Selection shared with the fragments through getSelectedItemForDownload; insertion order is
	 * kept and duplicate nodes collapse.
	 */
	private LinkedHashSet<DirectoryNode> selectedItemForDownload = new LinkedHashSet<>();
	/**
	 * -1 means the whole contact with all its devices; any other value limits the screen to that
	 * one device.
	 */
	private int deviceid = -1;

	private int returnPage = 0;
	private Boolean download;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Console.log(this, "On Create Method Called");
		preferenceUtil = PreferenceUtil.getInstance();
		// With LruCache's default sizeOf each entry counts as one, so this holds up to 128 bitmaps
		// regardless of their byte size.
		cache = new LruCache<>(128);

		// Loads and initializes these two classes here on the UI thread before the platform
		// listeners are registered; a missing class is only printed.
		try {
			Class.forName("android.os.AsyncTask");
			Class.forName("com.sb.platform.core.p2p.SBPeer");
			PlatformUtil.registerListeners();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		// TODO check if it is needed or not.

		setContentView(R.layout.activity_contactshare);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		

		// The intent must carry a peerid that LocalPeerManager knows: contact is dereferenced
		// below without a null check.
		String peerid = getIntent().getStringExtra("peerid");
		download = getIntent().getBooleanExtra("download", false);
		isLan = getIntent().getBooleanExtra("isLan", false);
		deviceid = getIntent().getIntExtra("deviceid", -1);
		if (deviceid != -1) {
			contact = LocalPeerManager.getInstance()
					.getContactWithOneDevice(peerid, deviceid);
		} else {
			contact = LocalPeerManager.getInstance().getContactWithDevices(
					peerid);
		}

		previewHandler = new AndroidPreviewHandler(
				ContactFolderShareTabActivity.this, contact.getPeerId(),
				preferenceUtil.getThumbnailLocation());

		// The date formatted is the current time minus the value from getMaxLastSeenTimeOfDevices;
		// with no devices that value is Long.MAX_VALUE.
		PrettyTime pt = new PrettyTime();
		String value = pt.format(new Date(System.currentTimeMillis()
				- getMaxLastSeenTimeOfDevices()));

		String title = getIntent().getStringExtra(ACTION_TITLE);
		actionBar.setTitle(title + "'s files");
		actionBar.setSubtitle("last seen " + value);
		materialMenu = new MaterialMenuIcon(ContactFolderShareTabActivity.this,
				Color.WHITE, MaterialMenuDrawable.Stroke.THIN);
		materialMenu.setState(MaterialMenuDrawable.IconState.ARROW);

		// Any exception in this block, such as a null name or phone, or a phone longer than the
		// stripped name (which makes substring throw), is swallowed below and the block bar stays
		// hidden.
		String phone = "";

		try {
			phone = contact.getPhoneNumber();

			String name = contact.getName();
			
			// Whitespace is removed before the end of the name is compared with the number, e.g.
			// name "Caller 12 34" becomes "Caller1234", whose last 4 characters "1234" equal phone
			// "1234".
			String newname = name.replaceAll("\\s+", "");
			String substring = newname.substring(newname.length()
					- phone.length());

			// Contact name ends with its own number, so offer to add or block it
			if (phone.equals(substring)) {

				View blockLayout = findViewById(R.id.block_layout);
				blockLayout.setVisibility(View.VISIBLE);

				Button addblock = (Button) findViewById(R.id.addblock);
				addblock.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						Intent i = new Intent(Intent.ACTION_INSERT_OR_EDIT);
						i.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);

						i.putExtra(ContactsContract.Intents.Insert.PHONE,
								contact.getPhoneNumber());

						startActivity(i);
					}
				});

				Button block = (Button) findViewById(R.id.blockblock);
				block.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// Blocks the peer in both preference lists, syncs the circle, then
						// broadcasts a fresh contact list and a timeline refresh so other screens
						// drop this contact.
						PreferenceUtil.getInstance().addBlockList(
								contact.getPeerId());
						PreferenceUtil.getInstance().addBlockListClient(
								contact.getPeerId());
						LocalBroadcastManager broadcaster = LocalBroadcastManager
								.getInstance(ContactFolderShareTabActivity.this);

						PlatformUtil.syncCircle();

						String COPA_RESULT = "contactupdate";
						String COPA_MESSAGE = "contactsGotUpdated";
						// Rebuilds the contact list from the online-users store for the local uid;
						// the extra carries it as an ArrayList.
						Map<String, SBContactInfo> onlinemap = new OnlineUsersData(
								ContactFolderShareTabActivity.this)
								.getAllStatusDetailContact(PreferenceUtil
										.getInstance().getUidNumber160()
										.toString());
						ArrayList<SBContactInfo> contacts;
						contacts = new ArrayList<>(onlinemap.values());
						Intent intent1 = new Intent(COPA_RESULT);
						intent1.putExtra(COPA_MESSAGE, contacts);
						broadcaster.sendBroadcast(intent1);
						Intent intent2 = new Intent("TIMELINEREFRESH");
						broadcaster.sendBroadcast(intent2);
						Toast.makeText(ContactFolderShareTabActivity.this,
								"Contact has been blocked", Toast.LENGTH_SHORT)
								.show();

						// returnPage is read at click time, so it holds the value set at the end
						// of onCreate.
						Intent homeintent = new Intent(
								ContactFolderShareTabActivity.this,
								NavigationActivity2.class);
						homeintent.putExtra("position", returnPage);
						startActivity(homeintent);
						finish();

					}
				});
			}
		} catch (Exception e1) {

		}
		// Initialize the Pager Tab
		tabs = (PagerSlidingTabStrip) findViewById(R.id.sharetabs);
		tabs.setShouldExpand(true);
		pager = (ViewPager) findViewById(R.id.sharepager);
		// The adapter field is declared at the bottom of the class and first assigned here;
		// notifiy and onPostExecute rely on it being set.
		adapter = new MyPagerAdapter(getSupportFragmentManager());

		// With five pages and a limit of 5, every tab fragment stays attached once created, so the
		// refresh loop in onPostExecute reaches all of them.
		pager.setOffscreenPageLimit(5);
		pager.setAdapter(adapter);

		// Initialize the Pager Button
		downloadBtn = (FloatingActionButton) findViewById(R.id.share_button_image);
		downloadBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Starts the download (or shows a toast or dialog) before the analytics below;
				// tracker is assigned later in onCreate but is set by the time a click can happen.
				returnResults();
				if (contact != null && Utils.isShareboardUser(contact)) {
					tracker.trackEvent("ui_action", "button_click",
							"ShareboardUser_download", null);
					
					Map<String, String> articleParams;
					articleParams = new HashMap<>();
					articleParams.put("From_Contact", "ShareboardUser");
					MrFlurry.logEvent("Downloaded_File", articleParams);
					
				}
				
				if(contact!=null){
					String co_name =  contact.getName();
					
					if (co_name == null) {
						co_name="null";
					}
					
					Map<String, String> articleParams;
					articleParams = new HashMap<>();
					articleParams.put("From_Contact", co_name);
					MrFlurry.logEvent("Downloaded_File", articleParams);
				}
					
				// Clicking the button once marks its tooltip as shown, so onResume stops adding
				// it.
				if (!PreferenceUtil.getInstance().isToolTipShown(
						HelpTooltipEnum.DOWNLOAD_BUTTON_TOOLTIP)) {

					PreferenceUtil.getInstance().setTooltipShown(
							HelpTooltipEnum.DOWNLOAD_BUTTON_TOOLTIP);

				}

			}
		});

		int pageMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 5, getResources()
						.getDisplayMetrics());
		pager.setPageMargin(pageMargin);

		tabs.setViewPager(pager);

		// Tabs get a fixed green background while changeColor only sets the indicator and the
		// action bar.
		tabs.setBackgroundColor(Color.parseColor("#ff32a948"));
		// currentColor is still its initializer -1 here, which as an ARGB int is opaque white.
		changeColor(currentColor);

		// Cancelable; cancelling it runs onBackPressed, so it may step back a folder or leave the
		// screen.
		progress = ProgressDialog.show(this, "", "Loading data...", true, true,
				new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface pd) {
						onBackPressed();
					}
				});

		// Contacts other than Shareboard users are pinged per device and get their status from
		// ContactStatusPingCallback; the else branch assumes at least one device and reads the
		// first one directly.
		if (!Utils.isShareboardUser(contact)) {

			SBPeer peer = SBPlatformImpl.getInstance().getSBPeer();
			if (peer != null) {
				for (SBDevice device : contact.getSbdevices().values()) {
					PingMessage p = new PingMessage(true);
					peer.sendMessage(p, device, false,
							new ContactStatusPingCallback(device));
				}
			}

		} else {
			Map.Entry<Integer, SBDevice> entry = contact.getSbdevices().entrySet()
					.iterator().next();
			updateContactStatus(entry.getValue());
		}

		// Must be assigned before onStart, which calls startTracking on it.
		tracker = new ActivityTracker(this);
		Console.log(this, "On Create Method Call ended");

		returnPage = getIntent().getIntExtra("returnpage", 0);

		tipContainer = (ToolTipLayout) findViewById(R.id.tooltip_container);
	}

	/**
	 * Despite the name, returns the smallest last-seen value across the contact's devices, or
	 * Long.MAX_VALUE when there are none.
	 */
	public long getMaxLastSeenTimeOfDevices() {
		long maxTime = Long.MAX_VALUE;
		for (SBDevice device : contact.getSbdevices().values()) {
			if (device.getLastseentime() < maxTime) {
				maxTime = device.getLastseentime();
			}
		}
		return maxTime;
	}

	/**
	 * Looks up the device's current copy in LocalPeerManager by peer id and device id and stores
	 * it in the contact's device map, keyed by device id.
	 */
	public void updateContactStatus(SBDevice device) {

		SBContactInfo prevContact = contact;
		SBDevice fetchNewDevice = LocalPeerManager.getInstance().getDevice(
				contact.getPeerId(), device.getDeviceId());
		if (contact == null) {
			contact = prevContact;
		}

		// Replaces the stored device with the copy LocalPeerManager now holds, if it still holds one.
		// The subtitle only ever changes to "Online" here.
		if (fetchNewDevice != null)
			contact.getSbdevices().put(device.getDeviceId(), fetchNewDevice);

		// Chnageing the status of activity

		ActionBar actionBar = getActionBar();
		if (fetchNewDevice != null
				&& fetchNewDevice.getStatus().equals(SBDevice.Status.ONLINE)) {
			actionBar.setSubtitle("Online");
		}
	}

	/**
	 * Each resume re-requests the whole share tree, so lists are rebuilt whenever the user returns
	 * to the screen.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// The tooltip reappears on every resume until the download button has been clicked once;
		// afterwards any existing tooltip is dismissed.
		if (!PreferenceUtil.getInstance().isToolTipShown(
				HelpTooltipEnum.DOWNLOAD_BUTTON_TOOLTIP)) {
			View contentView = TooltipViewUtil.createToolTipView(
					"Click here to\ndownload files", Color.WHITE,
					getResources().getColor(R.color.tooltip_bg),
					ContactFolderShareTabActivity.this, getResources());
			contentView
					.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
			ToolTip t = new ToolTip.Builder(ContactFolderShareTabActivity.this)
					.anchor(downloadBtn).gravity(Gravity.LEFT)
					.color(getResources().getColor(R.color.tooltip_bg))
					.pointerSize(15).contentView(contentView)
					.dismissOnTouch(true).build();

			tipContainer.addTooltip(t);
		} else
			tipContainer.dismiss();

		// isDevice tells PlatformUtil whether the contact was narrowed to the single device given
		// by the deviceid extra.
		if (contact != null) {
			boolean isDevice = false;
			if (deviceid != -1)
				isDevice = true;
			PlatformUtil.getUserFolderStructure(this, contact, callback, isLan,
					isDevice);
		}

	}

	public LruCache<String, Bitmap> getCache() {
		return cache;
	}

	/**
	 * Empties the five shared lists in place; used right before they are refilled on the UI
	 * thread.
	 */
	private void clearAllList() {
		audioList.clear();
		videoList.clear();
		folderList.clear();
		documentList.clear();
		galleryList.clear();
	}

	/**
	 * Turns the per-device JSON share lists into DirectoryNode sets on a background thread and
	 * publishes them to the shared lists and fragments on the UI thread.
	 */
	class FetchUserFolderTask
			extends
			AsyncTask<LinkedHashMap<Integer, ArrayList<String>>, Void, Boolean> {

		/**
		 * LinkedHashSets keep first-seen order and drop nodes that are equal to one already
		 * collected, e.g. the same file reached from two shares.
		 */
		private Set<DirectoryNode> audioSet = new LinkedHashSet<>();
		private Set<DirectoryNode> videoSet = new LinkedHashSet<>();
		private Set<DirectoryNode> gallerySet = new LinkedHashSet<>();
		private Set<DirectoryNode> documentSet = new LinkedHashSet<>();
		private Set<DirectoryNode> folderSet = new LinkedHashSet<>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Results gather in this task's own sets first. The lists are cleared and refilled on
			// the UI thread in onPostExecute.
		}

		/**
		 * params[0] maps device id to that device's JSON share strings; returns true when no
		 * non-null share was parsed, including for a null map.
		 */
		@Override
		protected Boolean doInBackground(
				LinkedHashMap<Integer, ArrayList<String>>... params) {

			LinkedHashMap<Integer, ArrayList<String>> usershare = params[0];
			boolean nothingShared = true;
			if (usershare != null) {
				for (Map.Entry<Integer, ArrayList<String>> entry : usershare
						.entrySet()) {
					int deviceid = entry.getKey();
					ArrayList<String> sharelist = entry.getValue();
					if (sharelist == null) {
						sharelist = new ArrayList<>();
					}

					for (String share : sharelist) {

						if (share != null) {

							// Each share string is one serialized DirectoryNode root; the device
							// id is stamped on the root and on every descendant processed below.
							Gson gson = new Gson();
							DirectoryNode rootDirectory = gson.fromJson(share,
									DirectoryNode.class);
							if (rootDirectory == null
									|| rootDirectory.equals("")) {
								// skip empty shares
							} else {
								rootDirectory.setDeviceId(deviceid);
								processFileList(rootDirectory, deviceid);

								processFolderList(rootDirectory, deviceid);
								nothingShared = false;
							}
						}

					}
				}
			}
			return nothingShared;
		}

		/**
		 * Runs on the UI thread, so clearing and refilling the lists here cannot race with
		 * fragments reading them.
		 */
		@Override
		protected void onPostExecute(Boolean nothingShared) {
			super.onPostExecute(nothingShared);
			if (progress != null && progress.isShowing()) {
				progress.dismiss();
			}

			clearAllList();
			audioList.addAll(audioSet);
			videoList.addAll(videoSet);
			galleryList.addAll(gallerySet);
			documentList.addAll(documentSet);
			// Folders are moved into folderList and sorted here, with the four file lists.
			folderList.addAll(folderSet);
			// A comparator failure is printed and leaves folderList in its unsorted order.
			try {
				if (folderList != null && !folderList.isEmpty()) {
					Collections.sort(folderList, new FileComparator());

				}
			} catch (Exception ep) {
				ep.printStackTrace();
			}
			progress = null;
			// Every adapter item is cast to IRefresh, so all five tab fragments must implement it;
			// fragments not yet attached are skipped and load their data when created.
			for (int i = 0; i < adapter.getCount(); i++) {
				IRefresh item = (IRefresh) adapter.getItem(i);
				Fragment f = (Fragment) item;
				if (f.isAdded()) {
					item.refresh();
				} else {
					Console.log(this, "Fragment is not added, hence not calling refresh "
									+ f);
				}
			}
		}

		/**
		 * Breadth-first walk over the whole tree; every child, file or folder, is queued, and a
		 * file node's listFiles must return an iterable that yields nothing.
		 */
		private void processFileList(DirectoryNode root, int deviceid) {

			Queue<DirectoryNode> queue = new LinkedList<DirectoryNode>();
			queue.add(root);

			while (!queue.isEmpty()) {
				DirectoryNode node = queue.remove();

				for (DirectoryNode childNode : node.listFiles()) {

					// Device id is set on every node so later downloads know which device owns it.
					childNode.setDeviceId(deviceid);

					String filename = childNode.getName();

					if (childNode.isFile()) {

						// Patterns are case-insensitive and tried in order audio, video, gallery,
						// so an extension listed twice lands in the first set, e.g. "clip.rm" goes
						// to audio and "Song.MP3" also to audio; anything unmatched is a document.
						if (filename
								.matches("(?si).+\\.(mp[2-3]+|wav|aiff|au|m4a|ogg|raw|flac|mid|amr|aac|alac|atrac|awb|m4p|mmf|mpc|ra|rm|tta|vox|wma)"))
							audioSet.add(childNode);
						else if (filename
								.matches("(?si).+\\.(mp[4]+|flv|wmv|webm|m4v|3gp|mkv|mov|mpe?g|rmv?|ogv|vob|avi|m1v|mts)"))
							videoSet.add(childNode);
						else if (filename
								.matches("(?si).+\\.(gif|jpe?g|png|tiff?|wmf|emf|jfif|exif|raw|bmp|ppm|pgm|pbm|pnm|webp|riff|tga|ilbm|img|pcx|ecw|sid|cd5|fits|pgf|svg|pns|jps|icon?|jp2|mng|xpm|djvu)"))
							gallerySet.add(childNode);
						else
							documentSet.add(childNode);

					}
					queue.add(childNode);
				}
			}

		}

		/**
		 * Collects only the root's direct children, files and folders alike, as the Folder tab's
		 * top level.
		 */
		private void processFolderList(DirectoryNode root, int deviceid) {

			for (DirectoryNode child : root.listFiles()) {
				if (child != null) {
					child.setDeviceId(deviceid);
					folderSet.add(child);
				}

			}

		}
	}

	/**
	 * Launches TutorialActivity with one labeled point on the download button.
	 */
	private void displayDemo() {
				// We keep a reference to each point we built
		ArrayList<LabeledPoint> arrayListPoints = new ArrayList<LabeledPoint>();

		LabeledPoint p = new LabeledPoint(downloadBtn, getString(R.string.download_fragment_info));
		arrayListPoints.add(p);
		
		Intent intent = new Intent(this, TutorialActivity.class);
		RoboDemo.prepareDemoActivityIntent(intent, DEMO_ACTIVITY_ID, arrayListPoints);
		startActivity(intent);
		}
	/**
	 * Serves the five tab fragments in fixed order; TITLES and ICONS are parallel arrays and
	 * getCount comes from TITLES.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter implements
			PagerSlidingTabStrip.IconTabProvider {
		
		Fragment galleryFragment = new GalleryFragment();
		Fragment audioFragment = new AudioFragment();
		Fragment videoFragment = new VideoFragment();
		Fragment documentFragment = new DocumentFragment();

		private final int[] ICONS = new int[] { R.drawable.gallery,
				R.drawable.audio, R.drawable.video, R.drawable.doc,
				R.drawable.foldertabicon };

		private final String[] TITLES = { "Gallery", "Audio", "Video",
				"Document", "Folder" };

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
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
		public Fragment getItem(int position) {

			// Returns the same instances on every call, so the activity's refresh and notifiy
			// casts reach the fragments the pager shows; positions outside 0 to 4 give null.
			return (position == 0 ? galleryFragment
					: position == 1 ? audioFragment : position == 2 ? videoFragment
							: position == 3 ? documentFragment
									: position == 4 ? folderFragment : null);

		}

		@Override
		public int getPageIconResId(int position) {

			return ICONS[position];
		}

	}

	/**
	 * Restores the menu icon's state once the activity's views exist.
	 */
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
	public void onStart() {
		super.onStart();

		tracker.startTracking();
	}

	@Override
	public void onStop() {
		super.onStop();
		tracker.stopTracking();
	}

	@Override
	public void onBackPressed() {
		// The folder fragment handles back first; only when goBack returns false does the screen
		// leave for NavigationActivity2 at returnPage.
		if (!((FolderFragment) folderFragment).goBack()) {
		
		
			Intent intent = new Intent(ContactFolderShareTabActivity.this,
					NavigationActivity2.class);
			intent.putExtra("position", returnPage);
			startActivity(intent);
			finish();

			// These two calls run only when the screen is left.
			UnsubscribeFromLocalPeerManager();
			previewHandler.stopProcessing();
		
	}

	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// Drops this peer's entry from the shared new-files map whenever the screen pauses.
		if (contact != null) {
			FileUtils.NEW_FILES.remove(contact.getPeerId());
		}
	}
	@Override
	public void onDestroy() {

		// Runs even after onBackPressed already unsubscribed, so the same devices may be
		// unsubscribed twice.
		UnsubscribeFromLocalPeerManager();
		cache = null;
	
		super.onDestroy();
		
	}

	/**
	 * Removes this activity as a listener for every device of the contact, matching the
	 * subscriptions made when a ping fails.
	 */
	private void UnsubscribeFromLocalPeerManager() {
		if (contact != null) {
			for (SBDevice d : contact.getSbdevices().values()) {
				LocalPeerManager.getInstance().unsubscribe(d.getPeerId(),
						d.getDeviceId(), this);
			}
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			// Home goes through the same folder-aware back logic; super still receives the item.
			onBackPressed();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	public PreferenceUtil getPreferenceUtil() {
		return preferenceUtil;
	}

	public PreviewImageRequestHandler getPreviewHandler() {
		return previewHandler;
	}

	/**
	 * Empty selection only toasts; otherwise the free-space check must pass before the download
	 * task starts on the thread pool and the screen switches to MyDownloadActivity at position 4.
	 */
	private void returnResults() {

		if (selectedItemForDownload.size() < 1)
			Toast.makeText(this, "Nothing Selected", Toast.LENGTH_SHORT).show();
		else {
			if (!isDiskSpaceUsable()) {
				showDiskSpaceDialog();
			} else {

				// LAN takes precedence over a single device, e.g. isLan true with deviceid 3 still
				// reports "network-tab".
				String fromWhere = "contact-tab";
				if (isLan) {
					fromWhere = "network-tab";
				} else if (deviceid != -1) {
					fromWhere = "devices-tab";
				}

				String co_name = "null";

				if (contact != null) {
					co_name = contact.getName();


				}
					new FileDownloadTask(contact.getPeerId(), fromWhere,
						isLan)
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
								selectedItemForDownload);

				Intent intent = new Intent(ContactFolderShareTabActivity.this,
						MyDownloadActivity.class);
				intent.putExtra("position", 4);
				startActivity(intent);
				finish();

			}
		}

	}

	/**
	 * Compares the summed size of the selected nodes with free bytes on external storage; an empty
	 * selection sums to 0 and passes.
	 */
	private boolean isDiskSpaceUsable() {

		Long filesSize = 0L;

		for (DirectoryNode node : selectedItemForDownload) {
			Long size = node.getFileSize();
			filesSize = filesSize + size;
		}

		StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
				.getPath());
		// The cast widens before multiplying so the product cannot overflow int, e.g. 4096-byte
		// blocks times 1,000,000 available is 4,096,000,000, above the int maximum 2,147,483,647.
		long freeDiskSapceBytesAvailable = (long) stat.getBlockSize()
				* stat.getAvailableBlocks();

		return freeDiskSapceBytesAvailable >= filesSize;
	}

	/**
	 * Informational only; the selection is kept so the user can deselect items and retry.
	 */
	private void showDiskSpaceDialog() {

		AlertDialog diskSpaceDialog = new AlertDialog.Builder(this)
				.setTitle("Insufficient Storage")
				.setMessage(
						"You can't download files because you don't have enough disk space.")
				.setPositiveButton("ok",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								dialog.dismiss();

							}
						}).create();
		diskSpaceDialog.show();
	}

	/**
	 * Last action bar layer drawable, kept so the next color change can crossfade from it.
	 */
	private Drawable oldBackground = null;
	private int currentColor = -1;

	/**
	 * Below Honeycomb only the tab indicator changes; currentColor is updated either way.
	 */
	private void changeColor(int newColor) {

		tabs.setIndicatorColor(newColor);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			Drawable colorDrawable = new ColorDrawable(newColor);
			Drawable bottomDrawable = getResources().getDrawable(
					R.drawable.actionbar_bottom);
			LayerDrawable ld = new LayerDrawable(new Drawable[] {
					colorDrawable, bottomDrawable });

			// The first call sets the layered background directly; later calls crossfade from the
			// previous layer over 200 ms.
			if (oldBackground == null) {

				// Below Jelly Bean MR1 the drawable reaches the action bar through
				// drawableCallback when it invalidates.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
					ld.setCallback(drawableCallback);
				} else {
					getActionBar().setBackgroundDrawable(ld);
				}

			} else {

				TransitionDrawable td = new TransitionDrawable(new Drawable[] {
						oldBackground, ld });

				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
					td.setCallback(drawableCallback);
				} else {
					getActionBar().setBackgroundDrawable(td);
				}

				td.startTransition(200);
			}

			oldBackground = ld;

		}

		currentColor = newColor;
	}

	/**
	 * Pings one device; success updates the status on the UI thread, failure subscribes to
	 * LocalPeerManager so notifiy reports the device later.
	 */
	class ContactStatusPingCallback implements SBClientCallback {

		private SBDevice device;

		ContactStatusPingCallback(SBDevice device) {
			this.device = device;
		}

		@Override
		public <T> void onSuccess(final T result) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Console.log(new String[] { "Ping success got called" });
					updateContactStatus(device);
				}
			});

		}

		@Override
		public void onFailure(Throwable caught) {
			LocalPeerManager.getInstance().subsribe(device.getPeerId(),
					device.getDeviceId(), ContactFolderShareTabActivity.this);

		}
	}

	/**
	 * Receives the share tree requested in onResume, moves the pager to the "itempage" extra and
	 * starts parsing it in the background.
	 */
	SBClientCallback callback = new SBClientCallback() {

		@Override
		public <T> void onSuccess(T result) {
			int itempage = getIntent().getIntExtra("itempage", 0);
			pager.setCurrentItem(itempage);
			Console.log(ContactFolderShareTabActivity.this, "callback", ""
					+ result);
			// The result is cast to the per-device map of JSON share strings that
			// FetchUserFolderTask expects.
			new FetchUserFolderTask()
					.executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR,
							(LinkedHashMap<Integer, ArrayList<String>>) result);
			if (progress != null && progress.isShowing()) {
				progress.dismiss();
			}
		}

		@Override
		public void onFailure(Throwable caught) {
			if (progress != null && progress.isShowing()) {
				progress.dismiss();
			}
		}
	};

	@Override
	public SBContactInfo getContact() {
		return contact;
	}

	@Override
	public ArrayList<DirectoryNode> getAudioList() {
		return audioList;
	}

	@Override
	public ArrayList<DirectoryNode> getVideoList() {
		return videoList;
	}

	@Override
	public ArrayList<DirectoryNode> getGalleryList() {

		return galleryList;
	}

	@Override
	public ArrayList<DirectoryNode> getDocumentList() {
		return documentList;
	}

	@Override
	public ArrayList<DirectoryNode> getFolderList() {
		return folderList;
	}

	@Override
	public LinkedHashSet<DirectoryNode> getSelectedItemForDownload() {
		return selectedItemForDownload;
	}

	/**
	 * Builds a hidden 60 dp empty-state label and adds it to the list view's parent, which must be
	 * a ViewGroup; callers make it visible.
	 */
	@Override
	public TextView noItems(String text, FragmentActivity activity,
			ListView getListView) {
		TextView emptyView = new TextView(activity);
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
				getResources().getDisplayMetrics());
		emptyView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, (int) px));
		emptyView.setBackgroundColor(Color.WHITE);
		emptyView.setTextColor(activity.getResources().getColor(
				R.color.bottombar));
		emptyView.setPadding(5, 5, 5, 5);
		emptyView.setGravity(Gravity.CENTER);
		emptyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		emptyView.setText(text);
		emptyView.setVisibility(View.GONE);
		((ViewGroup) getListView.getParent()).addView(emptyView);
		return emptyView;
	}

	/**
	 * Called by LocalPeerManager for subscribed devices; work moves to the UI thread because it
	 * touches the action bar and fragments.
	 */
	@Override
	public void notifiy(SBDevice remoteDevice) {

		Console.log(new String[] { "contact",
				"contact online listener called"
				});
		final SBDevice device = remoteDevice;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateContactStatus(device);
				if(adapter!=null){
					// Only the Gallery tab at position 0 is refreshed here, and only while
					// attached to an activity.
					GalleryFragment item = (GalleryFragment) adapter.getItem(0);
					if(item!=null && item.isAdded()){
					if(item.getActivity()!=null){
					item.refresh();
					}
					}
				}
			}
		});
	}

	public ViewPager getPager() {
		return pager;
	}

	/**
	 * Declared here but assigned in onCreate before the pager is used.
	 */
	private MyPagerAdapter adapter;

}
