/*
 * Handles intents delivered through GcmBroadcastReceiver, which holds a wake lock for this
 * service. Installs that are not registered are dropped at once. Send-error and deleted-message
 * types post a local notification. A regular message may first reconnect to the platform server,
 * then sends a background ping and looks up the sender contact to mark its devices online or post
 * a share-changed notification, and finally starts SBFileService. completeWakefulIntent is called
 * on both the early-return path and the normal exit path, so the receiver's wake lock is released
 * when handling ends.
 */
package com.norvatec.fileshare.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.sb.platform.common.db.TableSchema;
import com.sb.platform.core.SBContactInfo;
import com.sb.platform.core.SBDevice;
import com.sb.platform.core.util.Console;
import com.sb.platform.core.util.Utils;
import com.sb.platform.core.vicinage.LocalPeerManager;
import com.sb.platform.notification.NotificationType;
import com.sb.platform.notification.SBNotification;
import com.sb.platform.platforminterface.SBClientCallback;
import com.norvatec.fileshare.App;
import com.norvatec.fileshare.R;
import com.norvatec.fileshare.SplashScreenActivity;
import com.norvatec.fileshare.db.ContactsCircleShareData;
import com.norvatec.fileshare.db.OnlineUsersData;
import com.norvatec.fileshare.service.BGPingCallBack;
import com.norvatec.fileshare.service.SBFileService;
import com.norvatec.fileshare.service.SBWakeLock;
import com.norvatec.fileshare.utils.CommonUtil;
import com.norvatec.fileshare.utils.Constants;
import com.norvatec.fileshare.utils.NetworkUtil;
import com.norvatec.fileshare.utils.PlatformUtil;
import com.norvatec.fileshare.utils.PreferenceUtil;
import com.norvatec.notification.SBNotificationManager;

import java.util.Arrays;
import java.util.HashMap;

import net.tomp2p.peers.Number160;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * {@code GcmBroadcastReceiver} (a {@code WakefulBroadcastReceiver}) holds a
 * partial wake lock for this service while the service does its work. When the
 * service is finished, it calls
 * {@code GcmBroadcastReceiver.completeWakefulIntent()} to release the wake
 * lock.
 */
public class GcmIntentService extends IntentService {
	public static final int NOTIFICATION_ID = 2 ;
	private NotificationManager mNotificationManager;
	NotificationCompat.Builder builder;

	public GcmIntentService() {
		super("GcmIntentService");
	}

