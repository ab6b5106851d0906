package com.norvatec.fileshare;

import static com.norvatec.fileshare.AppTestSupport.master;
import static com.norvatec.fileshare.AppTestSupport.waitUntil;

import net.tomp2p.peers.Number160;

import org.junit.After;
import org.junit.Before;

import com.norvatec.fileshare.utils.PlatformUtil;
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
