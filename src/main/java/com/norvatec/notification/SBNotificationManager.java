/*
 * Builds and posts the app's status-bar notifications for incoming shares, finished downloads,
 * auto-share prompts and an active hotspot. Each add method decodes the large icon, fills a
 * NotificationCompat builder, wraps a target activity in a PendingIntent and posts it under an id.
 * The id decides what a repeat does: shares always reuse tempId, downloads get one id per sender,
 * and auto-share and hotspot use fixed ids. The remove methods cancel by id.
 */
package com.norvatec.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.sb.platform.core.SBContactInfo;
import com.sb.platform.core.SBDevice;
import com.sb.platform.core.util.Console;
import com.sb.platform.notification.SBNotification;
import com.norvatec.fileshare.NavigationNew.NavigationActivity2;
import com.norvatec.fileshare.NotificationBroadcastReceiver;
import com.norvatec.fileshare.R;
import com.norvatec.fileshare.ShareAppHostpotActivity;
import com.norvatec.fileshare.db.OnlineUsersData;
import com.norvatec.fileshare.filepicker.GalleryShareActivity;
import com.norvatec.fileshare.menuactivity.MyDownloadActivity;
import com.norvatec.fileshare.utils.MrFlurry;
import com.norvatec.fileshare.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SBNotificationManager  
{
	/**
	 * A fixed id, so a new auto-share notification replaces the previous one instead of adding
	 * another.
	 */
	private static final int AutoShare_NotificationId=4;
    /**
     * Serves as both the notification id and the PendingIntent request code. That keeps the
     * hotspot intent apart from the request-code-0 intent that addNotification also aims at
     * NavigationActivity2. With the same code and component, FLAG_UPDATE_CURRENT would overwrite
     * one intent's extras with the other's.
     */
    private static final int HOTSPOT_NOTIFICATIONID = 45330;
    private Context context;
	/**
	 * Never changed, so every share notification is posted under id 1 and replaces the last one.
	 * With setOnlyAlertOnce, an update while it is still shown makes no sound or vibration.
	 */
	private int tempId = 1;
    /**
     * Supplies the timestamp that addAutoShareNotification passes to GalleryShareActivity.
     */
    private PreferenceUtil preferenceUtil=PreferenceUtil.getInstance();

	public SBNotificationManager(Context applicationcontext)
	{
		context = applicationcontext;
	}
	
	/**
	 * Posts one summary notification for a batch of incoming shares, and an empty array posts
	 * nothing. Several items give a count, such as "You have 3 new files". A single item is titled
	 * with the sender's name when OnlineUsersData knows it; otherwise it gets generic text, but
	 * only when isSharedContactDB is true.
	 */
	public void addNotification(SBNotification[] notifications,boolean isSharedContactDB)
	{
		Console.log("SBNotificationManager"+notifications);
		Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		

		// Placeholders only; every path that posts overwrites both entries.
		String[] content = new String[]{"Title","Message"};
		if(notifications.length!=0)
		{
			if(notifications.length>1)
			{
				content[0] = "Shareboard";
				content[1] = "You have "+notifications.length+" new files";				
			}
			else
			{
				String peerid = notifications[0].getFromPeerId();
				
				SBContactInfo sbcontact =new OnlineUsersData(context).getContact(peerid);
				 content[0] = "Shareboard";
				if(sbcontact!=null&&sbcontact.getName()!=null)
				{
					content[0] = sbcontact.getName() ;
					content[1] = "have shared new files with you";	
				}
				else {
					if(!isSharedContactDB)
					{
						// An unknown sender outside the shared-contact case returns before
						// anything is built, so no notification appears.
						return;
					}
						content[1] = "Your friend has shared new files with you";
				}
			}
			Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher_notification);
			final NotificationCompat.Builder alertBuilder = new NotificationCompat.Builder(context).setLargeIcon(bm)
					.setContentTitle(content[0]).setContentText(content[1]).setSmallIcon(R.drawable.status_icon).setSound(soundUri);
			
			// Vibration pattern: wait 0 ms, then alternate on and off durations in milliseconds.
			final NotificationCompat.Builder b = alertBuilder
					    .setVibrate(new long[] {0L, 100, 1000, 500, 300, 100, 100})
					    .setAutoCancel(true).setLights(Color.GREEN, 3000, 3000).setOnlyAlertOnce(true);

			Intent notificationIntent = new Intent(context, NavigationActivity2.class);
	    	notificationIntent.putExtra("isFromNotification", true);
	    	PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
	    	            notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	    	alertBuilder.setContentIntent(contentIntent);
	    	
	    	NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	    	mNotificationManager.notify(tempId, alertBuilder.build());
		}
	}
	
	
	public void removeNotification(int id)
	{
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(id);
	}
	
	
	/**
	 * Posts a download-complete notification that shows the notification's message. It also logs a
	 * Download_Complete event, adding the sender device's details when a device is given.
	 */
	public void addDownloadCompleteNotification(SBNotification notification, SBDevice device)
	{
		Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		String[] content = new String[]{"Download Complete",notification.getNotificationMessage()};

        Map<String, String> articleParams = new HashMap<String, String>();
        articleParams.put("Message", notification.getNotificationMessage());
        if(device!=null){
            articleParams.put("peerid", device.getPeerId() + ":"+ device.getDeviceId());
            articleParams.put("name", device.getName());
            articleParams.put("isWifi", device.isLocalPeer() + "");
        }
        MrFlurry.logEvent("Download_Complete", articleParams);

		String peerid = notification.getFromPeerId();
		// A fallback id from 0 to 999 for notifications without a sender peer id, so those usually
		// stack rather than replace each other.
		int randomid = (int) (Math.random()*1000);
		if(peerid!=null){
			// one notification id per sender, derived from the tail of the peer id
			String peerid1 = peerid.substring(peerid.length()-4, peerid.length()-1) ;
			randomid = peerid1.hashCode();
		}

        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher_notification);

        final NotificationCompat.Builder alertBuilder = new NotificationCompat.Builder(context).setLargeIcon(bm)
                .setContentTitle(content[0]).setContentText(content[1]).setSmallIcon(R.drawable.status_icon).setSound(soundUri);

        final NotificationCompat.Builder b = alertBuilder
                .setVibrate(new long[] {0L, 100, 1000, 500, 300, 100, 100})
                .setAutoCancel(true).setLights(Color.GREEN, 3000, 3000).setOnlyAlertOnce(true);

        // Tapping opens MyDownloadActivity. Request code 0 with FLAG_UPDATE_CURRENT means every
        // download notification shares one PendingIntent.
        Intent notificationIntent = new Intent(context, MyDownloadActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        alertBuilder.setContentIntent(contentIntent);

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(randomid, alertBuilder.build());
	 
	}
	
	/**
	 * Offers to share new files from a media bucket. Tapping opens GalleryShareActivity with the
	 * bucket name, the stored timestamp and an empty already-shared list, and dismissing it fires
	 * getDeleteIntent. An empty bucket name posts nothing, and bucketname must not be null.
	 */
	public void addAutoShareNotification(SBNotification notification,String bucketname)
	{
		Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		String[] content = new String[]{"Share New Files",notification.getNotificationMessage()};
		Long oldTime = preferenceUtil.getSystemTimestamp();

		Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher_notification);


		final NotificationCompat.Builder alertBuilder = new NotificationCompat.Builder(context).setLargeIcon(bm)
				.setContentTitle(content[0]).setContentText(content[1]).setSmallIcon(R.drawable.status_icon).setSound(soundUri);
		
		final NotificationCompat.Builder b = alertBuilder
				    .setVibrate(new long[] {0L, 100, 1000, 500, 300, 100, 100})
				    .setAutoCancel(true).setLights(Color.GREEN, 3000, 3000).setOnlyAlertOnce(true);
		if(!bucketname.isEmpty())
		{
			Console.log(new String[]{"here","going to open GalleryShareActivity"});
			ArrayList<String> AlreadySharedFiles = new ArrayList<String>();
			Intent notificationIntent = new Intent(context, GalleryShareActivity.class);
	    	notificationIntent.putExtra("name", bucketname);
			notificationIntent.putExtra("oldtime",oldTime);
	    	notificationIntent.putExtra("iscamerafilepath",true);
	    	notificationIntent.putStringArrayListExtra("AlreadySharedFiles", AlreadySharedFiles);
	    	
	    	PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
	    	            notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	    	alertBuilder.setContentIntent(contentIntent);
	    	alertBuilder.setDeleteIntent(getDeleteIntent());
	    	NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	    	mNotificationManager.notify(AutoShare_NotificationId, alertBuilder.build());
		}
	}

    /**
     * Broadcasts action notification_cancelled to NotificationBroadcastReceiver when the user
     * dismisses the auto-share notification.
     */
    protected PendingIntent getDeleteIntent()
    {
        Intent intent = new Intent(context, NotificationBroadcastReceiver.class);
        intent.setAction("notification_cancelled");
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }

    /**
     * Posts an ongoing notification naming the active hotspot, with no sound or vibration set. For
     * type "share", tapping opens ShareAppHostpotActivity; any other type opens
     * NavigationActivity2. Either way it passes the type, the hotspot name, the Wi-Fi state from
     * before the hotspot and an isFromHotspot flag. type must not be null, and the notice stays
     * until removeHotspotNofitication cancels it.
     */
    public void addHotspotNotification(SBNotification notification,String type,String hotspotname, boolean wifiStatebeforeHotspot)
	{
		String[] content = new String[]{"Hotspot Mode Active",hotspotname};

		Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher_notification);


		final NotificationCompat.Builder alertBuilder = new NotificationCompat.Builder(context).setLargeIcon(bm)
				.setContentTitle(content[0]).setContentText(content[1]).setSmallIcon(R.drawable.status_icon).setOngoing(true);
		

    	
	    Intent notificationIntent;
    	if(type.equals("share")){
			notificationIntent = new Intent(context, ShareAppHostpotActivity.class);
		}
    	else
		{
			notificationIntent = new Intent(context, NavigationActivity2.class);
		}
		notificationIntent.putExtra("type", type);
		notificationIntent.putExtra("name", hotspotname);
		notificationIntent.putExtra("wifiState", wifiStatebeforeHotspot);
		notificationIntent.putExtra("isFromHotspot", true);

		PendingIntent contentIntent = PendingIntent.getActivity(context, HOTSPOT_NOTIFICATIONID,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		alertBuilder.setContentIntent(contentIntent);

    	NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    	mNotificationManager.notify(HOTSPOT_NOTIFICATIONID, alertBuilder.build());
		
		
	}


    public void removeHotspotNofitication()
    {
    		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    		mNotificationManager.cancel(HOTSPOT_NOTIFICATIONID);
    }
	
}
