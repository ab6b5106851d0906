/*
 * Handles a finished download by logging analytics parameters, asking the media scanner to index
 * the received file, and then showing a download-complete notification through
 * SBNotificationManager. The array form of onEvent does nothing. Because
 * addDownloadCompleteNotification logs its own event, each completion records both
 * Download_Complete_OnEvent and Download_Complete.
 */
package com.norvatec.notification;

import android.content.Intent;
import android.net.Uri;

import com.sb.platform.core.SBDevice;
import com.sb.platform.core.util.Console;
import com.sb.platform.notification.SBNotification;
import com.sb.platform.ui.listeners.NotificationEventListener;
import com.norvatec.fileshare.App;
import com.norvatec.fileshare.utils.MrFlurry;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DownloadCompleteEventHandler implements NotificationEventListener {
    @Override
    public void onEvent(SBNotification[] notofications) {
    }

    @Override
    public void onEvent(SBNotification notification, SBDevice device) {
        Map<String, String> articleParams = new HashMap<String, String>();
        if(notification!=null && notification.getNotificationMessage()!=null ) {
            articleParams.put("Message", notification.getNotificationMessage());
        }
        if(device!=null){
            articleParams.put("peerid", device.getPeerId() + ":"+ device.getDeviceId());
            articleParams.put("name", device.getName());
            articleParams.put("isWifi", device.isLocalPeer() + "");
        }
        MrFlurry.logEvent("Download_Complete_OnEvent", articleParams);
        // The null check above only guards the message. Both calls below read the notification, so
        // it must be non-null and carry a file path.
        publishToGallery(notification);
        noifyUser(notification,device);
    }

    private void publishToGallery(SBNotification sbNotif) {
        Console.log(this, "publishToGallery", ""+sbNotif.toString());
        File imagecapturePath = new File(sbNotif.getFilePath());
        // This broadcast asks the media scanner to add the file to the media store, so gallery
        // apps can list it.
        Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri fileUrl = Uri.fromFile(imagecapturePath);
        scanFileIntent.setData(fileUrl);
        App.context.sendBroadcast(scanFileIntent);
    }

    private void noifyUser(SBNotification sbNotif, SBDevice device) {
        SBNotificationManager snotif = new SBNotificationManager(App.context);
        Console.log(this, "notifyUser", ""+sbNotif.toString());
        snotif.addDownloadCompleteNotification(sbNotif, device);

    }
}