	public static final String TAG = "GCM Demo";
	/**
	 * Starts at Integer.MAX_VALUE so that if setVersionAppNo cannot read the version code, the
	 * test getMinimumVersion() > versionNumber is false and no outdated-version notification is
	 * raised.
	 */
	int versionNumber = Integer.MAX_VALUE;
	@Override
	protected void onHandleIntent(Intent intent) {
		boolean isRegistered = PreferenceUtil.getInstance().isRegistered();
		// Unregistered installs must still release the receiver's wake lock before returning, or
		// it stays held.
		if (!isRegistered){
			GcmBroadcastReceiver.completeWakefulIntent(intent);
			return;
		}
		
		
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		// The getMessageType() intent parameter must be the intent you received
		// in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);

		// An empty bundle skips all handling but still reaches the wake-lock release below.
		if (!extras.isEmpty()) { // has effect of unparcelling Bundle

			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
				sendNotification("Send error: " + extras.toString());
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
				sendNotification("Deleted messages on server: " + extras.toString());
				// If it's a regular GCM message, do some work.
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {

				String senderpeerid = intent.getStringExtra("senderid");
				setVersionAppNo();
				// Raises a share-changed notification with device id 0 only when the installed
				// version code is below the minimum, the message carries SHARE_CHANGED, and the
				// sender is not Number160.ONE.
				if (CommonUtil.getMinimumVersion() > versionNumber &&
						intent.hasExtra("SHARE_CHANGED") && !senderpeerid.equals(Number160.ONE.toString())){
					// messages sent with peer id ONE are skipped
					SBNotification sbNotification = new SBNotification(
							NotificationType.SHARE_CHANGED, senderpeerid, false,0);
					new SBNotificationManager(App.context).addNotification(
							new SBNotification[] {sbNotification},true);
				}

				// The wake lock and ping callback are set up before any reconnect so the ping
				// below can hand the lock to BGPingCallBack.
				SBWakeLock sbWakeLock = PlatformUtil.getSBWakeLock();
				BGPingCallBack bgPingCallBack = new BGPingCallBack(sbWakeLock);
				// Reconnection is attempted only when the platform is disconnected but the device
				// has a network.
				if(!PlatformUtil.isConnected() && NetworkUtil.haveNetworkConnection()){
					Log.d("Online","Online Connecting: "+PlatformUtil.isConnected());
					Handler h = new Handler(Looper.getMainLooper());
					// Forces AsyncTask's class to load on the main thread, so its static state is
					// tied to the main looper rather than to this worker thread.
					h.post(new Runnable() {
						public void run() {
							try {
								Console.log("ContactFolder-- loading asynctask class");
								Class.forName("android.os.AsyncTask");
							} catch (ClassNotFoundException e) {
								e.printStackTrace();
							}
						}
					});
					try {
						// Below Jelly Bean the worker sleeps 2 seconds, giving the posted
						// main-thread class load a chance to run before connecting.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
							Thread.sleep(2000);
						}
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					PlatformUtil.connectToServer();
					PlatformUtil.waitForConnectToServer();
				}
				// Runs after waitForConnectToServer returns, so the ping goes out whether the
				// connection already existed or was just made.
				if (PlatformUtil.isConnected()) {
					PlatformUtil.sendBackgroundPingMessage(bgPingCallBack);
				}

				//using intent.hasExtra("SHARE_CHANGED") instead of intent.getStringExtra("SHARE_CHANGED")
				//because an empty string is returned when no data is associated with the key
				if(intent.hasExtra("SHARE_CHANGED") || intent.hasExtra("senderid")) {
					// Captured by the callback below to tell share-change messages apart from
					// plain presence messages.
					boolean hasShare = intent.hasExtra("SHARE_CHANGED");
					Console.log(this, "gcmdebug : hasShare: "+hasShare);
					Console.log(this,"gcmdebug : senderpeerid: "+senderpeerid);
					// A null sender or the reserved id Number160.ONE skips the contact lookup.
					if (senderpeerid != null && !senderpeerid.equals(Number160.ONE.toString())) {
						// messages sent with peer id ONE are skipped
						PlatformUtil.getContact(senderpeerid, new SBClientCallback() {
							@Override
							public <T> void onSuccess(T result) {
								SBContactInfo senderContact = (SBContactInfo) result;
								Console.log(this, "gcmdebug : senderContact: "+senderContact);

								if (senderContact != null) {
									// Devices are marked ONLINE and pushed to LocalPeerManager
									// only for presence messages, those without SHARE_CHANGED.
									if (!hasShare &&
											senderContact.getSbdevices() != null && !senderContact.getSbdevices().isEmpty()){
										HashMap<Integer, SBDevice> devices = senderContact.getSbdevices();
										for (SBDevice device : devices.values()) {
											if (device != null) {
												device.setStatus(SBDevice.Status.ONLINE);
												Console.log(this, "gcmdebug : device: "+device);
												LocalPeerManager.getInstance().updateContactStatusAndPeerAddress(device);
											}
										}
									}
									// The sender contact is stored in the online-users data for
									// both message kinds.
									OnlineUsersData oluserdata = new OnlineUsersData(App.context);
									oluserdata.addOrUpdate(Arrays.asList(senderContact),
											new ContactsCircleShareData(App.context), TableSchema.ServerContact.server);
									int deviceId = Utils.senNotification(senderContact, PreferenceUtil.getInstance().getUidNumber160().toString(),
											PreferenceUtil.getInstance().getDeviceId());
									Console.log(this, "gcmdebug : deviceId: "+deviceId);
									// Presence messages force deviceId to -1 so that only share
									// changes notify; for example hasShare false with deviceId 3
									// becomes -1 and nothing is posted.
									if (!hasShare){
										deviceId = -1;
									}
									if(deviceId != -1){
										Console.log(this, "gcmdebug : sending notifiction: ");
										SBNotification sbNotification = new SBNotification(
                                                NotificationType.SHARE_CHANGED, senderContact.getPeerId(), false,deviceId);
										new SBNotificationManager(App.context).addNotification(
                                                new SBNotification[]{sbNotification},false);

									}
								}
							}

							@Override
							public void onFailure(Throwable caught) {
								Console.log(this, "gcmdebug : failed: "+caught);
							}
						});
					}
				}
				// Every regular message starts SBFileService, whether or not the contact lookup
				// above runs.
				Intent i = new Intent(this, SBFileService.class);
				startService(i);
				Log.i(TAG, "Completed work @ " + SystemClock.elapsedRealtime());

				// The debug notification with the raw extras appears only in non-release builds.
				if (!Constants.isRelease) {
					sendNotification("Received: " + extras.toString());
				}
				Log.i(TAG, "Received: " + extras.toString());

			}
		}
		Console.log(this, "gcmdebug : sending bgping: ");
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	/**
	 * Any failure is swallowed, leaving versionNumber at its previous value, initially
	 * Integer.MAX_VALUE.
	 */
	private void setVersionAppNo() {
		try {
			String packagename = getPackageName();
			versionNumber = getPackageManager().getPackageInfo(packagename, 0).versionCode;
		}
		catch (Exception ex) {
		}
	}


	// Put the message into a notification and post it.
	private void sendNotification(String msg) {
		// Every call reuses NOTIFICATION_ID, so each message replaces the previous one; tapping it
		// opens SplashScreenActivity.
		mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, SplashScreenActivity.class), 0);

		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(this)
						.setSmallIcon(R.drawable.ic_stat_gcm)
						.setContentTitle("GCM Notification")
						.setStyle(new NotificationCompat.BigTextStyle()
								.bigText(msg))
						.setContentText(msg);

		mBuilder.setContentIntent(contentIntent);
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}
}
