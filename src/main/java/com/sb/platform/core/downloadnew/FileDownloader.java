/*
 * Base for one download of a remote file. It holds the download context, the manager that persists
 * it and the remote peer, while subclasses supply startDownload and closeResources. Stop, pause
 * and resume change the context status and hand off to the manager or to startDownload. schedule
 * is the retry gate: it saves the context, returns when the status is already settled, and
 * otherwise checks peer presence, connectivity and a retry counter in contextParams before asking
 * the manager to recover. changeStatus lets user- or connection-driven states survive a failure
 * reported by the transfer.
 */
package com.sb.platform.core.downloadnew;

import com.sb.platform.core.SBDevice;
import com.sb.platform.core.p2p.SBPeer;
import com.sb.platform.core.util.InternetCheck;
import com.sb.platform.core.vicinage.LocalPeerManager;
import com.sb.platform.notification.NotificationType;
import com.sb.platform.notification.SBNotification;
import com.sb.platform.ui.listeners.NotificationEventListener;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.HashSet;
import java.util.Set;

public abstract class FileDownloader {

    /**
     * These are keys into context.contextParams. Their values are kept as strings, such as decimal
     * counts or "true", so they travel with the saved JSON.
     */
    static String RETRY_COUNT = "retrycount";
    static String CHANNEL_CREATION_FAILURE_COUNT = "channelCrationFailureCount";
    static String TRY_MULTI_PART = "trymultipart";
    static String FAILURE_MESSAGE = "failureMessage";
    static byte MAX_RETRIES = 10;

    DownloadContext context;
    DownloadManager downloadManager;
    SBDevice remotePeerDevice;
    SBPeer sbpeer;

    /**
     * The open local output file of a running transfer; subclasses close it in closeResources.
     */
    RandomAccessFile file = null;
    /**
     * Baseline for getDownloadSpeed, reset on each call.
     */
    float lastPercentage = 0;
    long lastViewTime = System.currentTimeMillis();
    /**
     * The percentage at which a running transfer next saves its progress; subclasses move it
     * forward.
     */
    float mileStonePercentage = 10.0f;

    public void stopDownload() {
        if (!DownloadStatus.CANCELLED.equals(context.downloadStatus)) {
            // The status is set before the context is removed and the partial file deleted, so a
            // transfer that fails afterwards keeps CANCELLED through changeStatus.
            context.downloadStatus = DownloadStatus.CANCELLED;
            downloadManager.removeContext(context);
            File f = new File(context.localFilePath);
            if (f.exists())
                f.delete();
        }
    }
    public void pauseDownload() {
        if (!DownloadStatus.PAUSED.equals(context.downloadStatus)) {
            context.downloadStatus = DownloadStatus.PAUSED;
            downloadManager.saveContext(context, true);
        }
    }
    public void resumeDownload() {
        if (!DownloadStatus.RESUMED.equals(context.downloadStatus)) {
            context.downloadStatus = DownloadStatus.RESUMED;
            // startDownload ignores the call only when the status is RUNNING, so setting RESUMED
            // first lets it proceed.
            startDownload();
        }
    }

    public abstract void startDownload();
    protected abstract void closeResources();

    public float getDownloadedStatus() {
        return context.getPercentageCompleted();
    }

