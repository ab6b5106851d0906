/*
 * Implementation of SBPlatform that does no network work: most methods are empty or return null,
 * false or 0. register and registerCodeConfirm report success straight to the callback.
 * getOnlineContacts builds its result from a classpath resource read as one JSON object per line.
 * startDiscovery feeds two fixed peers into the LocalPeerManager singleton. The listener
 * registration methods drop their listeners, so nothing registered here is ever called back.
 */
package com.sb.platform.platforminterface;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.sb.platform.core.SBContactInfo;
import com.sb.platform.core.SBDevice;
import com.sb.platform.core.ShareCircle;
import com.sb.platform.core.configuration.Configuration;
import com.sb.platform.core.p2p.SBPeer;
import com.sb.platform.core.util.CircleToDeviceMap;
import com.sb.platform.core.util.DownloadDetail;
import com.sb.platform.core.util.FilePreviewRequestData;
import com.sb.platform.core.vicinage.LocalPeerManager;
import com.sb.platform.ui.listeners.DbListener;
import com.sb.platform.ui.listeners.DesktopGcmListner;
import com.sb.platform.ui.listeners.FolderListener;
import com.sb.platform.ui.listeners.LanNotificationListner;
import com.sb.platform.ui.listeners.NotificationEventListener;
import com.sb.platform.ui.listeners.PreferenceListener;
import com.sb.platform.ui.listeners.PreviewImgListener;
import com.sb.platform.ui.listeners.SendFileDataListner;
import com.sb.platform.ui.listeners.WakeLockListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

public class MockedSBPlatform implements SBPlatform {

    @Override
    public void shutdown() {

    }

    @Override
    public boolean register(String countryCode, String phoneNumber, String uid, SBClientCallback callback, boolean isSms,
            boolean autoRegister, String uniqueId, String osType, String deviceType) {
        // Success reaches the caller only through the callback, as Boolean true; the return value
        // is always false.
        callback.onSuccess(true);
        return false;
    }

    @Override
    public String getFolderStructure(SBDevice contact, SBClientCallback callback) {

        return null;
    }

    @Override
    public byte[] getFilePreview(SBDevice contact, FilePreviewRequestData filePath, SBClientCallback callback) {

        return null;
    }

    @Override
    public void downloadFile(String downloadDirectory, String databaseLocation, String remotePeerUid, int remoteDeviceId,
            String remoteFilePath, String name, long size, boolean circlename) {

    }

    @Override
    public Boolean registerCodeConfirm(String uid, String code, SBClientCallback callback) {

        // The success value is the Integer 1, and the Boolean return is null, so callers must rely
        // on the callback.
        callback.onSuccess(1);
        return null;
    }

    @Override
    public void registerFolderListener(FolderListener listener) {

    }

    @Override
    public void registerPreviewImageListener(PreviewImgListener listener) {

    }

    @Override
    public void registerPreferenceListener(PreferenceListener listener) {

    }

    @Override
    public boolean initializeForRegister(String uid) {
        return false;
    }

    @Override
    public SBPeer getSBPeer() {
        return null;
    }

    @Override
    public int getMinVersion() {
        return 0;
    }

    @Override
    public Configuration getConfiguration() {
        return null;
    }

    @Override
    public boolean isConnected() {
        return false;
    }

    @Override
    public void registerSendFileDataListener(SendFileDataListner sendData) {

    }

    @Override
    public void registerNotificationEventListener(NotificationEventListener listener) {

    }

    @Override
    public void registerWakeLockListener(WakeLockListener listener) {

    }

    @Override
    public void saveCircles(SBClientCallback callback, ArrayList<ShareCircle> cir) {

    }

    @Override
    public void sendGCMDeviceId(String deviceid, SBClientCallback callback) {

    }

    @Override
    public boolean cancelDownload(String downloadDirectory, String remoteUid, String remoteFilePath) {
        return false;
    }

    @Override
    public void pingServer(SBClientCallback callback) {

    }

