/*
 * Drives an animated expandable list of timeline entries: each group row is a header summarising
 * one share, and each group has exactly one child row that shows the shared items in a grid plus
 * action buttons. Group headers take one of two paths by item type, shared by the user or shared
 * to the user, and both fill a recycled ViewHolder. The child row loads its item list from
 * FileDataSource for shares by the user or from ContactsCircleShareData for shares to the user,
 * and its buttons hand that same list to the reshare, download or view handlers. A download first
 * compares the total item size with free external storage, then starts a FileDownloadTask,
 * directly for one item or after a confirmation dialog for more, and opens the downloads screen.
 */
package com.norvatec.fileshare.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.StatFs;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sb.platform.common.DirectoryNode;
import com.sb.platform.core.SBContactInfo;
import com.sb.platform.core.ShareCircle;
import com.sb.platform.core.TimelineItem;
import com.sb.platform.core.TimelineShareCircle;
import com.sb.platform.core.vicinage.LocalPeerManager;
import com.norvatec.fileshare.ContactFolderShareTabActivity;
import com.norvatec.fileshare.ExpandableHeightGridView;
import com.norvatec.fileshare.FileDownloadTask;
import com.norvatec.fileshare.R;
import com.norvatec.fileshare.db.ContactsCircleShareData;
import com.norvatec.fileshare.db.FileDataSource;
import com.norvatec.fileshare.menuactivity.MyDownloadActivity;
import com.norvatec.fileshare.share.ShareCircleActivity;
import com.norvatec.fileshare.utils.CircleUtils;
import com.norvatec.fileshare.utils.CommonUtil;
import com.norvatec.fileshare.utils.FileUtils;
import com.norvatec.fileshare.widgets.AnimatedExpandableListView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashSet;

//The base adapter for timeline screen list view
@SuppressLint("InflateParams")
public class HomescreenTimelineAdapter  extends AnimatedExpandableListView.AnimatedExpandableListAdapter{
	
	private Activity activity;
	private LayoutInflater inflater=null;
	/**
	 * Backing list indexed directly by group position; the adapter keeps a reference to the
	 * caller's list, not its own copy.
	 */
	private ArrayList<TimelineItem> data;
	/**
	 * Shared by every getGroupView call and reassigned on each bind, so it only holds the views of
	 * the header currently being bound.
	 */
	private ViewHolder holder=null;
	private Boolean isListExpand =false;
	private ExpandableListView listview;
	/**
	 * Source of the file lists for items shared to the user.
	 */
	private ContactsCircleShareData contactCircleShareData;
	private PackageManager pm;
	/**
	 * Source of the file rows for items shared by the user.
	 */
	private FileDataSource fileDataSource;