    public void schedule() {
        // The context is saved first in every case; whether this save succeeded decides below
        // whether recovery is requested.
        boolean saved = downloadManager.saveContext(context, true);

        Set<DownloadStatus> statuses = new HashSet<>();
        statuses.add(DownloadStatus.STARTED);
        statuses.add(DownloadStatus.COMPLETED);
        statuses.add(DownloadStatus.PAUSED);
        statuses.add(DownloadStatus.STOPED);
        statuses.add(DownloadStatus.CANCELLED);
        statuses.add(DownloadStatus.RESUMED);
        statuses.add(DownloadStatus.ABORTED);
        statuses.add(DownloadStatus.USER_OFFLINE);
        statuses.add(DownloadStatus.DONT_HAVE_FILE);
        statuses.add(DownloadStatus.RETRY_LIMIT_EXCEEDED);

        // Any status in this set ends scheduling here. Only other statuses, such as FAILED,
        // DISCONNECTED or RUNNING, go on to the checks below.
        if (!statuses.contains(context.downloadStatus)) {

        } else
            return;
        SBDevice peer =LocalPeerManager.getInstance().getDevice(context.remoteUid, context.remoteDeviceId);

        // A peer known to be offline parks the download as USER_OFFLINE and asks the manager to
        // watch for that peer coming back online.
        if (peer != null && peer.getStatus().equals(SBDevice.Status.OFFLINE)) {
            context.downloadStatus = DownloadStatus.USER_OFFLINE;
            downloadManager.saveContext(context, true);
            downloadManager.registerToCheckOnline(context.remoteUid, context.remoteDeviceId);

        } else if ((peer != null && peer.isLocalPeer()) || (!context.downloadStatus.equals(DownloadStatus.DISCONNECTED) && InternetCheck.isAvailable())) {

            // This branch is reached for a local peer whatever the internet state, or for any
            // status other than DISCONNECTED when the internet check passes. A previous PEER_ABORT
            // failure switches the next attempt to multi-part.
            String failureMessage = context.contextParams.get(FAILURE_MESSAGE);
            if (failureMessage != null && failureMessage.equals("PEER_ABORT")) {
                context.contextParams.put(TRY_MULTI_PART, "true");
            }

            String retries = context.contextParams.get(RETRY_COUNT);
            int count = 0;
            if (retries != null) {
                count = Integer.parseInt(retries);
            }
            // Stored counts 0 through 10 pass, so at most eleven recoveries are requested. A
            // stored "10" becomes "11" and recovers; the next call then finds 11 > 10 and stops
            // with RETRY_LIMIT_EXCEEDED.
            if (count > MAX_RETRIES) {
                context.downloadStatus = DownloadStatus.RETRY_LIMIT_EXCEEDED;
                downloadManager.saveContext(context, true);

            } else {
                // The new count is placed in contextParams after the save at the top, so it
                // reaches storage only with a later save.
                context.contextParams.put(RETRY_COUNT, (count + 1)+"");
                if (saved)
                    downloadManager.recoverDownloads(context);
            }
        }else{
            // When the peer is not local and the status is DISCONNECTED or there is no internet,
            // the context is only saved and waits for a later schedule call.
            downloadManager.saveContext(context, true);

        }


    }

    public SBDevice getRemotePeerContact() {
        return remotePeerDevice;
    }

    public void onDisconnected() {
        if (!DownloadStatus.DISCONNECTED.equals(context.downloadStatus)) {
            context.downloadStatus = DownloadStatus.DISCONNECTED;
            downloadManager.saveContext(context, true);
            closeResources();
        }
    }

    public void onNetworkChange() {
    }

    /**
     * returns current download speed
     */
    public float getDownloadSpeed() {
        // Speed is derived from the change in percentage, not from counted bytes. Going from 20 to
        // 30 percent of a 1,000,000-byte file over 2.5 seconds gives a duration of 2 (whole
        // seconds, at least 1), so 0.1 × 1,000,000 / 2 = 50,000 bytes per second.
        float percentage = getDownloadedStatus();
        long now = System.currentTimeMillis();
        long duration = (now - lastViewTime) / 1000;
        if (duration == 0) {
            duration = 1;
        }
        float speed = ((percentage - lastPercentage) / 100) * context.size / duration;

        lastPercentage = percentage;
        lastViewTime = now;
        return speed;
    }

    public DownloadContext getDownloadContext() {
        return context;
    }

    public void shutDown() {

    }

    public DownloadStatus changeStatus(DownloadStatus newStatus) {
        // Paused, cancelled, disconnected and offline states set elsewhere are kept. A transfer
        // that fails because one of those actions closed its socket therefore does not overwrite
        // them with the status it reports.
        if (DownloadStatus.CANCELLED.equals(context.downloadStatus) || DownloadStatus.PAUSED.equals(context.downloadStatus) || DownloadStatus.DISCONNECTED.equals(context.downloadStatus) || DownloadStatus.USER_OFFLINE.equals(context.downloadStatus))
            return context.downloadStatus;
        else
            return newStatus;
    }
    public void downloadCompleted(){

        // The name is cut to 15 characters for the message, so "quarterly_report_final.pdf"
        // appears as "quarterly_repor".
        String filename = context.fileName.substring(0, Math.min(context.fileName.length(), 15));
        // This needs remotePeerDevice to be set, as LanDownloader does when it sends its request.
        String notificationString = (filename + " from " + getRemotePeerContact().getName()) + " have downloaded successfully!";

        SBNotification notif = new SBNotification(NotificationType.DOWNLOAD_COMPLETE, getRemotePeerContact().getPeerId(), false,context.localFilePath,getRemotePeerContact().getDeviceId());
        notif.setNotificationMessage(notificationString);
        NotificationEventListener listner = (NotificationEventListener) SBPeer.getListener(SBPeer.ListenerType.NOTIFICATION_EVENT_LISTENER);
        listner.onEvent(notif, getRemotePeerContact());
        // endtime is set on the context here; saving it is left to the caller.
        context.endtime = System.currentTimeMillis();
    }
}
