package com.sb.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;

import net.tomp2p.peers.Number160;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sb.domainservice.DomainService;
import com.sb.platform.core.p2p.SBPeer;

import standin.DomainServiceStandIn;
import standin.MasterServerStandIn;

/** The desktop programs of com.sb.client against the stand-ins on loopback. */
public class PlatformProgramsTest {

	static MasterServerStandIn master;
	static DomainServiceStandIn domain;
	static String settings;

	@BeforeClass
	public static void startStandIns() throws Exception {
		master = new MasterServerStandIn(0);
		domain = new DomainServiceStandIn(0, "127.0.0.1:" + master.port(), 1).begin();
		String url = "http://127.0.0.1:" + domain.getListeningPort() + "/";
		settings = "DomainServiceUrl=" + url + "\nExternalIpUrl=" + url + "ip\nDatabaseLocation="
				+ new File("target/db").getAbsolutePath() + "\n";
		FileWriter config = new FileWriter(System.getProperty("CONFIGURATION_FILE_ANDROID"));
		config.write(settings);
		config.close();
	}

	@AfterClass
	public static void stopStandIns() {
		domain.stop();
		master.shutdown();
	}

	/** The TomP2P id of a user's device 0, as SBPeer makes it. */
	private static Number160 device0(String uid) {
		return Number160.getNumberFromUid(Number160.getNumberFromUid(uid).toString() + "_0");
	}

	private static boolean connectedWithin(Number160 peerId, int seconds) throws InterruptedException {
		for (int i = 0; i < seconds * 10 && !master.connected().contains(peerId); i++) {
			Thread.sleep(100);
		}
		return master.connected().contains(peerId);
	}

	@Test
	public void theMastersAddressFromTheDomainServiceReachesThePreferences() {
		SBPeer.registerPreferenceListener(new PropertiesPreferenceListener());
		new DomainService();
		PropertiesPreferenceListener stored = new PropertiesPreferenceListener();
		assertEquals("127.0.0.1", stored.getMasterIp());
		assertEquals(master.port(), stored.getMasterPort());
	}

	@Test
	public void aTestClientConnectsItsUserToTheMaster() throws Exception {
		File dir = new File("target/arpita");
		dir.mkdirs();
		FileWriter config = new FileWriter(new File(dir, "user1.sbconf.properties"));
		config.write(settings);
		config.close();
		Process client = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), ArpitaClient.class.getName()).directory(dir).inheritIO().start();
		try {
			assertTrue(connectedWithin(device0("915550100001"), 60));
		} finally {
			client.destroy();
		}
	}

	@Test
	public void loadTestingRegistersAndDownloadsWithItsPeers() throws Exception {
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		LoadTesting.main(new String[] { "2", "1111111111", String.valueOf(port), "register" });
		assertTrue(connectedWithin(device0("1111111112"), 5));
		LoadTesting.main(new String[] { "1", "1111111120", String.valueOf(port + 2), "download" });
		assertTrue(connectedWithin(device0("1111111120"), 5));
	}
}
