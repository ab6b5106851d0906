/*
 * Static bridge between the app and the platform singleton: it connects to the server, registers
 * the app's callback handlers, drives local network discovery, syncs circles, contacts and block
 * lists, and answers small device queries. A connect runs as a background task on the thread pool,
 * and a main-thread watchdog cancels it after 30 seconds. The task registers the app's listeners,
 * initializes the platform, and then on the main thread reapplies the stored Wi-Fi mode and
 * notifies the registered connected listeners. The in-flight task, its watchdog, the last accepted
 * request time, the listener list, the wake lock and an atomic gate on circle saving are static
 * state shared by these methods.
 */
package com.norvatec.fileshare.utils;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.google.i18n.phonenumbers.geocoding.PhoneNumberOfflineGeocoder;
import com.sb.platform.common.IPlatformConnected;
import com.sb.platform.core.SBContactInfo;
import com.sb.platform.core.SBDevice;
import com.sb.platform.core.ShareCircle;
import com.sb.platform.core.ShareSnapshot;
import com.sb.platform.core.p2p.SBPeer;
import com.sb.platform.core.util.CircleToDeviceMap;
import com.sb.platform.core.util.Console;
import com.sb.platform.core.util.DeviceIdToVersionIdMap;
import com.sb.platform.core.util.FilePreviewRequestData;
import com.sb.platform.core.util.InternetCheck;
import com.sb.platform.core.vicinage.LocalPeerManager;
import com.sb.platform.platforminterface.SBClientCallback;
import com.sb.platform.platforminterface.SBPlatformImpl;
import com.sb.platform.ui.listeners.SendFileDataListner;
import com.sb.platform.ui.listeners.WakeLockListener;
import com.norvatec.fileshare.App;
import com.norvatec.fileshare.db.ContactsCircleShareData;
import com.norvatec.fileshare.db.FileDataSource;
import com.norvatec.fileshare.db.MyShareCircleData;
import com.norvatec.fileshare.db.PlatformDBListener;
import com.norvatec.fileshare.file.BuildDirectoryTree;
import com.norvatec.fileshare.file.FilePreviewImage;
import com.norvatec.fileshare.hotspot.HotspotUtil;
import com.norvatec.fileshare.nsd.DiscoveryManager;
import com.norvatec.fileshare.service.SBWakeLock;
import com.norvatec.notification.AppLanNotificationListner;
import com.norvatec.notification.DownloadCompleteEventHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

@SuppressWarnings("ALL")
public class PlatformUtil {
    /**
     * Platform singleton taken once at class load; the register helpers use this reference, while
     * most other methods call getInstance() each time.
     */
    private static SBPlatformImpl service = SBPlatformImpl.getInstance();
    /**
     * The connect task started most recently. connectToServer replaces it, TaskCanceler clears it
     * to null on timeout, and waitForConnectToServer blocks on it.
     */
    private static AsyncTask currentAsyncTask = null;
    /**
     * Watchdog for currentAsyncTask. It is posted 30 seconds ahead and removed in onPostExecute
     * when the task ends in time.
     */
    private static TaskCanceler taskCanceler;
    /**
     * A plain list: add does not check for duplicates, so a listener registered twice is notified
     * twice. Null entries are skipped when notifying.
     */
    private static ArrayList<IPlatformConnected> platformConnectedListeners = new ArrayList<>();
    private static volatile String lastmyShare = "";
    public static AtomicBoolean isContactFetched = new AtomicBoolean(false);
    /**
     * When set, the next ALREADY_CONNECTED result still notifies listeners, and the flag is then
     * cleared.
     */
    public static AtomicBoolean isNetworkSwitched = new AtomicBoolean(false);
    /**
     * Bound to the main looper, so the watchdog runs on the UI thread.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Gate for saveCircles. It is false only while a save request is outstanding.
     */
    public static AtomicBoolean saveCircleRequestAllowed = new AtomicBoolean(true);
    /**
     * Starts at 0, so the first connect request always counts as expired.
     */
    private static volatile long lastAcceptedRequestTime;
    private static SBWakeLock sbWakeLock;

