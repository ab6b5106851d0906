package com.norvatec.fileshare;

import static com.norvatec.fileshare.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.HashSet;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.norvatec.fileshare.db.OnlineUsersData;
import com.norvatec.fileshare.gcm.GcmIntentService;
import com.norvatec.fileshare.utils.PreferenceUtil;
import com.sb.platform.core.ShareCircle;
import com.sb.platform.core.ShareSnapshot;

/** A push from a contact who shares with this user makes the app fetch it and say so. */
@RunWith(RobolectricTestRunner.class)
public class PushJobTest extends TwoPhonesTest {

	@Test
	public void aPushFromAContactThatSharesWithMeShowsItsNotification() throws Exception {
		ShareCircle circle = new ShareCircle();
		circle.setClientId(2);
		circle.setCircleName("For Ann");
		circle.setState(ShareCircle.State.NEW);
		circle.setCirclePeers(new HashSet<String>(java.util.Arrays.asList(ANN_PEER)));
		ShareSnapshot snapshot = new ShareSnapshot();
		snapshot.setVersionId(1);
		snapshot.setState(ShareSnapshot.State.ADDED);
		snapshot.setVersionShare("{\"m_name\":\"shared\",\"m_isFile\":false,\"m_childs\":[],\"m_fileSize\":0,\"m_path\":\"/shared\"}");
		circle.setShareSnapshots(new ArrayList<ShareSnapshot>(java.util.Arrays.asList(snapshot)));
		bob.saveCircles(new Done(), new ArrayList<ShareCircle>(java.util.Arrays.asList(circle)), true);

		// the master's own wake-ups (sender 0x1) name no contact to fetch
		Intent fromMaster = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("senderid", "0x1").putExtra("SHARE_CHANGED", "true");
		Robolectric.buildIntentService(GcmIntentService.class, fromMaster).create().startCommand(0, 1);
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Thread.sleep(1000);
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("senderid", BOB_PEER).putExtra("SHARE_CHANGED", "true");
		Robolectric.buildIntentService(GcmIntentService.class, push).create().startCommand(0, 1);
		waitUntil(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
		Notification shown = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("have shared new files with you", shadowOf(shown).getContentText().toString());
		assertTrue(new OnlineUsersData(RuntimeEnvironment.getApplication()).getContact(BOB_PEER) != null);
		assertTrue(PreferenceUtil.getInstance().isRegistered());
	}
}
