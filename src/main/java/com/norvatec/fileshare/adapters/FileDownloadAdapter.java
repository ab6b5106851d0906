/*
 * Builds one list row per DownloadDetail, showing the file name, the sender's name from
 * LocalPeerManager, the size with an offline marker, a LAN icon and a progress wheel. Each row
 * wires three actions: a pause/resume toggle, a cancel-or-clear button and a tap that opens the
 * file through an ACTION_VIEW intent. The platform calls take the download directory from
 * PreferenceUtil plus the row's uid and remote file path. getFileType picks the MIME type used
 * when opening.
 */
package com.norvatec.fileshare.adapters;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.sb.platform.core.SBDevice;
import com.sb.platform.core.downloadnew.DownloadStatus;
import com.sb.platform.core.util.DownloadDetail;
import com.sb.platform.core.vicinage.LocalPeerManager;
import com.sb.platform.platforminterface.SBPlatformImpl;
import com.norvatec.fileshare.R;
import com.norvatec.fileshare.fragments.DownloadFragment;
import com.norvatec.fileshare.utils.AlertUtil;
import com.norvatec.fileshare.utils.FileUtils;
import com.norvatec.fileshare.utils.PreferenceUtil;
import com.todddavies.components.progressbar.ProgressWheel;

import java.io.File;
import java.util.ArrayList;

public class FileDownloadAdapter extends BaseAdapter {
	private Activity activity;
	/**
	 * The caller's list itself, not a copy; getCount reads its size on every call.
	 */
	private ArrayList<DownloadDetail> data;
	/**
	 * The inflater belongs to this adapter instance and comes from its activity.
	 */
	private LayoutInflater inflater = null;
	/**
	 * Handed on to the cancel confirmation dialog.
	 */
	private DownloadFragment downloadFragment;
	public FileDownloadAdapter(Activity activity, ArrayList<DownloadDetail> contextKeys, DownloadFragment downloadFragment) {
		this.activity = activity;
		data = contextKeys;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.downloadFragment = downloadFragment;
	}

	public int getCount() {
		return data.size();
	}

