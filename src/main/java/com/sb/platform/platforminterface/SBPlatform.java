/*
 * Contract for the client platform: registration, peer initialization and discovery, contact
 * lookup, remote folder browsing and previews, file downloads with pause, resume, cancel and clear
 * controls, and listener registration. Many calls report their outcome through an SBClientCallback
 * instead of, or as well as, a return value. getOnlineContacts and getContact also take a flag for
 * blocking until a reply arrives. MockedSBPlatform is an implementation that answers from fixed or
 * resource data.
 */
package com.sb.platform.platforminterface;

import com.sb.platform.core.SBContactInfo;
import com.sb.platform.core.SBDevice;
import com.sb.platform.core.ShareCircle;
import com.sb.platform.core.configuration.Configuration;
import com.sb.platform.core.p2p.SBPeer;
import com.sb.platform.core.util.CircleToDeviceMap;
import com.sb.platform.core.util.DownloadDetail;
import com.sb.platform.core.util.FilePreviewRequestData;
import com.sb.platform.ui.listeners.DbListener;
import com.sb.platform.ui.listeners.DesktopGcmListner;
import com.sb.platform.ui.listeners.FolderListener;
import com.sb.platform.ui.listeners.LanNotificationListner;
import com.sb.platform.ui.listeners.NotificationEventListener;
import com.sb.platform.ui.listeners.PreferenceListener;
import com.sb.platform.ui.listeners.PreviewImgListener;
import com.sb.platform.ui.listeners.SendFileDataListner;
import com.sb.platform.ui.listeners.WakeLockListener;

import java.util.ArrayList;
import java.util.HashMap;

public interface SBPlatform {

    void startDiscovery();

    void shutdownAndSetNull();

    void shutdown();

    boolean initializeForRegister(String uid);

    Boolean registerCodeConfirm(String uid, String code, final SBClientCallback callback);

    /**
     * The last four parameters are named differently in MockedSBPlatform (autoRegister, uniqueId,
     * osType, deviceType); Java binds them by position only, so argument order is what matters.
     */
    boolean register(String countryCode, String phoneNumber, final String uid, final SBClientCallback callback, final boolean isSms,
            final boolean isCall, String deviceid, String model, String version);

    String getFolderStructure(final SBDevice contact, SBClientCallback callback);

    byte[] getFilePreview(SBDevice contact, FilePreviewRequestData filePath, SBClientCallback callback);

    void registerFolderListener(FolderListener listener);

    void registerPreviewImageListener(PreviewImgListener listener);

    void registerPreferenceListener(PreferenceListener listener);

    void registerDbListener(DbListener dbListener);

    SBPeer getSBPeer();

    Configuration getConfiguration();

    boolean isConnected();

    void registerSendFileDataListener(SendFileDataListner sendData);

    void registerNotificationEventListener(NotificationEventListener listener);

    void registerWakeLockListener(WakeLockListener listener);

    void saveCircles(SBClientCallback callback, ArrayList<ShareCircle> circleList);

    void sendGCMDeviceId(String deviceId, SBClientCallback callback);

    int getMinVersion();

    void pingServer(SBClientCallback callback);

    /**
     * blockUntilReply is a primitive boolean here but a boxed Boolean in getContact, so only
     * getContact can receive null.
     */
    void getOnlineContacts(String[] localPeerList, HashMap<String, ArrayList<CircleToDeviceMap>> pushDataOfAllVicinageRequest,
            SBClientCallback callback, boolean blockUntilReply);

    /**
     * The last three parameters are named sharedBy, timeSharedAt and isMyShare here but name, size
     * and circlename in MockedSBPlatform; only their position binds them.
     */
    void downloadFile(String downloadDirectory, String databaseLocation, String remotePeerUid, int remoteDeviceId,
            String remoteFilePath, String sharedBy, long timeSharedAt, boolean isMyShare);

    void pauseDownload(String downloadDirectory, String remoteUid, String remoteFilePath);

    void resumeDownload(String downloadDirectory, String remoteUid, String remoteFilePath);

    /**
     * The only download control that returns a result; pause, resume and clear are void.
     */
    boolean cancelDownload(String downloadDirectory, String remoteUid, String remoteFilePath);

    void clearDownload(String downloadDirectory, String remoteUid, String remoteFilePath);

    void removeAllCompletedDownloads(String downloadDirectory);

    void initializeSBPeer(String uid, int clientVersion);

    /**
     * Returns the resulting connection state; MockedSBPlatform always answers NOT_CONNECTED.
     */
    SBPeer.ConnectionState initialize(String uid, int clientVersion);

    void getContact(String uid, HashMap<String, ArrayList<CircleToDeviceMap>> pushDataOfAllVicinageRequest, Boolean blockUntilReply,
            SBClientCallback callback);

    /**
     * MockedSBPlatform returns null here, so callers may receive null as well as a list.
     */
    ArrayList<DownloadDetail> getAllDownloadedFileStatus(String downloadLocation);

    void registerGCMDesktopListner(DesktopGcmListner listener);

    int getDesktopVersion();

    String getChecksumForlatestJar();

    void registerLanNotificationListner(LanNotificationListner listenr);

    void sendlanNotificationMessage(SBContactInfo mycontact, SBDevice remotePeer);

}
