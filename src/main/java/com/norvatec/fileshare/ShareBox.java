/*
 * Collects the user's file selection, sorted into audio, video, image and other sets by file
 * extension, and shares it with the chosen circles and devices. Picker results come in through the
 * on…Results methods, and processFileList sorts each path into a set on the UI thread. share() or
 * shareHotSpot() then merges the sets and starts SaveNewShareTask. For each circle, that task
 * stores a version row and its file records, and sends LAN or hotspot notifications. It then
 * writes one timeline entry. When the task finishes, it broadcasts a home-screen refresh and saves
 * the circles.
 */
package com.norvatec.fileshare;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Toast;

import com.sb.platform.common.FileDetailHolder;
import com.sb.platform.core.SBContactInfo;
import com.sb.platform.core.SBDevice;
import com.sb.platform.core.ShareCircle;
import com.sb.platform.core.ShareSnapshot;
import com.sb.platform.core.TimelineItem;
import com.sb.platform.core.TimelineShareCircle;
import com.sb.platform.core.util.Console;
import com.sb.platform.core.vicinage.LocalPeerManager;
import com.sb.platform.platforminterface.SBPlatformImpl;
import com.norvatec.fileshare.db.FileDataSource;
import com.norvatec.fileshare.db.MyShareCircleData;
import com.norvatec.fileshare.db.TimelineData;
import com.norvatec.fileshare.file.BuildDirectoryTree;
import com.norvatec.fileshare.fragments.HomeScreenFragment;
import com.norvatec.fileshare.utils.CircleUtils;
import com.norvatec.fileshare.utils.FileUtils;
import com.norvatec.fileshare.utils.HelpTooltipEnum;
import com.norvatec.fileshare.utils.MrFlurry;
import com.norvatec.fileshare.utils.PlatformUtil;
import com.norvatec.fileshare.utils.PreferenceUtil;

import java.io.File;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.tomp2p.peers.Number160;

public class ShareBox{

	/**
	 * Request codes for picker screens; REMOVE_SELECTED_FILES is the code
	 * ShareFloatingActionLayout passes to startActivityForResult for every picker it opens.
	 */
	public static final int SHAREBOX_PICK_FILE = 303;
	public static final int SHAREBOX_SELECT_CIRCLE = 304;
	public static final int REMOVE_SELECTED_FILES = 777;
	/**
	 * Circles picked by the user; SaveNewShareTask copies this list when it is constructed, so
	 * changes made afterwards do not reach a task already created.
	 */
	ArrayList<ShareCircle> circlesToShare = new ArrayList<ShareCircle>();
	ArrayList<SBDevice> devicesToShareWith = new ArrayList<SBDevice>();	
	/**
	 * Insertion-ordered sets, so selecting the same path twice keeps one entry and share order
	 * follows selection order within each category.
	 */
	private Set<String> audioList = new LinkedHashSet<String>();
	private Set<String> videoList = new LinkedHashSet<String>();
	private Set<String> galleryList = new LinkedHashSet<String>();
	private Set<String> folderList = new LinkedHashSet<String>();
	private Activity mActivity;
	private FileDataSource fileDataSource;

	/**
	 * Category of the last path sorted by processFileList: 0 image, 1 video, 2 audio, 3 anything
	 * else.
	 */
	private int lastmodified = -1;
	private MyShareCircleData mscd;
	
	public ShareBox(Activity activity){
		this.mActivity = activity;
		mscd = new MyShareCircleData(mActivity);
	}

	/**
	 * Sorting is posted to the UI thread, so the sets may not yet hold these files when this
	 * method returns unless it was called on the UI thread.
	 */
	public void onFileSelectResults(List<File> files) {
		Console.log("onResult called" + files);
		processFileList(files);
	}

	/**
	 * An empty result keeps the previous circle selection; a non-empty one must be an ArrayList,
	 * or the cast throws ClassCastException.
	 */
	public void onCircleSelectResults(List<ShareCircle> circles) {
		Console.log("onResult called");
		if(circles.size()!=0){
			circlesToShare = (ArrayList<ShareCircle>) circles;
		}
	}

