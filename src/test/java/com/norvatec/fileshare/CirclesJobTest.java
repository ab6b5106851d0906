package com.norvatec.fileshare;

import static com.norvatec.fileshare.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.HashSet;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.norvatec.fileshare.db.OnlineUsersData;
import com.norvatec.fileshare.service.SBFileService;
import com.norvatec.fileshare.utils.CircleUtils;
import com.norvatec.fileshare.utils.PlatformUtil;
import com.sb.platform.core.ShareCircle;

/** A circle is made with a contact in it, renamed, and deleted; the master follows. */
@RunWith(RobolectricTestRunner.class)
public class CirclesJobTest extends TwoPhonesTest {

	@Test
	public void aCircleIsCreatedRenamedAndDeleted() throws Exception {
		ContactsProviderStandIn.phones.add(new String[] { "Bob", BOB });
		Robolectric.buildService(SBFileService.class).create().startCommand(0, 1);
		final OnlineUsersData contacts = new OnlineUsersData(RuntimeEnvironment.getApplication());
		waitUntil(() -> PlatformUtil.isConnected() && contacts.getContact(BOB_PEER) != null);

		Activity add = Robolectric.buildActivity(AddCircleActivity.class).setup().get();
		add.findViewById(R.id.save_circle).performClick();
		assertEquals("Give the circle a name and participants", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.circle_name)).setText("Friends");
		add.findViewById(R.id.add_participants).performClick();
		Intent pick = shadowOf(add).getNextStartedActivity();
		assertEquals(AddParticipantListActivity.class.getName(), pick.getComponent().getClassName());
		shadowOf(add).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putExtra("MESSAGE", new HashSet<String>(Arrays.asList(BOB_PEER))));
		assertEquals(1, ((ListView) add.findViewById(R.id.participants)).getAdapter().getCount());
		add.findViewById(R.id.save_circle).performClick();
		waitUntil(() -> CircleUtils.getCircleByName("Friends") != null
				&& CircleUtils.getCircleByName("Friends").getCircleId() > 0);
		ShareCircle friends = CircleUtils.getCircleByName("Friends");
		assertEquals(new HashSet<String>(Arrays.asList(BOB_PEER)), friends.getCirclePeers());

		Activity settings = Robolectric.buildActivity(CircleSettingActivity.class,
				new Intent().putExtra("circle", friends.getClientId())).setup().get();
		((EditText) settings.findViewById(R.id.circle_name)).setText("Best friends");
		settings.findViewById(R.id.save_circle).performClick();
		ShareCircle renamed = (ShareCircle) shadowOf(settings).getResultIntent().getSerializableExtra("MESSAGE");
		assertEquals("Best friends", renamed.getCircleName());
		assertEquals("Best friends", CircleUtils.getCircleWithClientId(friends.getClientId()).getCircleName());

		Activity delete = Robolectric.buildActivity(CircleSettingActivity.class,
				new Intent().putExtra("circle", friends.getClientId())).setup().get();
		delete.findViewById(R.id.delete_circle).performClick();
		assertTrue(delete.isFinishing());
		waitUntil(() -> CircleUtils.getCircleWithClientId(friends.getClientId()) == null);
	}
}