    static {
        // Runs when the class is first used, so App.context must already be set by then.
        PowerManager mgr = ((PowerManager) App.context.getSystemService(Context.POWER_SERVICE));
        sbWakeLock = new SBWakeLock(mgr, App.context);
    }

    private static final boolean IS_WIFIDIRECT_ENABLED = false;

    private static final boolean  IS_JMDNS_ENABLED = true;

    /**
     * Volatile field, so a value written on one thread is seen by readers on other threads.
     */
    public static String getLastmyShare() {
        return lastmyShare;
    }

    public static void setLastmyShare(String lastmyShare) {
        PlatformUtil.lastmyShare = lastmyShare;
    }

    /**
     * Does nothing without Wi-Fi. Cached peers are cleared, and the service is unregistered before
     * it is registered again, so discovery restarts from an empty peer list.
     */
    public static void startDiscoveryRegistration(){
        if(InternetCheck.isWifiAvailable()) {
            LocalPeerManager.getInstance().clearNetworkPeersCache();
            DiscoveryManager discoveryManager = DiscoveryManager.getInstance(App.context);
            discoveryManager.unregister();
            discoveryManager.register();
        }
    }

    public static void resetWifiDirectDiscovery() {
    }

    /**
     * Restarts discovery when the service is registered; otherwise falls back to a full
     * registration, which still needs Wi-Fi.
     */
    public static void resetDiscovery(){
        if(DiscoveryManager.getInstance(App.context).isRegistered())
        {
            DiscoveryManager.getInstance(App.context).stopDiscovery();
            DiscoveryManager.getInstance(App.context).startDiscovery();
        }
        else startDiscoveryRegistration();
    }

    public static void stopDiscovery(){
        if(IS_JMDNS_ENABLED) {
            DiscoveryManager.getInstance(App.context).stopDiscovery();
        }
    }

    public static void startWiFiDirectRegistration(){
    }

    public static void stopWiFiDirectRegistration(){
    }

    public static void stopWiFiDirectDiscoveryDelayed(){
    }

