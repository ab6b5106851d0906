/*
 * Handles a broadcast whose data is a media content URI and may post an auto-share notification.
 * onReceive proceeds only when the current time has reached the timestamp stored in PreferenceUtil
 * and the URI differs from the last one stored. It then stores the URI, reads the bucket display
 * name from the first row the URI returns, and passes that name with the notification to
 * SBNotificationManager. A counter kept in PreferenceUtil decides whether the notification
 * appears.
 */
package com.norvatec.fileshare;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;

import com.sb.platform.core.util.Console;
import com.sb.platform.notification.NotificationType;
import com.sb.platform.notification.SBNotification;
import com.norvatec.fileshare.utils.PreferenceUtil;
import com.norvatec.notification.SBNotificationManager;

public class CameraReciever extends BroadcastReceiver {

    private PreferenceUtil preferenceUtil;
    /**
     * Divisor for the stored image count; for example, a count of 20 shows the notification and is
     * saved as 21.
     */
    private static final int IMAGECOUNT_TO_SHOWNOTIFICATION=10;

    public CameraReciever() {
        preferenceUtil = PreferenceUtil.getInstance();
    }

    @Override
    public void onReceive( Context context, Intent intent ) {
        Long oldTime = preferenceUtil.getSystemTimestamp();
        long count;
        if( System.currentTimeMillis() >= oldTime) {
            count = preferenceUtil.getCamImageCount();
            Console.log(new String[]{"notif intent data" + intent.getData()+"count" + count});
            // Comparing against the last stored URI string drops repeated broadcasts for the same
            // item, so each image is counted once.
            if( !preferenceUtil.getCameraRecieverIntent().equals( String.valueOf( intent.getData() ))) {
                preferenceUtil.setCameraRecieverIntent( String.valueOf( intent.getData() ) );
                Console.log(new String[]{"after recieverReg true  getCameraRecieverIntent" + PreferenceUtil.getInstance().getCameraRecieverIntent()});
                Cursor cursor = context.getContentResolver().query(intent.getData(), null, null, null, null);
                // Only the first row is read, and its bucket name goes with the notification to
                // addAutoShareNotification.
                cursor.moveToFirst();
                // get the position of the bucket_display_name column
                int bucketColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                // get the name of the bucket
                String bucketName = cursor.getString(bucketColumn);
                cursor.close();

                Console.log(new String[]{"notif time in camera reciever" + (System.currentTimeMillis() > oldTime) + "____" + System.currentTimeMillis() + "_____" + oldTime});

                // The notification fires only when the stored count is a multiple of 10. Either way
                // the count is incremented and saved; for example, 7 becomes 8 with nothing shown.
                if( count % IMAGECOUNT_TO_SHOWNOTIFICATION == 0 ){
                    String notificationString = "Share Newly Clicked Photos";
                    SBNotification notif = new SBNotification(NotificationType.NEW_CAMERA_FILES,false);
                    notif.setNotificationMessage( notificationString );
                    new SBNotificationManager(App.context).addAutoShareNotification(notif,bucketName);
                }
                count++; preferenceUtil.setCamImageCount( count );
            }
        }

    }
}