	//Constructor
	public HomescreenTimelineAdapter(Activity a, ArrayList<TimelineItem> d, ExpandableListView g){
		activity = a;
		data=d;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		fileDataSource=new FileDataSource(activity);
		contactCircleShareData = new ContactsCircleShareData(activity);
		pm = a.getPackageManager();
		listview = g;
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosititon) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * Builds a fresh child view on every call, ignoring convertView, because the grid contents,
	 * button visibility and button layout all depend on the group's share type and data.
	 */
	@Override
	public View getRealChildView(int groupPosition, int childPosition,boolean isLastChild, View convertView, ViewGroup parent) {
		View vi=inflater.inflate(R.layout.timeline_expandedchildren_item, null);
		final ArrayList<DirectoryNode> dataForClickListener;
		long clientid = -1;
		final TimelineItem ti = data.get(groupPosition);
		// Stays null when the item is neither type; the grid then gets a null list and neither
		// button layout is switched to visible here.
		ArrayList<DirectoryNode> expandViewDatalist = null;
		boolean sharedbyme = false;

		if(ti.getType().equals(TimelineItem.Type.SHARED_BY_ME)){
			// The share info map must hold snapshotid as a Long, since unboxing a missing value
			// throws NullPointerException.
			long rowid = (Long) ti.getShareinfo().get("snapshotid");
			expandViewDatalist = fileDataSource.getAllFilesForRowId(rowid);
			sharedbyme = true;
		}
		else if(ti.getType().equals(TimelineItem.Type.SHARED_TO_ME)){
			// circleid, deviceid and versionid must all be present as Long values; only clientid
			// may be missing, in which case clientid keeps its default of -1.
			long circleid = (Long) ti.getShareinfo().get("circleid");
			long deviceid = (Long) ti.getShareinfo().get("deviceid");
			long versionid = (Long) ti.getShareinfo().get("versionid");
			Long clientidValue = (Long) ti.getShareinfo().get("clientid");
			if(clientidValue != null)
				clientid = clientidValue;
			// The long ids are narrowed to int for this lookup, so they are expected to fit in int
			// range.
			expandViewDatalist = contactCircleShareData.getVersionShareInstance(ti.getNotificationFromPeerId(),(int) deviceid,(int) circleid,(int) versionid);
			sharedbyme = false;
		}
			
		ExpandableHeightGridView gridView = (ExpandableHeightGridView)vi.findViewById(R.id.expandedgridview);
		gridView.setExpanded(true);
		TextView emptyView = (TextView)vi.findViewById(R.id.empty);
		// The grid shows this TextView in place of tiles whenever its adapter reports no items.
		gridView.setEmptyView(emptyView);
		gridView.setAdapter(new TimelineImageAdapter(activity,expandViewDatalist,pm,sharedbyme,ti.getNotificationFromPeerId()));
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
			}
		});
		
		// Captured as final for the button listeners; it is the same list the grid displays.
		dataForClickListener = expandViewDatalist;		
		Button fwdButton = (Button)vi.findViewById(R.id.forwardcont);
		Button downloadButton = (Button)vi.findViewById(R.id.downloadcont);
		Button viewButton = (Button)vi.findViewById(R.id.viewcont);
		
		LinearLayout downloadViewButtonLayout = (LinearLayout)vi.findViewById(R.id.sharedtomell);
		LinearLayout forwardButtonLayout = (LinearLayout)vi.findViewById(R.id.sharedbymell);
		
		if(ti.getType().equals(TimelineItem.Type.SHARED_BY_ME)){
			//View forward buttons.
			forwardButtonLayout.setVisibility(View.VISIBLE);
		}
		else if(ti.getType().equals(TimelineItem.Type.SHARED_TO_ME)){
			//View download and view buttons.
			downloadViewButtonLayout.setVisibility(View.VISIBLE);
			
			//we need to check whether we have shared a single folder. if yes, hide the download button and adjust the view button to take the full space
			if(expandViewDatalist != null && expandViewDatalist.size() >0){
				DirectoryNode dn = expandViewDatalist.get(0);
				// Only the first node decides the layout: if it is a directory, the download
				// button is removed and the view button is padded and stretched across the row.
				if(dn.isDirectory()){
					downloadButton.setVisibility(View.GONE);
					
					int valueInPixels = (int) activity.getResources().getDimension(R.dimen._115sdp);
					viewButton.setPadding(valueInPixels, 0, valueInPixels, 0);
					
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
					params.weight = ViewGroup.LayoutParams.MATCH_PARENT;
					viewButton.setLayoutParams(params);
				}
			}
		}
		
		// Reshare passes every node of this child's list to the share screen.
		fwdButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				processReshare(dataForClickListener);
			}
		});
		
		// Whether the download runs over the local network is decided from the timeline item's
		// circle name.
		downloadButton.setOnClickListener(new View.OnClickListener() {		
			public void onClick(View v) {	
				String circleName = ti.getCircleName();
				boolean isLan = CircleUtils.isLocalCircle(circleName);
				processDownload(dataForClickListener,ti.getNotificationFromPeerId(),circleName,isLan);
			}
		});
		
		final ArrayList<DirectoryNode> finallist = expandViewDatalist;		

		// A directory as first node selects page 4, a file selects the page FileUtils maps its
		// name to, and a null or empty list leaves page 0.
		viewButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { 
				int itempage = 0;
				
				if(finallist != null && finallist.size() >0){
					DirectoryNode dn = finallist.get(0);
					if(dn.isDirectory()){
						itempage = 4;
					}
					else{
						itempage = FileUtils.getTabNumber(dn.getName());
					}
				}
				
				// Falls back to "..." as the screen title when the peer is not known to
				// LocalPeerManager.
				SBContactInfo si = LocalPeerManager.getInstance().getContactInfo(ti.getNotificationFromPeerId());
				String s = (si == null) ? "..." : si.getName(); 
				Intent intent = new Intent(activity, ContactFolderShareTabActivity.class);
				intent.putExtra("action_title",s);
				intent.putExtra("itempage", itempage);
				intent.putExtra("peerid",ti.getNotificationFromPeerId());				
				activity.startActivity(intent);
			}
		});	

		return vi;
	}

	/**
	 * Multiplies by screen density and truncates toward zero; for example 10 dp at density 2.75
	 * gives 27.5, returned as 27 pixels.
	 */
	public int convertDPToPixel(int dp)
	{

		float scaledValue = dp * activity.getResources().getDisplayMetrics().density;
		return (int) scaledValue;

	} 
		


	/**
	 * Turns each node's path into a File and opens the share screen for a result; the list must
	 * not be null, since it is iterated directly.
	 */
	public void processReshare(ArrayList<DirectoryNode> dataForClickListener){
		ArrayList<File> selectedFiles = new ArrayList<File>();
		for(DirectoryNode node : dataForClickListener){
			File f = new File(node.getPath());
			selectedFiles.add(f);
		}
		
		// The circle id comes from the intent that launched the hosting activity, not from the
		// timeline item, and is -1 if absent.
		int circleclientid = activity.getIntent().getIntExtra("circle", -1);
		
		Intent intent = new Intent(activity,ShareCircleActivity.class);
		intent.putExtra("AlreadySharedFiles",selectedFiles);
		intent.putExtra("circle", circleclientid);
		// The result goes back to the hosting activity's onActivityResult with request code 777.
		activity.startActivityForResult(intent,777);
	}
	
	/**
	 * Free space is checked against the summed sizes first; the nodes are then copied into an
	 * insertion-ordered set, which also drops duplicates as judged by DirectoryNode equality.
	 */
	public void processDownload(ArrayList<DirectoryNode> dataForClickListener,String peerId,String circleName,boolean isLan){
		if(isDiskSpaceUsable(dataForClickListener)){
			//instantiate the LinkedHashSet to maintain order
			LinkedHashSet<DirectoryNode> selectedItemForDownload = new LinkedHashSet<DirectoryNode>();
			for(DirectoryNode node : dataForClickListener){
				selectedItemForDownload.add(node);
			}
			
			// One node, or none, starts the task at once; a share of three files instead shows the
			// dialog asking about 3 files.
			if (selectedItemForDownload.size() > 1) {
				// Show the number of files dialog here
				showDownloadAllDialog(selectedItemForDownload,peerId,circleName,isLan);
			} else {
				// The source tag is "timeline:" plus the circle name; running on the thread pool
				// keeps the task from queuing behind serial AsyncTasks, and the downloads screen
				// opens without waiting for it.
				FileDownloadTask downloadTask = new FileDownloadTask(peerId,"timeline:" + circleName,isLan);
				downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						selectedItemForDownload);
				Intent intent = new Intent(activity, MyDownloadActivity.class);
				activity.startActivity(intent);
			}
		}
		else {
			showDiskSpaceDialog();
		}
	}

	/**
	 * Each group has one child row holding the whole grid, however many files the share contains.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return data.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return data.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * Reuses the header and its holder when convertView is given, otherwise inflates and tags a
	 * new one; an empty list leaves the header unbound, and items of neither type keep whatever
	 * the recycled view last showed.
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,View convertView, ViewGroup parent) {
		
		View vi=convertView;
		if(convertView==null){
			vi = inflater.inflate(R.layout.hometimelineheader, null);
			holder=new ViewHolder();
			holder.notiftext = (TextView)vi.findViewById(R.id.notiftext);
			holder.notiftime = (TextView)vi.findViewById(R.id.notiftime);
			holder.notiffrom = (TextView)vi.findViewById(R.id.fromname);
			holder.listImage = (ImageView)vi.findViewById(R.id.list_image);
			holder.checkStatus = (ImageView)vi.findViewById(R.id.checkimg);
			vi.setTag(holder);
		}
		else{
			holder=(ViewHolder)vi.getTag();
		}
		
		if(!data.isEmpty()){
			TimelineItem timelineItem = data.get(groupPosition);
			if(timelineItem.getType().equals(TimelineItem.Type.SHARED_BY_ME)){
				processGroupItemSharedByMe(holder, timelineItem);
			}
			else if(timelineItem.getType().equals(TimelineItem.Type.SHARED_TO_ME)){
				processGroupItemSharedToMe(holder, timelineItem);
			}
		}
		return vi;
		
	}
	
	/**
	 * A missing clientid becomes -1 and gives the default "with you" wording; 0 selects the public
	 * wording and 1 the Wi-Fi wording.
	 */
	public void processGroupItemSharedToMe(ViewHolder holder,TimelineItem timelineItem){
		Long circleclientid = (Long) timelineItem.getShareinfo().get("clientid");
		if(circleclientid == null){
			circleclientid = (long) -1;
		}
		
		Long timestamp = timelineItem.getNotificationTime();
		// Day, short month and 24-hour time in the default locale and time zone, for example 5 Mar
		// 14:07.
		String sharingDate = new SimpleDateFormat("d MMM").format(timestamp);
		String tTime = new SimpleDateFormat("HH:mm").format(timestamp);
		String tsText = sharingDate+" "+tTime;
		holder.notiftime.setText(tsText);		
		String text = "Shared " + timelineItem.getMimeType() + " with you"; 
		if(circleclientid == 0)
			text = "Shared " + timelineItem.getMimeType() + " with Public";
		else if(circleclientid == 1)
			text = "Shared " + timelineItem.getMimeType() + " with Wi-Fi Network";
		
		holder.notiftext.setText(text);

		SBContactInfo si = LocalPeerManager.getInstance().getContactInfo(timelineItem.getNotificationFromPeerId());
		if(si == null) 
			System.out.println();

		String s = (si == null) ? "..." : si.getName();
		//if name is with _ then we need to remove extra part
		String displayName = s;
					
		// Only the part before the first underscore is shown, so "Ann_phone" becomes "Ann".
		if(s.contains("_"))
			displayName = s.substring(0, s.indexOf("_"));

		holder.notiffrom.setText(displayName);
		
		holder.checkStatus.setImageResource(R.drawable.recieve);
		// The placeholder is set first so a recycled row never keeps another contact's photo when
		// this contact has none or its thumbnail fails to load.
		holder.listImage.setImageResource(R.drawable.empty_profile);
		
		if(si != null && si.getPhotoId() > 0) {
			Bitmap thumbnail = CommonUtil.fetchThumbnail(si.getPhotoId(),activity);
			if (thumbnail != null) {
				holder.listImage.setImageBitmap(thumbnail);
			}
		}		
	}
	
	/**
	 * Joins the names of recipient circles known to CircleUtils, skipping unknown circles and null
	 * names, cutting each at its first underscore.
	 */
	public void processGroupItemSharedByMe(ViewHolder holder,TimelineItem timelineItem){
		ArrayList<TimelineShareCircle> toCircle = timelineItem.getNotificationTo();
		String abc = "";
		int i = 0;	
		for(TimelineShareCircle circle : toCircle){
			ShareCircle sc = CircleUtils.getCircleWithClientId(circle.getCircleClientId());
			if(sc != null){
				String circleName = sc.getCirclesModifiedName(sc.getCircleName());
				if(circleName == null)
					continue;
				
				if(circleName.contains("_")){
					//if name is with _ then we need to remove extra part
					circleName = circleName.substring(0, circleName.indexOf("_"));
				}	
				// i counts names already added, so the comma separator goes only between names.
				if(i > 0)
					abc+=", ";
				abc+=circleName;

				i++;
			}
		}

		// The joined text is cut to 8 characters plus an ellipsis: "Family, Work" (12 characters)
		// becomes "Family, ..."; with no known circles it stays empty.
		if(abc.length() > 8)
			abc = abc.substring(0, 8)+"...";

		String text = "Shared " + timelineItem.getMimeType() + " with " + abc;
		
		holder.notiftext.setText(text);

		Long timestamp = timelineItem.getNotificationTime();
		String sharingDate = new SimpleDateFormat("d MMM").format(timestamp);
		String tTime = new SimpleDateFormat("HH:mm").format(timestamp);
		String tsText = sharingDate +"  "+ tTime;
		holder.notiftime.setText(tsText);

		// Only SINGLE_TICK shows the check mark; every other status shows the clock.
		if(timelineItem.getStatus().equals(TimelineItem.Status.SINGLE_TICK))
			holder.checkStatus.setImageResource(R.drawable.single_check);
		else
			holder.checkStatus.setImageResource(R.drawable.clock_icon);

		// The sender label is always You, while the photo still comes from the contact for the
		// notification's peer id.
		String fromName = "You";
		holder.notiffrom.setText(fromName);

		SBContactInfo si = LocalPeerManager.getInstance().getContactInfo(timelineItem.getNotificationFromPeerId());
		
		holder.listImage.setImageResource(R.drawable.empty_profile);
		if(si != null && si.getPhotoId() > 0) {
			Bitmap thumbnail = CommonUtil.fetchThumbnail(si.getPhotoId(),activity);
			if (thumbnail != null){
				holder.listImage.setImageBitmap(thumbnail);
			}
		}		
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public int getRealChildrenCount(int groupPosition) {
		return 1;
	}

	/**
	 * Private class used to encapsulate the views for recycling/holder pattern
	 * inside listview
	 */
	private static class ViewHolder {

		public TextView notiftext;
		public TextView notiftime;
		public TextView notifto;
		public TextView notiffrom;
		public ImageView listImage;
		public ImageView checkStatus;
	}
	
	/**
	 * Sums every node's size and compares it with free bytes on external storage, where equal
	 * counts as enough; a node with a null size throws while unboxing.
	 */
	private boolean isDiskSpaceUsable(ArrayList<DirectoryNode> selectedItemForDownload){
		Long filesSize = 0L;
		for(DirectoryNode node : selectedItemForDownload){
			Long size = node.getFileSize();
			filesSize = filesSize + size;
		}
		
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Both factors are widened to long before multiplying, so 4096-byte blocks times 1,000,000
		// available blocks gives 4,096,000,000 without int overflow.
		@SuppressWarnings("deprecation")
		long freeDiskSapceBytesAvailable = (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();
		if(freeDiskSapceBytesAvailable >= filesSize)
			return true;
		else
			return false;
	}
	
	/**
	 * Informational only: the single button just closes the dialog and no download starts.
	 */
	private void showDiskSpaceDialog(){
		new AlertDialog.Builder(activity)
		.setTitle("Insufficient Storage")
						.setMessage(
								"You can't download files because you don't have enough disk space.")
								.setPositiveButton("ok",
										new DialogInterface.OnClickListener() {
					public void onClick(
							final DialogInterface dialog,
							final int whichButton) {
						dialog.dismiss();
					}
							}).create().show();
	}
	
	/**
	 * The message names the item count; only OK starts the download and opens the downloads
	 * screen, while cancel just closes the dialog.
	 */
	private void showDownloadAllDialog(final LinkedHashSet<DirectoryNode> selectedItemForDownload,final String peerId,final String circleName,final boolean isLan){
		new AlertDialog.Builder(activity)
		.setTitle("Download Files")
						.setMessage(
								"Are you sure you want to download all "
										+ selectedItemForDownload.size()
										+ " files ?")
										.setPositiveButton("ok",
												new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
								FileDownloadTask task = new FileDownloadTask(peerId,"timeline:" + circleName,isLan);
								task.executeOnExecutor(
										AsyncTask.THREAD_POOL_EXECUTOR,
										selectedItemForDownload);
								Intent intent = new Intent(activity, MyDownloadActivity.class);
								activity.startActivity(intent);
							}
												})
												.setNegativeButton("cancel",
														new DialogInterface.OnClickListener() {

													public void onClick(
															DialogInterface dialog,
															int whichButton) {
														dialog.dismiss();
													}
												}).create().show();
	}
}
