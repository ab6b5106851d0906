package com.norvatec.fileshare;

import static com.norvatec.fileshare.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import net.tomp2p.peers.Number160;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.norvatec.fileshare.share.ShareCircleActivity;
import com.norvatec.fileshare.utils.PreferenceUtil;
import com.sb.platform.core.SBContactInfo;
import com.sb.platform.platforminterface.SBPlatformImpl;

/** Sharing with someone not on the app queues an invitation that the master sends. */
@RunWith(RobolectricTestRunner.class)
public class InviteJobTest {

	@After
	public void stop() {
		AppTestSupport.stopServers();
	}

	@Test
	public void sharingWithANonUserSendsThemAnInvitation() throws Exception {
		AppTestSupport.wifiConnected();
		ContactsProviderStandIn.install();
		AppTestSupport.startServers();
		AppTestSupport.registeredOnMaster("5550000091");
		SBPlatformImpl.getInstance().initialize("91_5550000091", PreferenceUtil.getInstance().getDeviceId());

		File photo = new File(Environment.getExternalStorageDirectory(), "party.jpg");
		new FileOutputStream(photo).close();
		Intent toCircles = new Intent().putExtra("AlreadySharedFiles", new ArrayList<File>(Arrays.asList(photo)));
		ShareCircleActivity share = Robolectric.buildActivity(ShareCircleActivity.class, toCircles).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		SBContactInfo carol = new SBContactInfo("91", "5559999999", "Carol");
		carol.setPeerId(Number160.getNumberFromUid("91_5559999999").toString());
		share.selectedContacts.add(carol);
		share.findViewById(R.id.sharetocircles).performClick();
		waitUntil(() -> AppTestSupport.master.invites().size() == 1 && PreferenceUtil.getInstance().getSendSmsInstall().isEmpty());
		assertEquals("915559999999_" + carol.getPeerId() + "_Ann", AppTestSupport.master.invites().get(0));
	}
}
