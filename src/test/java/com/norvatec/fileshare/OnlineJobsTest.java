package com.norvatec.fileshare;

import static com.norvatec.fileshare.AppTestSupport.master;
import static com.norvatec.fileshare.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.HashSet;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import net.tomp2p.peers.Number160;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.norvatec.fileshare.db.OnlineUsersData;
import com.norvatec.fileshare.gcm.GcmIntentService;
import com.norvatec.fileshare.service.SBFileService;
import com.norvatec.fileshare.utils.PlatformUtil;
import com.norvatec.fileshare.utils.PreferenceUtil;
import com.sb.platform.core.ShareCircle;
import com.sb.platform.core.ShareSnapshot;
import com.sb.platform.platforminterface.SBClientCallback;
import com.sb.platform.platforminterface.SBPlatformImpl;

/** Jobs 8 and 9: the service keeps this phone online and finds which of its contacts use the app. */
@RunWith(RobolectricTestRunner.class)
public class OnlineJobsTest extends TwoPhonesTest {

	@Test
	public void theServiceConnectsAndFindsTheContactsThatUseTheApp() throws Exception {
		ContactsProviderStandIn.phones.add(new String[] { "Bob", "+91 " + BOB });
		ContactsProviderStandIn.phones.add(new String[] { "Carol", "5559999999" });
		Robolectric.buildService(SBFileService.class).create().startCommand(0, 1);
		waitUntil(() -> PlatformUtil.isConnected());
		final OnlineUsersData contacts = new OnlineUsersData(RuntimeEnvironment.getApplication());
		waitUntil(() -> contacts.getContact(BOB_PEER) != null);
		assertEquals("Bob", contacts.getContact(BOB_PEER).getName());
		assertEquals(2, contacts.getContacts().size());
		assertNull(contacts.getContact(Number160.getNumberFromUid("91_5559999999").toString()));
	}
}