	/**
	 * A null result keeps the previous device list; otherwise the list must be an ArrayList for
	 * the cast to succeed.
	 */
	public void onDeviceSelectResults(List<SBDevice> devices) {
		if(devices != null){
			devicesToShareWith = (ArrayList<SBDevice>) devices;	
		}
	}

	
	/**
	 * Uses the same extension patterns, in the same order, as processFileList, so each path is
	 * removed from the set it was added to.
	 */
	public void removeSelectedFiles(ArrayList<String> filesToRemove){
		Console.log("Removing seleted files");
		for(String filepath:filesToRemove){
			// (?si) makes matching case-insensitive, so "Song.MP3" is audio. ".raw" is in both the
			// audio and image patterns; because audio is tested first, it is always treated as
			// audio.
			if (filepath.matches("(?si).+\\.(mp[2-3]+|wav|aiff|au|m4a|ogg|raw|flac|mid|amr|aac|alac|atrac|awb|m4p|mmf|mpc|ra|rm|tta|vox|wma)")) {
				audioList.remove(filepath);
			} else if (filepath.matches("(?si).+\\.(mp[4]+|flv|wmv|webm|m4v|3gp|mkv|mov|mpe?g|rmv?|ogv|vob|avi|m1v|mts)")) {
				videoList.remove(filepath);
			} else if (filepath.matches("(?si).+\\.(gif|jpe?g|png|tiff?|wmf|emf|jfif|exif|raw|bmp|ppm|pgm|pbm|pnm|webp|riff|tga|ilbm|img|pcx|ecw|sid|cd5|fits|pgf|svg|pns|jps|icon?|jp2|mng|xpm|djvu)")){
				galleryList.remove(filepath);
			}else {			
				folderList.remove(filepath);			
			}	
		}
	}
	
