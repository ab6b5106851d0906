package com.norvatec.fileshare;

import static com.norvatec.fileshare.AppTestSupport.nextStarted;
import static com.norvatec.fileshare.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.norvatec.fileshare.NavigationNew.NavigationActivity2;
import com.norvatec.fileshare.db.OnlineUsersData;
import com.norvatec.fileshare.gcm.GcmIntentService;
import com.norvatec.fileshare.utils.PreferenceUtil;
import com.sb.platform.core.SBContactInfo;

/** A sender who is not in the address book is blocked, and the master keeps them apart. */
@RunWith(RobolectricTestRunner.class)
public class BlockJobTest extends TwoPhonesTest {

	@Test
	public void anUnknownSenderIsBlockedHereAndOnTheMaster() throws Exception {
		Intent wakeUp = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("senderid", BOB_PEER);
		Robolectric.buildIntentService(GcmIntentService.class, wakeUp).create().startCommand(0, 1);
		final OnlineUsersData contacts = new OnlineUsersData(RuntimeEnvironment.getApplication());
		waitUntil(() -> contacts.getContact(BOB_PEER) != null);

		Activity files = Robolectric.buildActivity(ContactFolderShareTabActivity.class,
				new Intent().putExtra("peerid", BOB_PEER).putExtra("action_title", "+91 " + BOB)).setup().get();
		assertEquals(View.VISIBLE, files.findViewById(R.id.block_layout).getVisibility());
		files.findViewById(R.id.blockblock).performClick();
		assertEquals(NavigationActivity2.class.getName(), nextStarted(files).getComponent().getClassName());
		assertTrue(PreferenceUtil.getInstance().getBlockListClient().contains(BOB_PEER));
		waitUntil(() -> PreferenceUtil.getInstance().getBlockList().isEmpty());

		final SBContactInfo[][] seen = new SBContactInfo[1][];
		bob.getOnlineContacts(new String[] { "phn:5550000071:Ann" }, null, new Done() {
			@Override
			public <T> void onSuccess(T result) {
				seen[0] = (SBContactInfo[]) result;
			}
		}, true);
		assertEquals(1, seen[0].length);
		assertEquals(BOB_PEER, seen[0][0].getPeerId());
	}
}
