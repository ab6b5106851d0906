package com.norvatec.fileshare;

import static com.norvatec.fileshare.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import net.tomp2p.peers.Number160;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.norvatec.fileshare.db.OnlineUsersData;
import com.norvatec.fileshare.service.SBFileService;
import com.norvatec.fileshare.utils.PlatformUtil;

/** The service keeps this phone online and finds which of its contacts use the app. */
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
