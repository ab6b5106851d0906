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

/** Bob's phone is a second platform beside the app's, both registered on the master. */
public abstract class TwoPhonesTest {

	static final String BOB = "5550000072";
	static final String BOB_PEER = Number160.getNumberFromUid("91_" + BOB).toString();
	static final String ANN_PEER = Number160.getNumberFromUid("91_5550000071").toString();
	SBPlatformImpl bob;

	static class Done implements SBClientCallback {
		public <T> void onSuccess(T result) {
		}

		public void onFailure(Throwable e) {
		}
	}

	@Before
	public void twoPhones() throws Exception {
		AppTestSupport.wifiConnected();
		ContactsProviderStandIn.install();
		AppTestSupport.startServers();
		PlatformUtil.registerListeners();
		bob = SBPlatformImpl.getInstance();
		bob.register("91", BOB, "91_" + BOB, null, false, false, "bob-phone", "A", "M");
		bob.registerCodeConfirm("91_" + BOB, master.code("91_" + BOB), new Done());
		bob.initialize("91_" + BOB, 0);
		bob.pingServer(new Done());
		AppTestSupport.waitUntil(() -> master.isOnline("91_" + BOB, 0));
		SBPlatformImpl.getTestInstance();
		AppTestSupport.registeredOnMaster("5550000071");
	}

	@After
	public void stop() {
		bob.shutdownAndSetNull();
		AppTestSupport.stopServers();
	}
}