    /**
     * Runs on the main thread when called from onPostExecute. An exception from one listener is
     * printed and does not stop the rest from being notified.
     */
    public static void notifyConnectedListener()
    {
        Console.log("Called notifyconnectlisteners"+platformConnectedListeners.size());
        for (IPlatformConnected listener : platformConnectedListeners)
        {
            if (listener != null)
            {
                try {
                    listener.platformConnected();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same loop as notifyConnectedListener, but it asks each listener to show the connecting
     * state.
     */
    public static void showConnectingIcon()
    {
        Console.log("Called notifyconnectlisteners"+platformConnectedListeners.size());
        for (IPlatformConnected listener : platformConnectedListeners)
        {
            if (listener != null)
            {
                try {
                    listener.showConnectingIcon();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Synchronized so that two callers cannot both pass the check and start two tasks. It returns
     * silently when no uid is stored, the user is not registered, there is no internet, or a
     * hotspot is tethered or connected. Example: a call at 0 s starts a task; a call at 20 s while
     * that task runs is skipped; at 30 s the watchdog cancels the task and clears it, so a call at
     * 31 s starts a new one.
     */
    public static synchronized void connectToServer(){
        String uid = PreferenceUtil.getInstance().getCountryCode_PhoneNo();
        if ( uid == null || !PreferenceUtil.getInstance().isRegistered() || !InternetCheck.isAvailable() || HotspotUtil.isHotspotTetheredorConnected()) return;

        // A still running connect request is only replaced once it is older than 35 seconds
        boolean isExpired =  System.currentTimeMillis() - lastAcceptedRequestTime > 35*1000;
        if(isExpired || currentAsyncTask==null || currentAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
            lastAcceptedRequestTime = System.currentTimeMillis();
            // An unfinished older task is cancelled with interruption before the field is
            // overwritten, so only one connect attempt stays active.
            if(currentAsyncTask!=null && currentAsyncTask.getStatus()!=AsyncTask.Status.FINISHED) currentAsyncTask.cancel(true);
            currentAsyncTask = new ConnectToServerTask()
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,uid);
            taskCanceler = new TaskCanceler(currentAsyncTask);
            // The watchdog fires after 30 seconds. That is sooner than the 35-second expiry, so a
            // hung task is normally cleared by the watchdog first.
            handler.postDelayed(taskCanceler, 30 * 1000);
        }
        else Console.log("Online :: currentAsynTask is already running so skipping this one");
    }

    /**
     * doInBackground runs on a pool thread and returns the platform's connection state.
     * onPostExecute gets that state on the main thread. Under AsyncTask rules a cancelled task
     * calls onCancelled instead of onPostExecute, so a task stopped by the watchdog notifies no
     * one.
     */
    private static class ConnectToServerTask extends AsyncTask<String, Void, SBPeer.ConnectionState> {
        @Override
        protected com.sb.platform.core.p2p.SBPeer.ConnectionState doInBackground(String... params) {
            Console.log(this,"Online ::: Platform Util Calling connect again");

            int deviceId = PreferenceUtil.getInstance().getDeviceId();
            // The listeners are registered on every attempt, before initialize is called with the
            // stored uid and device id.
            registerListeners();
            SBPeer.ConnectionState connected = SBPlatformImpl.getInstance().initialize(params[0], deviceId);
            Console.log(this,"Online ::: Platform Util over connect?"+connected);


            if (connected.equals(SBPeer.ConnectionState.ALREADY_CONNECTED)) {
            } else if(connected.equals(SBPeer.ConnectionState.CONNECTED)){
            }
            Console.log(this,"Returning returing returning...."+connected);
            return connected;
        }
        @Override
        protected void onPostExecute(com.sb.platform.core.p2p.SBPeer.ConnectionState connected) {
            super.onPostExecute(connected);
            boolean wifiMode = PreferenceUtil.getInstance().getWifiMode();
            setWifiMode(wifiMode);
            Console.log(this,"connect to server got over notifying listeners" + platformConnectedListeners.size());
            if (taskCanceler != null && handler != null) handler.removeCallbacks(taskCanceler);
            if (!SBPeer.ConnectionState.ALREADY_CONNECTED.equals(connected) )notifyConnectedListener();
            else if((isNetworkSwitched.get()) && SBPeer.ConnectionState.ALREADY_CONNECTED.equals(connected)){ notifyConnectedListener(); isNetworkSwitched.set(false); }
        }
    }

    /**
     * Runs on the main thread once the delay has passed. If the task has not finished, it cancels
     * the task with interruption and clears currentAsyncTask, so the next connectToServer call is
     * accepted at once.
     */
    public static class TaskCanceler implements Runnable {

        private AsyncTask task;

        public TaskCanceler(AsyncTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
                task.cancel(true);
                currentAsyncTask = null;
                if (taskCanceler != null && handler != null) handler.removeCallbacks(taskCanceler);
            }
        }
    }

    public static void registerPlatformConnectedListener(IPlatformConnected listener)
    {
        platformConnectedListeners.add(listener);
    }

    public static void unregisterPlatformConnectedListener(IPlatformConnected listener)
    {
        platformConnectedListeners.remove(listener);
    }

    /**
     * Called from each connect attempt and from registerCodeConfirm. The preference step also
     * creates the download folder when it is missing.
     */
    public static void registerListeners() {
        registerFolderListener();
        registerDbListener();
        registerPreviewImageListener();
        registerNotificationEventListener();
        registerPreferenceListener();

        lanNotificationEventListener();
        registerWakeLockListener(sbWakeLock);
    }

    public static void registerDbListener() {
        PlatformDBListener db = new PlatformDBListener();
        service.registerDbListener(db);
    }

    public static void registerFolderListener() {
        BuildDirectoryTree buildDirectoryTree = new BuildDirectoryTree(App.context);
        service.registerFolderListener(buildDirectoryTree);
    }

    /**
     * The preference object is registered as the platform's preference listener before its
     * download location is read.
     */
    public static void registerPreferenceListener(){
        PreferenceUtil preferences = PreferenceUtil.getInstance();
        SBPlatformImpl.getInstance().registerPreferenceListener(preferences);
        Console.log("The download location is " + preferences.getDownloadLocation());
        File downloadDirectory = new File(preferences.getDownloadLocation());
        // mkdirs also creates any missing parent folders, and a failure is logged.
        if(!downloadDirectory.exists()){
            if(!downloadDirectory.mkdirs()) Console.log("Could not create download location " + downloadDirectory);
        }
    }

    public static void registerPreviewImageListener() {
        FilePreviewImage filePreviewImage = new FilePreviewImage();
        service.registerPreviewImageListener(filePreviewImage);
    }

    /**
     * The activity must implement SendFileDataListner, or the cast throws ClassCastException.
     */
    public static void registerSendFileDataListener(Activity activity) {
        SendFileDataListner sendData = (SendFileDataListner) activity;
        service.registerSendFileDataListener(sendData);
    }
    public static void registerNotificationEventListener(){
        service.registerNotificationEventListener(new DownloadCompleteEventHandler());
    }
    public static void lanNotificationEventListener(){service.registerLanNotificationListner(new AppLanNotificationListner());}

    public static void registerWakeLockListener(WakeLockListener listener){
        service.registerWakeLockListener(listener);
    }

    /**
     * Any existing peer is shut down and cleared before registering, so registration starts
     * without an old session. The platform's register result is returned unchanged.
     */
    public static boolean registerUser(String countryCode, String phonenumber, String uid, SBClientCallback callback,boolean isSms,boolean autoregiser,String uniqueId,String osType,String deviceType){
        if(SBPlatformImpl.getInstance().getSBPeer() != null)
        {
            SBPlatformImpl.getInstance().shutdownAndSetNull();
        }
        return SBPlatformImpl.getInstance().register(countryCode, phonenumber, uid, callback,isSms,autoregiser,uniqueId,osType,deviceType);
    }

    /**
     * Has three modes. In LAN mode the first device's folder structure is requested through the
     * platform, which answers the callback. In device mode that device's shares are read from the
     * local database. Otherwise the contact's shares for all devices are read. The first device is
     * the first entry in the map's iteration order. With a null contact or device map the first
     * two modes do nothing and never call back. An empty map makes next() throw
     * NoSuchElementException.
     */
    public static void getUserFolderStructure(Context ctx,SBContactInfo contact, SBClientCallback callback,boolean isLan,boolean isDevice){
        if(isLan) {
            if (contact != null && contact.getSbdevices() != null) {
                Map.Entry<Integer, SBDevice> entry = contact.getSbdevices().entrySet().iterator().next();
                SBPlatformImpl.getInstance().getFolderStructure(entry.getValue(), callback);
            }
        }
        else if(isDevice){
            if(contact!= null && contact.getSbdevices() != null){
                Map.Entry<Integer, SBDevice> entry = contact.getSbdevices().entrySet().iterator().next();
                ArrayList<String> deviceshare = new ContactsCircleShareData(ctx).getAllCircleShareOfDevice(contact.getPeerId(),entry.getKey());
                LinkedHashMap<Integer, ArrayList<String>> usershare = new LinkedHashMap<>();
                // The result is keyed by device id so that it has the same shape as the
                // whole-contact result in the last branch.
                usershare.put(entry.getKey(),deviceshare);
                callback.onSuccess(usershare);
            }
        }
        else {
            LinkedHashMap<Integer, ArrayList<String>> usershare = new ContactsCircleShareData(ctx).getAllCircleShareOfContact(contact.getPeerId());
            Console.log("The usershare is" + usershare);
            callback.onSuccess(usershare);
        }
    }

    public static void getFilePreview(SBDevice contact,FilePreviewRequestData filePath,SBClientCallback callback){
        SBPlatformImpl.getInstance().getFilePreview(contact,filePath,callback);
    }

    public static void sendLanNotificationMessage(SBContactInfo mycontact,SBDevice contact){
       SBPlatformImpl.getInstance().sendlanNotificationMessage(mycontact,contact);
    }

    /**
     * A null or empty array is replaced by one entry built from the user's own phone number. The
     * local map of each user's circle versions is sent along with the numbers.
     */
    public static void getOnlineContactsNew(String[] numbers,SBClientCallback callback,boolean blockUntilReply){
        if(numbers == null || numbers.length == 0){
            String phoneNumber = PreferenceUtil.getInstance().getPhoneNumber();
            numbers = new String[]{"phn:"+phoneNumber+":me"};
        }
        if(numbers!=null && numbers.length!=0)
        {
            HashMap<String, ArrayList<CircleToDeviceMap>> userCircleVersionMapping = new ContactsCircleShareData(App.context).getUserCircleToMaxVersionMap();
            SBPlatformImpl.getInstance().getOnlineContacts(numbers,userCircleVersionMapping,callback,blockUntilReply);
        }
        else {
            callback.onFailure(new Exception("No need to fetch to contact"));
        }
    }

    /**
     * Runs three independent steps. The device's unique id is sent until a success marks it sent,
     * so a failure means it is retried on the next call. Circles are requested when CircleUtils
     * reports them as null. The stored block list is sent, and only the uids that the server
     * returns are removed from it.
     */
    public static void syncCircle(){
        if(!PreferenceUtil.getInstance().isDeviceIdSent()){
            SBClientCallback callback  = new SBClientCallback() {
                @Override
                public <T> void onSuccess(T result) {
                    PreferenceUtil.getInstance().setDeviceIdSent();
                }
                @Override
                public void onFailure(Throwable caught) {
                }
            };
            String uniqueid = Settings.Secure.getString(App.context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
            SBPlatformImpl.getInstance().sendUqiqueId(uniqueid,callback);
        }


        if(CircleUtils.circlesCheckNull())
        SBPlatformImpl.getInstance().sendCircleRequest();

        SBClientCallback callback  = new SBClientCallback() {
            @Override
            public <T> void onSuccess(T result) {
                // The result must be a HashSet of strings, or this cast throws.
                HashSet<String> result1  = (HashSet<String>)result;
                for(String uid :result1){
                    PreferenceUtil.getInstance().removeBlockList(uid);
                }
            }
            @Override
            public void onFailure(Throwable caught) {

            }
        };
        HashSet<String> set  = PreferenceUtil.getInstance().getBlockList();
        if(set != null && !set.isEmpty()){
            SBPlatformImpl.getInstance().sendBLockContactRequest(set,callback);
        }
    }

    /**
     * Stored SMS invite numbers are sent, and only the numbers returned on success are removed, so
     * unacknowledged ones are sent again on the next call.
     */
    public static void sendSmsInstall(){
        SBClientCallback callback1  = new SBClientCallback() {
            @Override
            public <T> void onSuccess(T result) {
                HashSet<String> result1  = (HashSet<String>)result;

                for(String phonenumber:result1){
                    PreferenceUtil.getInstance().removeSendSmsInstall(phonenumber);
                }
            }

            @Override
            public void onFailure(Throwable caught) {

            }
        };
        HashSet<String> set1  = PreferenceUtil.getInstance().getSendSmsInstall();
        if(set1 != null && !set1.isEmpty()){
            SBPlatformImpl.getInstance().sendSendSmsInstall(set1,callback1);
        }
    }

    /**
     * The input must start with the digit 1, with no leading plus; a null input throws. It is
     * parsed with US as the default region, and a parse error yields false. The geocoder is given
     * a user region other than US, so it returns the country name instead of a place inside the
     * US, and that name is compared in English.
     */
    public static boolean isUsaNumber(String fullPhoneNum){
        if(fullPhoneNum.startsWith("1")==false) return false;
        PhoneNumberOfflineGeocoder geoCoder = PhoneNumberOfflineGeocoder.getInstance();
        PhoneNumberUtil instance = PhoneNumberUtil.getInstance();
        try {
            com.google.i18n.phonenumbers.Phonenumber.PhoneNumber usaNum = instance.parse(fullPhoneNum, "US");
            final String country = geoCoder.getDescriptionForNumber(usaNum, new Locale("en"), "IN");
            if(country.equals("United States")) return true;
            return false;
        } catch (NumberParseException e) { }
        return false;
    }

    /**
     * Sends only circles that need saving. If the local max version is above the version saved on
     * the server, the unsaved snapshots after that version are attached. Example: server 4, local
     * 6 sends the snapshots after 4. Server 4, local 4 with state UNMODIFIED is dropped. Server 4,
     * local 4 in any other state is sent without snapshots.
     */
    public static void saveCircles(){
        if(saveCircleRequestAllowed.get()) {
            MyShareCircleData mscd = new MyShareCircleData(App.context);
            FileDataSource fdh = new FileDataSource(App.context);
            ArrayList<ShareCircle> cir = getCircles();
            Iterator<ShareCircle> iterator = cir.iterator();
            while (iterator.hasNext()) {
                ShareCircle circle = iterator.next();
                int maxversionid = mscd.getMaxVersionIdOfCircle(circle.getClientId());
                if (maxversionid > circle.getVersionIdSavedOnServer()) {
                    ArrayList<ShareSnapshot> snapshots = fdh.getUnsavedSnapshotWithShare(circle.getClientId(), circle.getVersionIdSavedOnServer());
                    circle.setShareSnapshots(snapshots);
                    CircleUtils.updateCircleDetails(circle, true);
                } else {
                    if (circle.getState().equals(ShareCircle.State.UNMODIFIED))
                        iterator.remove();
                }
            }

            if (cir.size() > 0) {
                Console.log("PlatformUtil update circles saveCircles - " + cir);
                try {
                    // The wake lock is held for the platform call and released in finally, whether
                    // the call returns or throws.
                    sbWakeLock.acquire();
                    // While this flag is false, saveCircles does nothing. The success and failure
                    // callbacks set it back to true, as does an exception from the call.
                    saveCircleRequestAllowed.getAndSet(false);
                    SBPlatformImpl.getInstance().saveCircles(new SBClientCallback() {
                        @Override
                        public <T> void onSuccess(T result) {
                            Console.log("SaveCircle", "successs");
                            saveCircleRequestAllowed.getAndSet(true);
                        }

                        @Override
                        public void onFailure(Throwable caught) {
                            Console.log("SaveCircle", "failed");
                            saveCircleRequestAllowed.getAndSet(true);
                        }
                    }, cir);
                } catch (Exception e) {
                    // finally still runs after this return, so the wake lock is released on this
                    // path too.
                    saveCircleRequestAllowed.set(true);
                    return;
                } finally {
                    if (sbWakeLock != null) sbWakeLock.release();
                }
            } else {
                Console.log("PlatformUtil No circle is modified hence not sending any circle");
            }
        }
    }

    public static void sendBackgroundPingMessage(SBClientCallback callback){
        SBPlatformImpl.getInstance().pingServer(callback);
    }

    /**
     * Null-safe equality: two nulls are equal, and null never equals a non-null string.
     */
    public static boolean compare(String str1, String str2)
    {
        return (str1 == null ? str2 == null : str1.equals(str2));
    }
    private static ArrayList<ShareCircle> getCircles() {
        ArrayList<ShareCircle> circles = CircleUtils.getALLCircleDetails();
        return circles;
    }

    public static boolean isConnected(){
        return SBPlatformImpl.getInstance().isConnected();
    }

    /**
     * Does nothing when no uid is stored; otherwise it uses the same uid and device id as a
     * connect attempt.
     */
    public static void initializeSBPeer(){
        String uid = PreferenceUtil.getInstance().getCountryCode_PhoneNo();
        if (uid == null) return;
        int deviceId = PreferenceUtil.getInstance().getDeviceId();
        SBPlatformImpl.getInstance().initializeSBPeer(uid, deviceId);
    }

    /**
     * Synchronized with the other static synchronized methods. It does nothing while no peer
     * exists, so a mode set before connecting is applied only when onPostExecute calls it again.
     */
    public synchronized static void setWifiMode(boolean wifiModeSwitch){
        Console.log("Setting wifi mode");
        if(SBPlatformImpl.getInstance().getSBPeer() != null) {
            Console.log("Setting wifmode and sbpeer is not null"+wifiModeSwitch);
            SBPlatformImpl.getInstance().getSBPeer().setWifiModeSwitch(wifiModeSwitch);
        }
    }

    /**
     * Reports false whenever no peer exists yet.
     */
    public static boolean wifiDisableMode(){
        boolean wifiDisableMode = false;
        if(SBPlatformImpl.getInstance().getSBPeer() != null){
            wifiDisableMode = SBPlatformImpl.getInstance().getSBPeer().isWifiModeDisable();
        }
        return wifiDisableMode;
    }

    /**
     * Blocks the calling thread for up to 25 seconds. Timeout, cancellation, interruption and task
     * errors are all printed and swallowed, so returning does not mean the connection succeeded.
     */
    public static void waitForConnectToServer() {
        if (currentAsyncTask != null) {
            try {
                currentAsyncTask.get(25, TimeUnit.SECONDS);
            } catch (InterruptedException | ExecutionException | TimeoutException | CancellationException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Listeners are registered before the code is confirmed, as they are before a connect.
     */
    public static Boolean registerCodeConfirm(String uid,String code,SBClientCallback callback){
        registerListeners();
        return SBPlatformImpl.getInstance().registerCodeConfirm(uid,code,callback);
    }

    /**
     * For each circle shared with the contact, builds the max snapshot version per device from the
     * local database, and sends the result under the contact's uid.
     */
    public static void getContact(String uid,SBClientCallback callback){
        ContactsCircleShareData contactShareData = new ContactsCircleShareData(App.context);
        HashSet<Integer> circleIds = contactShareData.getAllCircleIdsContact(uid);
        ArrayList<CircleToDeviceMap> circleToDeviceList = new ArrayList<CircleToDeviceMap>();
        for(int circleid: circleIds) {
            ArrayList<DeviceIdToVersionIdMap> deviceToVersionId = contactShareData.getDeviceToMaxVersionIdOfSnapshot(uid, circleid);
            CircleToDeviceMap cdm = new CircleToDeviceMap(circleid, deviceToVersionId);
            circleToDeviceList.add(cdm);
        }
        HashMap<String, ArrayList<CircleToDeviceMap>> usercircleversionmap = new HashMap<>();
        usercircleversionmap.put(uid,circleToDeviceList);

        SBPlatformImpl.getInstance().getContact(uid,usercircleversionmap,true,callback);
    }

    public static boolean isNsdPeerInUser(Set<String> nsdPeerIds){
        return false;
    }

    public static SBWakeLock getSBWakeLock(){
        return sbWakeLock;
    }
    public static ArrayList<SBDevice> getNetworkDevices(){
        return (ArrayList<SBDevice>) LocalPeerManager.getInstance().getNetworkPeers();
    }

    /**
     * Returns null while no peer exists. Otherwise a missing OS type or device type is set to a
     * default before the device is returned.
     */
    public static SBDevice getMyDevice(){
        SBDevice myDevice = null;
        if(SBPlatformImpl.getInstance().getSBPeer() == null){
            return myDevice;
        }
        myDevice = SBPlatformImpl.getInstance().getSBPeer().getPeerDevice();
        if(myDevice.getOsType()==null){
            myDevice.setOsType("A");
        }
        if(myDevice.getDeviceType()==null){
            myDevice.setDeviceType("M");
        }
        return myDevice;
    }
}
