package com.sb.platform.platforminterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.FileWriter;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import net.tomp2p.peers.Number160;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.DomainServiceStandIn;
import standin.MasterServerStandIn;

import com.sb.client.PropertiesPreferenceListener;
import com.sb.platform.core.SBContactInfo;
import com.sb.platform.core.ShareCircle;
import com.sb.platform.core.ShareSnapshot;
import com.sb.platform.core.p2p.SBPeer;

/** Registration, contacts and circles through SBPlatformImpl against the stand-ins on loopback. */
public class MasterJobsTest {

	static MasterServerStandIn master;
	static DomainServiceStandIn domain;
	static final ArrayList<ShareCircle> circleReplies = new ArrayList<ShareCircle>();

	@BeforeClass
	public static void startStandIns() throws Exception {
		master = new MasterServerStandIn(0);
		domain = new DomainServiceStandIn(0, "127.0.0.1:" + master.port(), 1).begin();
		writeConfig();
		SBPeer.registerPreferenceListener(new PropertiesPreferenceListener() {
			@Override
			public void updateCirclesReplyFromServer(ArrayList<ShareCircle> replies) {
				circleReplies.addAll(replies);
			}
		});
	}

	@AfterClass
	public static void stopStandIns() {
		domain.stop();
		master.shutdown();
	}

	static class Result extends CompletableFuture<Object> implements SBClientCallback {
		public <T> void onSuccess(T value) {
			complete(value);
		}

		public void onFailure(Throwable e) {
			completeExceptionally(e);
		}

		Object await() throws Exception {
			return get(30, TimeUnit.SECONDS);
		}
	}

	/** A phone of its own: registers, confirms with the code the master printed, connects. */
	static SBPlatformImpl registeredUser(String number, String androidId) throws Exception {
		SBPlatformImpl platform = SBPlatformImpl.getTestInstance();
		String uid = "91_" + number;
		assertTrue(platform.register("91", number, uid, null, false, false, androidId, "A", "M"));
		Result confirmed = new Result();
		platform.registerCodeConfirm(uid, master.code(uid), confirmed);
		int deviceId = (Integer) confirmed.await();
		assertTrue(deviceId >= 0);
		assertEquals(SBPeer.ConnectionState.CONNECTED, platform.initialize(uid, deviceId));
		return platform;
	}

	@Test
	public void registrationGivesADeviceIdOnlyForTheRightCode() throws Exception {
		SBPlatformImpl platform = SBPlatformImpl.getTestInstance();
		String uid = "91_5550000010";
		assertTrue(platform.register("91", "5550000010", uid, null, true, false, "phone-1", "A", "M"));
		String code = master.code(uid);
		Result wrong = new Result();
		platform.registerCodeConfirm(uid, code.equals("0000") ? "1111" : "0000", wrong);
		assertEquals(-1, wrong.await());
		Result right = new Result();
		platform.registerCodeConfirm(uid, code, right);
		assertEquals(0, right.await());
		platform.shutdownAndSetNull();
	}

	@Test
	public void registrationFailsWhenTheMasterIsDown() throws Exception {
		MasterServerStandIn gone = new MasterServerStandIn(0);
		gone.shutdown();
		DomainServiceStandIn pointsAtNothing = new DomainServiceStandIn(0, "127.0.0.1:" + gone.port(), 1).begin();
		FileWriter config = new FileWriter(System.getProperty("CONFIGURATION_FILE_ANDROID"));
		config.write("DomainServiceUrl=http://127.0.0.1:" + pointsAtNothing.getListeningPort() + "/\n");
		config.close();
		try {
			SBPlatformImpl platform = SBPlatformImpl.getTestInstance();
			assertFalse(platform.register("91", "5550000011", "91_5550000011", null, false, false, "phone-2", "A", "M"));
			platform.shutdownAndSetNull();
		} finally {
			pointsAtNothing.stop();
			writeConfig();
		}
	}

	@Test
	public void aPhoneListensOnThePortItsSettingsGive() throws Exception {
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		FileWriter config = new FileWriter(System.getProperty("CONFIGURATION_FILE_ANDROID"), true);
		config.write("P2pPort=" + port + "\n");
		config.close();
		try {
			SBPlatformImpl platform = registeredUser("5550000012", "phone-3");
			assertEquals(port, platform.getSBPeer().getPort());
			platform.shutdownAndSetNull();
		} finally {
			writeConfig();
		}
	}

	private static void writeConfig() throws Exception {
		FileWriter config = new FileWriter(System.getProperty("CONFIGURATION_FILE_ANDROID"));
		String url = "http://127.0.0.1:" + domain.getListeningPort() + "/";
		config.write("DomainServiceUrl=" + url + "\nExternalIpUrl=" + url + "ip\nDatabaseLocation=target/db\n");
		config.close();
	}

	@Test
	public void contactsAndCirclesReachTheOtherUser() throws Exception {
		SBPlatformImpl bob = registeredUser("5550000021", "bob-phone");
		SBPlatformImpl ann = registeredUser("5550000020", "ann-phone");
		String bobPeerId = Number160.getNumberFromUid("91_5550000021").toString();

		Result contacts = new Result();
		ann.getOnlineContacts(new String[] { "phn:+91 55500 00021:Bob", "phn:5559999999:Nobody" }, null, contacts, true);
		SBContactInfo[] found = (SBContactInfo[]) contacts.await();
		assertEquals(2, found.length);
		assertEquals(bobPeerId, found[1].getPeerId());
		assertEquals("+91 55500 00021", found[1].getFullNumber());
		assertEquals(1, found[1].getSbdevices().size());

		ShareCircle circle = new ShareCircle();
		circle.setClientId(2);
		circle.setCircleName("Friends");
		circle.setState(ShareCircle.State.NEW);
		HashSet<String> peers = new HashSet<String>();
		peers.add(bobPeerId);
		circle.setCirclePeers(peers);
		ShareSnapshot snapshot = new ShareSnapshot();
		snapshot.setVersionId(1);
		snapshot.setState(ShareSnapshot.State.ADDED);
		snapshot.setVersionShare("{\"m_name\":\"shared\"}");
		ArrayList<ShareSnapshot> snapshots = new ArrayList<ShareSnapshot>();
		snapshots.add(snapshot);
		circle.setShareSnapshots(snapshots);
		ArrayList<ShareCircle> circles = new ArrayList<ShareCircle>();
		circles.add(circle);
		Result saved = new Result();
		ann.saveCircles(saved, circles, true);
		saved.await();
		assertEquals(1, circleReplies.size());
		assertEquals(2, circleReplies.get(0).getClientId());
		assertTrue(circleReplies.get(0).getCircleId() > 0);
		assertEquals(1, circleReplies.get(0).getVersionIdSavedOnServer());

		Result bobsContacts = new Result();
		bob.getOnlineContacts(new String[] { "phn:5550000020:Ann" }, null, bobsContacts, true);
		SBContactInfo annSeenByBob = ((SBContactInfo[]) bobsContacts.await())[1];
		ShareCircle shared = annSeenByBob.getSbdevices().values().iterator().next().getShareCircles().get(0);
		assertEquals("Friends", shared.getCircleName());
		assertEquals("{\"m_name\":\"shared\"}", shared.getShareSnapshots().get(0).getVersionShare());
		bob.shutdownAndSetNull();
		ann.shutdownAndSetNull();
	}
}