	/**
	 * Returns the boxed position, not the DownloadDetail; code needing the record must index data
	 * itself.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Reuses convertView and its tagged ViewHolder when given, otherwise inflates a row and caches
	 * its child views. All listeners are set again on every call, so a recycled row acts on the
	 * item now at this position.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		ViewHolder holder;
		if (convertView == null) {
			vi = inflater.inflate(R.layout.download_list_row, null);
			holder = new ViewHolder();
			holder.name = (TextView) vi.findViewById(R.id.name);
			holder.downloadUserName = (TextView) vi.findViewById(R.id.downloadUserName);
			holder.progressBar = (ProgressWheel) vi.findViewById(R.id.progressBarTwo);
			holder.btnCancel = (ImageView) vi.findViewById(R.id.btnCancel);
			holder.fileSize = (TextView) vi.findViewById(R.id.fileSize);
			holder.wifiUser = (ImageView) vi.findViewById(R.id.wifiUser);
			vi.setTag(holder);
		} 
		else
		{
			holder = (ViewHolder)vi.getTag();
		}
		// Not cached in the holder, so it is looked up on every call.
		ToggleButton toggleButton = (ToggleButton)vi.findViewById(R.id.toggleButton);
		DownloadDetail dwnlDetail = data.get(position);
		if (dwnlDetail != null) {
			if (dwnlDetail.isLan()) {
				holder.wifiUser.setVisibility(View.VISIBLE);
			} else {
				holder.wifiUser.setVisibility(View.GONE);
			}
			DownloadStatus downloadStatus = dwnlDetail.getDownloadStatus();
			final String uid = dwnlDetail.getUid(); 
			final int deviceId = dwnlDetail.getDeviceId();
			final String filenamefullpath = dwnlDetail.getFilename();
			final String remoteFilePath = dwnlDetail.getRemoteFilePath();
			String downloadUserName = "Unknown";
			String offlinestatus = "";
			// With no device found, or a device with no name, the row shows "Unknown" and no
			// offline marker.
			final SBDevice remoteContact = LocalPeerManager.getInstance().getDevice(uid, deviceId);
			if (remoteContact != null) {
				String contactName = remoteContact.getName();
				if (contactName != null) {
					downloadUserName = contactName;
					if (remoteContact.getStatus().equals(SBDevice.Status.OFFLINE)) {
						offlinestatus = " (offline)";
					}
				}
			}
			final String filesizeInBytes = dwnlDetail.getFilesize();
			// Takes the text after the last slash, e.g. "/sdcard/a/song.mp3" gives "song.mp3".
			String[] array = filenamefullpath.split("/");
			final String filename = array[array.length-1];
			// Names of 30 characters or more keep their first 30 plus "...", so a name of exactly
			// 30 characters also gets the ellipsis.
			if(filename.length()>=30)
				holder.name.setText(filename.substring(0, 30)+"...");
			else
				holder.name.setText(filename);
			holder.downloadUserName.setText(downloadUserName);
			// The size string is parsed as a base-10 long; text that is not numeric throws
			// NumberFormatException here.
			String filesize = FileUtils.humanReadableByteCount(Long.parseLong(filesizeInBytes, 10), true);
			holder.fileSize.setText(filesize + offlinestatus);
			// Truncates the parsed float, so "99.9" gives 99 and the toggle stays enabled until
			// exactly 100 is reported.
			final int percentage = (int) Float.parseFloat(dwnlDetail.getPercentage());
			// The wheel takes degrees out of 360, so 50% becomes 180.
			holder.progressBar.setProgress((int) (percentage * 3.6));
			holder.progressBar.setText(percentage + "%");
			if(percentage == 100)
			{
				toggleButton.setEnabled(false);
			}
			else
			{
				toggleButton.setEnabled(true);
				// A checked toggle means the download is paused.
				if(downloadStatus != null  && downloadStatus.equals(DownloadStatus.PAUSED))
				{
					toggleButton.setChecked(true);
				}
				else
				{
					toggleButton.setChecked(false);
				}
				toggleButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						String downlaodDirectory = PreferenceUtil.getInstance().getDownloadLocation();
						// The ToggleButton has already flipped its state when this runs, so
						// checked means the user has just asked to pause.
						if(toggleButton.isChecked())
						{
							SBPlatformImpl.getInstance().pauseDownload(downlaodDirectory,uid,remoteFilePath);
							Toast.makeText(activity,"Download paused",Toast.LENGTH_SHORT).show();
						}
						else
						{
							SBPlatformImpl.getInstance().resumeDownload(downlaodDirectory,uid,remoteFilePath);
							Toast.makeText(activity,"Download resumed",Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
			holder.btnCancel.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					// Unfinished downloads need confirmation in a dialog; finished ones are
					// cleared from the list at once.
					if(percentage < 100)
					{	
						AlertUtil.downloadCancelAlert(activity, "Download cancel", "Are you sure to cancel the file download?",uid,remoteFilePath,downloadFragment,remoteContact,dwnlDetail.isLan(),percentage);
					}
					else
					{
						String downlaodDirectory = PreferenceUtil.getInstance().getDownloadLocation();
						SBPlatformImpl.getInstance().clearDownload(downlaodDirectory, uid,remoteFilePath);
						Toast.makeText(activity,"File has been cleared from the list " ,Toast.LENGTH_SHORT).show();
					}
				}
			});
			
			RelativeLayout rl = (RelativeLayout)vi.findViewById(R.id.downloadlist);
			rl.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					Intent intent = new Intent();
			        intent.setAction(Intent.ACTION_VIEW);
			        PreferenceUtil preferences = PreferenceUtil.getInstance();
			        // Joins the two strings with no separator added, so the download location must
			        // end with one.
			        File filepath = new File(preferences.getDownloadLocation()+filename);  
			        String filetype = getFileType(filename);
			        // An unrecognised extension gives a toast; a known type with no app to handle
			        // it gives a dialog.
			        if(filetype != null)
			        {
			        	 try{
			        			intent.setDataAndType(Uri.fromFile(filepath), filetype);
			        			activity.startActivity(intent);      
			        		  	 }
			        		  	 catch(ActivityNotFoundException e)
			        		  	 {
			        		  		AlertUtil.showNoApplicationDialog(activity);
			        		  	 }
			        }
			        else
			        {
			        	Toast.makeText(activity,"Not able to open the file",Toast.LENGTH_SHORT).show();
			        }
				}
		});
		}
		return vi;
	}
	
	 /**
	  * Tests the name against audio, video, image, archive and text patterns in that order, and
	  * the first match wins, so "x.raw" is audio though raw is also in the image list. Returns
	  * null when nothing matches, e.g. "notes.docx".
	  */
	 private String getFileType(String filename)
	 {
		String type = null;
		String typeaudio = "audio/*";
	 	String typevideo = "video/*";
	 	String typeimage = "image/*";
	 	String typetext = "text/*";
	 	String typepdf = "compressed/*";
	 
		// The i flag ignores case, and matches() must cover the whole name; ".+" needs a character
		// before the dot, so ".mp3" alone fails. mp[2-3]+ accepts mp2, mp3 and mp33.
		if (filename.matches("(?si).+\\.(mp[2-3]+|wav|aiff|au|m4a|ogg|raw|flac|mid|amr|aac|alac|atrac|awb|m4p|mmf|mpc|ra|rm|tta|vox|wma)")) {
			type = typeaudio;
		} else if (filename.matches("(?si).+\\.(mp[4]+|flv|wmv|webm|m4v|3gp|mkv|mov|mpe?g|rmv?|ogv|vob|avi|m1v|mts)")) {
			type = typevideo;
	    } else if (filename.matches("(?si).+\\.(gif|jpe?g|png|tiff?|wmf|emf|jfif|exif|raw|bmp|ppm|pgm|pbm|pnm|webp|riff|tga|ilbm|img|pcx|ecw|sid|cd5|fits|pgf|svg|pns|jps|icon?|jp2|mng|xpm|djvu)")) {
	    	type=typeimage;
	    } else if(filename.matches("(?si).+\\.(zip|7z|lz?|[jrt]ar|gz|gzip|bzip|xz|cab|sfx|z|iso|bz?|rz|s7z|apk|dmg|epub|pdf)")) {
	    	// endsWith is case-sensitive, so "BOOK.PDF" passes the regex but falls through to the
	    	// compressed type.
	    	if(filename.endsWith(".apk"))
	    	{ 	type = "application/vnd.android.package-archive"; 
	    		return type;
	    	}
	    	else if(filename.endsWith(".epub"))
	    	{	type = "application/epub+zip";
	    		return type;
	    	}
	    	else if(filename.endsWith(".pdf"))
	    	{
	    		type = "application/pdf";
	    		return type;
	    	}
	    	else
	    	{
	    		type = typepdf;
	    	}
	    } else if(filename.matches("(?si).+\\.(txt|html?|json|csv|java|pas|php.+|c|cpp|xcf|bas|python|js|javascript|scala|xml|kml|css|ps|xslt?|tpl|tsv|bash|cmd|pl|pm|ps1|ps1xml|psc1|psd1|psm1|py|pyc|pyo|r|rb|sdl|sh|tcl|vbs|xpl|ada|adb|ads|clj|cls|cob|cbl|cxx|cs|csproj|d|e|el|go|h|hpp|hxx|l|m)")) {
	    	type = typetext;
		}
		return type;
	 }
	 
	/**
	 * Caches the child views of one inflated row so findViewById runs only once per row.
	 */
	private static class ViewHolder {
		public TextView fileSize;
		public TextView downloadUserName;
		public ProgressWheel progressBar;
		public ImageView btnCancel,wifiUser;
		public TextView name;
	}
}