	private void animateView() {
		View viewToAnimate = null;
		if (viewToAnimate != null) {

			final int colorFrom = Color.parseColor("#d1fcff");
			final int colorTo = Color.WHITE;
			final int duration = 2000;

			ObjectAnimator
					.ofObject(viewToAnimate, "backgroundColor",
							new ArgbEvaluator(), colorFrom, colorTo)
					.setDuration(duration).start();

		}
	}

	
	/**
	 * Paths with no recognised extension, including directories such as "/sdcard/Music", fall
	 * through to folderList.
	 */
	private void processFileList(final List<File> files){
		// The sets are changed only inside this UI-thread runnable, while share() reads them, so
		// updates and reads happen on the same thread.
		mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				for (File child : files) {
					String filepath = child.getPath();
					if (filepath
							.matches("(?si).+\\.(mp[2-3]+|wav|aiff|au|m4a|ogg|raw|flac|mid|amr|aac|alac|atrac|awb|m4p|mmf|mpc|ra|rm|tta|vox|wma)")) {
						lastmodified = 2;
						audioList.add(filepath);

					} else if (filepath
							.matches("(?si).+\\.(mp[4]+|flv|wmv|webm|m4v|3gp|mkv|mov|mpe?g|rmv?|ogv|vob|avi|m1v|mts)")) {
						lastmodified = 1;

						videoList.add(filepath);

					} else if (filepath
							.matches("(?si).+\\.(gif|jpe?g|png|tiff?|wmf|emf|jfif|exif|raw|bmp|ppm|pgm|pbm|pnm|webp|riff|tga|ilbm|img|pcx|ecw|sid|cd5|fits|pgf|svg|pns|jps|icon?|jp2|mng|xpm|djvu)")) {
						lastmodified = 0;
						galleryList.add(filepath);
					} else {
						lastmodified = 3;
						folderList.add(filepath);
					}
				}	
			}
		});
	}
	
	/**
	 * The success toast and analytics event are shown before any saving happens; with nothing
	 * selected, the task still starts but doInBackground returns at once.
	 */
	public void share() {
		// Merge order is audio, video, images, then others, and the first path in this list
		// decides the timeline mime type. For example, one song plus two photos gives the audio
		// type with an "s" appended.
		ArrayList<String> totalShare = new ArrayList<String>();
		totalShare.addAll(audioList);
		totalShare.addAll(videoList);
		totalShare.addAll(galleryList);
		totalShare.addAll(folderList);
		if(totalShare.size()==0)
		{
			Toast.makeText(mActivity, "Nothing selected",Toast.LENGTH_SHORT).show();
		}
		else
		{
			
			Map<String ,String> articleParams = new HashMap<String ,String>() ;
			articleParams.put("File_Count", ""+totalShare.size());
			MrFlurry.logEvent("Shared_File", articleParams);
		Toast.makeText(mActivity, "Files have been shared successfully!",Toast.LENGTH_LONG).show();
		if(!PreferenceUtil.getInstance().isToolTipShown(HelpTooltipEnum.SHAREBUTTON_TOOLTIP)){
			PreferenceUtil.getInstance().setTooltipShown(HelpTooltipEnum.SHAREBUTTON_TOOLTIP);
		}
		}
		// Each selected device becomes its own LAN contact circle, so a version and notification
		// are made per device. Each call adds these circles to its own copy of the chosen circles.
		// false routes each circle through the lan group and LAN contact notifications.
		SaveNewShareTask task = new SaveNewShareTask(false);
		if (devicesToShareWith != null) {
			for (SBDevice device : devicesToShareWith) {				
				ShareCircle lanDeviceCircle = CircleUtils.checkAndGetLANContactCircle(device);					
				task.circles.add(lanDeviceCircle);				
			}			
		}
		// Runs storage and notification on a background thread; the list is passed as params[0].
		task.execute(totalShare);	
	}

	private String getUserTag() {
		return null;
	}
			
	
	/**
	 * Records one SHARED_BY_ME entry pointing at snapshotid, with every circle as a single-tick
	 * recipient. Requires a non-empty circle list because get(0) is read; doInBackground
	 * guarantees this by returning early on an empty list.
	 */
	private void addTimelineData(AbstractList<ShareCircle> circlesToShare, long snapshotid , String mimetype)
	{
		long notiftime = System.currentTimeMillis();
		String uid = PreferenceUtil.getInstance().getCountryCode_PhoneNo();
		LocalPeerManager.getInstance().getContactInfo(uid);
		String notiffrom = "You";
		String devicename = PreferenceUtil.getInstance().getDeviceName();
		ArrayList<TimelineShareCircle> contacts = new ArrayList<TimelineShareCircle>();
		TimelineShareCircle cont;
		for(ShareCircle c : circlesToShare)
		{
			cont = new TimelineShareCircle(c.getClientId());
			cont.setTick(TimelineShareCircle.TICK.SINGLE);
			contacts.add(cont);
		}
		HashMap<String, Long> shareinfo = new HashMap<String, Long>();
		shareinfo.put("snapshotid", snapshotid);
		
		TimelineItem Timeline = new TimelineItem();
		Timeline.setDeviceName(devicename);
		Timeline.setNotificationFrom(notiffrom);
		Timeline.setNotificationTime(notiftime);
		Timeline.setNotificationTo(contacts);
		Timeline.setNotificationRead(false);
		Timeline.setMimeType(mimetype);
		Timeline.setType(TimelineItem.Type.SHARED_BY_ME);
		Timeline.setShareinfo(shareinfo);
		Timeline.setStatus(TimelineItem.Status.UNSAVED);
		Timeline.setCircleName("");
		// A lone circle named "lan" or "hotspot" (case-insensitive) starts at SINGLE_TICK instead
		// of UNSAVED.
		if (circlesToShare.size() == 1 && (circlesToShare.get(0).getCircleName().equalsIgnoreCase("lan")
				|| circlesToShare.get(0).getCircleName().equalsIgnoreCase("hotspot"))) {
			Timeline.setStatus(TimelineItem.Status.SINGLE_TICK);
		}
		// A LAN-contact first circle also starts at SINGLE_TICK, whatever the other circles are.
		if (ShareCircle.Type.LANCONTACT.equals(circlesToShare.get(0).getType())) {
			Timeline.setStatus(TimelineItem.Status.SINGLE_TICK);
		}
		new TimelineData(App.context).addTimelineData(Timeline);
	}
	
	/**
	 * Replaces the circle selection with the single hotspot circle. The given contacts are
	 * appended to devicesToShareWith rather than replacing it, so devices chosen earlier are
	 * notified too.
	 */
	public void shareHotSpot(ArrayList<SBDevice> contacts) {
		ArrayList<String> totalShare = new ArrayList<String>();
		totalShare.addAll(audioList);
		totalShare.addAll(videoList);
		totalShare.addAll(galleryList);
		totalShare.addAll(folderList);
		if(totalShare.size()==0)
		{
			Toast.makeText(mActivity, "Nothing selected",Toast.LENGTH_SHORT).show();
		}
		else
		{
			Map<String ,String> articleParams = new HashMap<String ,String>() ;
			articleParams.put("File_Count", ""+totalShare.size());
			MrFlurry.logEvent("Shared_File", articleParams);
		Toast.makeText(mActivity, "Files have been shared successfully!",Toast.LENGTH_LONG).show();
		if(!PreferenceUtil.getInstance().isToolTipShown(HelpTooltipEnum.SHAREBUTTON_TOOLTIP)){
			PreferenceUtil.getInstance().setTooltipShown(HelpTooltipEnum.SHAREBUTTON_TOOLTIP);
		}
		}
		ShareCircle c = CircleUtils.checkAndGetHotSpotCircle();		
		circlesToShare.clear();
		circlesToShare.add(c);
		devicesToShareWith.addAll(contacts);
		// true makes doInBackground send hotspot notifications and stop after the first circle.
		new SaveNewShareTask(true).execute(totalShare);
	}
			
	/**
	 * Builds the message sent to LAN peers. It attaches a snapshot of the file list to the circle,
	 * replacing its snapshot list, and then wraps this device's identity and that circle in a
	 * contact record.
	 */
	private SBContactInfo getContactForSharingToLANUser(ShareCircle c,
			List<FileDetailHolder> fileList) {
		String json = new BuildDirectoryTree(mActivity).getJsonNode(fileList);
		// The snapshot takes the circle's current highest version id, which is the row just
		// inserted by doInBackground for this circle.
		int versionid = mscd.getMaxVersionIdOfCircle(c.getClientId());
		ShareSnapshot sharesnapshot = new ShareSnapshot();
		sharesnapshot.setVersionShare(json);
		ArrayList<ShareSnapshot> shareSnapshots = new ArrayList<ShareSnapshot>();
		sharesnapshot.setState(ShareSnapshot.State.ADDED);
		sharesnapshot.setVersionId(versionid);
		// -1 marks the snapshot as having no earlier version.
		sharesnapshot.setPreviousVersionId(-1);
		shareSnapshots.add(sharesnapshot);
		c.setShareSnapshots(shareSnapshots);

		SBContactInfo contact = new SBContactInfo();
		Number160 peerid = PreferenceUtil.getInstance()
				.getUidNumber160();
		Integer deviceid = PreferenceUtil.getInstance().getDeviceId();
		
		contact.setPeerId(peerid.toString());
		contact.setPhoneNumber(PreferenceUtil.getInstance().getPhoneNumber());
		contact.setCountryCode(PreferenceUtil.getInstance().getCountryCode());
		// Falls back to the device name when no user name is stored; the device entry below uses
		// the same rule.
		contact.setName(PreferenceUtil.getInstance().getUserName() == null ? PreferenceUtil
				.getInstance().getDeviceName()
				: PreferenceUtil.getInstance().getUserName());
		
			SBDevice device = SBPlatformImpl.getInstance().getSBPeer()
					.getPeerDevice();
			device.status("Y");
			device.setDeviceType(SBDevice.DEVICE_TYPE.MOBILE);
			device.setName(PreferenceUtil.getInstance().getUserName() == null ? PreferenceUtil
					.getInstance().getDeviceName()
					: PreferenceUtil.getInstance().getUserName());						
			
			ArrayList<ShareCircle> list = new ArrayList<ShareCircle>();
			list.add(c);
			device.setShareCircles(list);
			HashMap<Integer, SBDevice> map = new HashMap<Integer, SBDevice>();
			// The contact carries exactly one device, keyed by this device's id, and that device
			// lists only circle c.
			map.put(deviceid, device);
						
		contact.setSbdevices(map);
		return contact;
	}
		
	/**
	 * The circles are fixed at construction: a copy of circlesToShare, plus any device circles the
	 * caller adds before execute().
	 */
	private class SaveNewShareTask extends AsyncTask<ArrayList<String>, Void, Void> {					
		boolean isHotspot = false;
		final ArrayList<ShareCircle> circles;
	
		public SaveNewShareTask(boolean isHotspot) {
			this.isHotspot = isHotspot; 			
			circles = new ArrayList<ShareCircle>(circlesToShare);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Created on the UI thread before doInBackground runs, which relies on it being
			// non-null.
			if(fileDataSource == null){
				fileDataSource = new FileDataSource(mActivity);
			}			
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs after all versions, files and the timeline entry are written, so the home
			// screen reloads complete data.
			Intent intent = new Intent(HomeScreenFragment.HOME_SCREEN_REFRESH);
			LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
			PlatformUtil.saveCircles();			
		}
	
		/**
		 * Sends only when the circle is named "hotspot" and files exist; each device in
		 * devicesToShareWith gets the same contact record.
		 */
		private void checkForHotSpotNotification(ShareCircle c , List<FileDetailHolder> fileList) {
			if(c.getCircleName().equalsIgnoreCase("hotspot") && !fileList.isEmpty()){
				SBContactInfo contact = getContactForSharingToLANUser(c, fileList);
				for (SBDevice d : devicesToShareWith) {
					PlatformUtil.sendLanNotificationMessage(contact, d);					
				}
			}
		}
	
		/**
		 * A "lan" circle notifies every device currently found on the network.
		 */
		private void checkForLanGroupNotification(ShareCircle c ,List<FileDetailHolder> fileList) {
			if(c.getCircleName().equalsIgnoreCase("lan") && !fileList.isEmpty()){
				SBContactInfo contact = getContactForSharingToLANUser(c, fileList);
				ArrayList<SBDevice> devices = PlatformUtil.getNetworkDevices();
				for (SBDevice d : devices) {
					PlatformUtil.sendLanNotificationMessage(contact, d);
				}
			}else{
				// Circles not named "lan", or "lan" circles with no files, are checked as single
				// LAN contacts instead.
				checkForLanUserNotification(c,fileList);
			}
		}
				
		/**
		 * Uses the stored circle with the same client id, not c. Only selected devices whose peer
		 * id is among that circle's peers are notified, and a match switches the stored circle's
		 * type to CONTACT.
		 */
		private void checkForLanUserNotification(ShareCircle c, List<FileDetailHolder> directoryNodes) {
			if (ShareCircle.Type.LANCONTACT.equals(c.getType()) && !directoryNodes.isEmpty()) {
				ShareCircle lanContactCircle = CircleUtils.getCircleWithClientId(c.getClientId());
				SBContactInfo contact = getContactForSharingToLANUser(lanContactCircle,directoryNodes);
				for (SBDevice d : devicesToShareWith) {
					if (lanContactCircle.getCirclePeers().contains(d.getPeerId())) {
						lanContactCircle.setType(ShareCircle.Type.CONTACT);
						PlatformUtil.sendLanNotificationMessage(contact, d);
					}
				}
			}
		}
		
		@Override
		protected Void doInBackground(ArrayList<String>... params) {
			// nothing or nobody was selected, so there is nothing to save or send
			if (params[0].isEmpty() || circles.isEmpty())
				return null;
			long snapshotid = -1;
			// The type comes from the first path only, pluralised when more than one path is
			// shared, even if the files are of mixed types.
			String mimetype = FileUtils.getFileTypeString(params[0].get(0));
			if(params[0].size() > 1)
			   mimetype +="s";
			PackageManager pm = mActivity.getPackageManager();
			for (ShareCircle c : circles) {
				// Circles still in state NEW get their details added before a version row is
				// created for them.
				if (c.getState().equals(ShareCircle.State.NEW)) {					
					CircleUtils.addCircleDetails(c);
				}				
				// Each circle gets its own version row, and its id links every file record stored
				// for this circle.
				long rowid = mscd.insertVersionDetails(c.getClientId(), getUserTag());
				snapshotid = rowid;
				Console.log("snapshot",rowid+"");
				List<String> filesPaths = params[0];
				// Each directory is stored as D, each file as F.
				List<FileDetailHolder> fileList = new ArrayList<FileDetailHolder>();
				for (String filePath : filesPaths) {
					String type = "F";
					File file = new File(filePath);
					if (file.isDirectory()) {
						type = "D";
					}
					FileDetailHolder fileHolder;
					// APK archives are named after their app label when the package can be parsed.
					// A failed parse yields null and keeps the plain file name.
					if (filePath.endsWith(".apk")) {
						PackageInfo packageInfo = pm.getPackageArchiveInfo(
								filePath, 0);
						String appName = packageInfo == null ? null : packageInfo.applicationInfo
								.loadLabel(pm).toString();
						Console.log("FILEPATH" + appName + "~~~" + filePath);
						// For example, an archive whose label reads "Notes" is stored as
						// "Notes.apk", whatever its file name.
						String filename = appName == null ? file.getName() : appName + "." + "apk" ;
						Console.log("FILENAME " + filename);
						fileHolder = new FileDetailHolder(
								filename, file.getAbsolutePath(),
								type);
					} else {
						fileHolder = new FileDetailHolder(file.getName(), file
								.getAbsolutePath(), type);
					}					
					fileList.add(fileHolder);
					// Stored once per circle, so sharing three files with two circles writes six
					// file records.
					fileDataSource.addFile(fileHolder, rowid);
					
				}
				// The hotspot path handles only the first circle, which shareHotSpot sets as the
				// only circle.
				if (isHotspot) {
					checkForHotSpotNotification(c ,fileList);
					break;
				}else{					
					checkForLanGroupNotification(c, fileList);					
				}				
				
				
				

			}
			// snapshotid is the version row of the last circle handled.
			addTimelineData(circles, snapshotid , mimetype);
			return null;
		}
		
	}
	
}