    /**
     * Ignores numbers, the circle mapping and blockUntilReply, and always answers synchronously on
     * the calling thread with an SBDevice[] passed to onSuccess.
     */
    @Override
    public void getOnlineContacts(String[] numbers, HashMap<String, ArrayList<CircleToDeviceMap>> userCircleVersionMapping,
            SBClientCallback callback, boolean blockUntilReply) {
        SBDevice sbContactInfo = null;
        BufferedReader br = null;
        String sCurrentLine = null;
        ArrayList<SBDevice> sharedContactList = new ArrayList<SBDevice>();
        Gson gson = new Gson();
        // the first three contacts are marked as local network peers
        int counter = 3;
        // The resource must exist at the classpath root; a null stream would make the
        // InputStreamReader constructor throw NullPointerException before the try block is
        // entered.
        InputStream resourceAsStream = getClass().getResourceAsStream("/sbcontacts.json");
        br = new BufferedReader(new InputStreamReader(resourceAsStream));
        try {
            // Each line must hold one complete JSON object; a pretty-printed file spread over
            // several lines would not parse.
            while ((sCurrentLine = br.readLine()) != null) {
                sbContactInfo = gson.fromJson(sCurrentLine, SBDevice.class);
                // The device is added before its type is changed, which is fine because the list
                // holds the same reference.
                sharedContactList.add(sbContactInfo);
                // Post-decrement tests counter at 3, 2 and 1 (true) and then at 0 (false). Lines
                // one to three therefore become JMDNS, and later lines keep the type parsed from
                // their JSON.
                if (counter-- > 0) {
                    sbContactInfo.setType(SBDevice.Type.JMDNS);
                }

            }
        }
        catch (JsonSyntaxException e) {
            // A malformed line stops the whole read, but the contacts parsed before it are still
            // delivered below.
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            try {
                // Closing br also closes the wrapped reader and the resource stream.
                br.close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached even after a parse or read error, so onFailure is never called here; an empty
        // resource yields an empty array.
        callback.onSuccess(sharedContactList.toArray(new SBDevice[0]));
    }

    /**
     * Each call adds both fixed peers to the LocalPeerManager singleton again.
     */
    @Override
    public void startDiscovery() {
        Gson gson = new Gson();
        // JSON for the first peer, which Gson maps onto SBDevice fields.
        String json = "{\"peerAddress\":[8,32,-63,-38,-42,-11,38,22,29,-21,-103,85,-22,-21,-90,-118,-117,105,71,43," +

        "-28,34,-127,-2,-127,-2,106,-41,-87,49,19,-120,19,-120,54,-87,-81,-93],\"name\":\"Test User A\",\"phoneNumber\":\"5550100001\",\"countryCode\":\"91\",\"peerId\":\"0xc1dad6f526161deb9955eaeba68a8b69472be422\",\"countryCodeWithPhoneNumber\":false,\"status\":\"ONLINE\",\"photoId\":0,\"localIp\":\"::\",\"isLocalPeer\":false,\"isLocalPeerVerified\":false,\"type\":\"INTERNET\",\"lastseentime\":3268489,\"sharedSize\":0,\"shareCircles\":[],\"circleids\":[1986],\"usershareTime\":1430891727489}";
        SBDevice sbContactInfo = gson.fromJson(json, SBDevice.class);
        // Overrides the INTERNET type given in the JSON, so the two peers end up as INTERNET_JMDNS
        // here and JMDNS for the second.
        sbContactInfo.setType(SBDevice.Type.INTERNET_JMDNS);
        LocalPeerManager.getInstance().addNetworkPeer(sbContactInfo);

        String json2 = "{\"peerAddress\":[8,32,58,-17,-37,101,-10,-111,64,16,-74,-8,-1,-63,-18,89,-10,-100,26,-16,-124,29,-42,53,-42,53,125,17,71,6," +

        "19,-120,19,-120,54,-87,106,-54],\"name\":\"Test User B\",\"phoneNumber\":\"5550100002\",\"countryCode\":\"91\",\"peerId\":\"0x3aefdb65f6914010b6f8ffc1ee59f69c1af0841d\",\"countryCodeWithPhoneNumber\":false,\"status\":\"ONLINE\",\"photoId\":0,\"localIp\":\"192.168.1.9\",\"isLocalPeer\":false,\"isLocalPeerVerified\":false,\"type\":\"INTERNET\",\"fullNumber\":\"5550100002\",\"lastseentime\":2893476,\"sharedSize\":0,\"shareCircles\":[],\"circleids\":[1724,1723],\"usershareTime\":1430891727477} ";
        // Reassigning the variable leaves the first device, already handed to the peer manager,
        // unaffected.
        sbContactInfo = gson.fromJson(json2, SBDevice.class);

        sbContactInfo.setType(SBDevice.Type.JMDNS);
        LocalPeerManager.getInstance().addNetworkPeer(sbContactInfo);
    }

    @Override
    public void pauseDownload(String downloadDirectory, String remoteUid, String remoteFilePath) {

    }

    @Override
    public void resumeDownload(String downloadDirectory, String remoteUid, String remoteFilePath) {

    }

    @Override
    public void clearDownload(String downloadDirectory, String remoteUid, String remoteFilePath) {

    }

    @Override
    public void removeAllCompletedDownloads(String downloadDirectory) {

    }

    @Override
    public void initializeSBPeer(String uid, int minVersion) {

    }

    @Override
    public SBPeer.ConnectionState initialize(String uid, int minVersion) {
        // Always NOT_CONNECTED, matching isConnected, which always returns false.
        return SBPeer.ConnectionState.NOT_CONNECTED;
    }

    @Override
    public void getContact(String uid, HashMap<String, ArrayList<CircleToDeviceMap>> pushDataOfAllVicinageRequest,
            Boolean blockUntilReply, final SBClientCallback callback) {

    }

    @Override
    public void registerDbListener(DbListener listener) {

    }

    @Override
    public ArrayList<DownloadDetail> getAllDownloadedFileStatus(String dbFilepath) {
        // Returns null rather than an empty list.
        return null;
    }

    @Override
    public int getDesktopVersion() {

        return 0;
    }

    @Override
    public void registerGCMDesktopListner(DesktopGcmListner listener) {

    }

    @Override
    public void shutdownAndSetNull() {

    }

    @Override
    public String getChecksumForlatestJar() {

        return null;
    }

    @Override
    public void registerLanNotificationListner(LanNotificationListner listenr) {

    }

    @Override
    public void sendlanNotificationMessage(SBContactInfo mycontact, SBDevice contact) {

    }
}
