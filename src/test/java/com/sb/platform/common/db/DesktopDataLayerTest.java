package com.sb.platform.common.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import java.net.InetAddress;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashSet;

import net.tomp2p.peers.Number160;
import net.tomp2p.peers.PeerAddress;

import org.junit.Test;

import com.sb.platform.common.FileDetailHolder;
import com.sb.platform.common.db.TableSchema.ServerContact;
import com.sb.platform.core.SBContactInfo;
import com.sb.platform.core.SBDevice;
import com.sb.platform.core.ShareCircle;
import com.sb.platform.core.ShareSnapshot;
import com.sb.platform.core.TimelineItem;

/** The README's example: the tables over an SBClientDB that a caller hands in (H2 here). */
public class DesktopDataLayerTest {

	static class H2DB implements SBClientDB {
		public Connection getConnection() {
			try {
				return DriverManager.getConnection("jdbc:h2:mem:desktop;DB_CLOSE_DELAY=-1");
			} catch (SQLException e) {
				return null;
			}
		}

		public void close(Connection conn, Statement stmt) {
			try {
				stmt.close();
				conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		public void close(Connection conn, PreparedStatement pstmt) {
			close(conn, (Statement) pstmt);
		}

		public boolean execute(String query) {
			Connection conn = getConnection();
			try {
				Statement stmt = conn.createStatement();
				stmt.execute(query);
				close(conn, stmt);
				return true;
			} catch (SQLException e) {
				return false;
			}
		}
	}

	@Test
	public void storesAndReadsACircleADeviceAndATimelineRow() throws Exception {
		H2DB db = new H2DB();
		CircleTable circles = new CircleTable(db);
		DevicesTable devices = new DevicesTable(db);
		TimelineDao timeline = new TimelineDao(db);
		circles.createTable();
		devices.createTable();
		timeline.createTable();

		ShareCircle circle = new ShareCircle();
		circle.setClientId(2);
		circle.setCircleId(101);
		circle.setCircleName("Friends");
		circle.setCirclePeers(new HashSet<String>(Arrays.asList("0xabc")));
		circle.setState(ShareCircle.State.NEW);
		circle.setType(ShareCircle.Type.CIRCLE);
		circles.addOrUpdate(circle);
		assertEquals("Friends", circles.getCircleById(2).getCircleName());

		SBDevice device = new SBDevice(3, new PeerAddress(Number160.ONE, InetAddress.getLoopbackAddress(), 4000, 4000), "0xabc");
		device.setStatus(SBDevice.Status.ONLINE);
		device.setLocalIp("127.0.0.1");
		device.setOsType("A");
		device.setDeviceType("M");
		devices.addOrUpdate(Arrays.asList(device), false);
		assertEquals(4000, devices.getDevice("0xabc", 3).getPeerAddress().tcpPort());

		TimelineItem item = new TimelineItem();
		item.setNotificationTime(1000L);
		item.setNotificationFrom("0xabc");
		item.setType(TimelineItem.Type.SHARED_TO_ME);
		item.setStatus(TimelineItem.Status.SINGLE_TICK);
		item.setMimeType("images");
		item.setNotificationRead(true);
		int id = timeline.addOrUpdate(item);
		assertEquals("images", timeline.getTimelineByNotificationId(id).getMimeType());
		assertTrue(timeline.getTimelineByNotificationId(id).isNotificationRead());
	}

	@Test
	public void aCircleGoneFromOneContactsListKeepsTheSameCircleOfAnother() throws Exception {
		ContactsCircleShareTable shares = new ContactsCircleShareTable(new H2DB());
		shares.createTable();
		ShareSnapshot snapshot = new ShareSnapshot();
		snapshot.setVersionId(1);
		snapshot.setVersionShare("{}");
		shares.insertFileSharedDetail("0xbob", 0, 5, snapshot, 1, "Friends");
		shares.insertFileSharedDetail("0xcarl", 0, 5, snapshot, 2, "Friends");
		assertTrue(shares.verifyCircleInSyncWithServer("0xbob", new HashSet<Integer>()));
		assertTrue(shares.getAllCircleIdsContact("0xbob").isEmpty());
		assertEquals(new HashSet<Integer>(Arrays.asList(5)), shares.getAllCircleIdsContact("0xcarl"));
	}

	@Test
	public void storesAShareVersionWithItsFilesAPreferenceAndAServerContactsNewNumber() throws Exception {
		H2DB db = new H2DB();
		MyShareCircleInfoTable versions = new MyShareCircleInfoTable(db);
		MyShareFileInfoTable files = new MyShareFileInfoTable(db);
		PreferenceTable preferences = new PreferenceTable(db);
		OnlineUsersTable contacts = new OnlineUsersTable(db);
		versions.createTable();
		files.createTable();
		preferences.createTable();
		contacts.createTable();

		File folder = new File(System.getProperty("java.io.tmpdir"));
		File file = File.createTempFile("budget", ".csv");
		file.deleteOnExit();
		int rowid = (int) versions.insertVersionDetails(2, 0, "me");
		assertTrue(rowid > 0);
		files.addFile(new FileDetailHolder(folder.getName(), folder.getAbsolutePath(), "D"), rowid);
		files.addFile(new FileDetailHolder(file.getName(), file.getAbsolutePath(), "F"), rowid);
		assertEquals(2, files.getAllFilesForRowId(rowid).size());
		assertEquals(file.getName(), files.getAllFilesOfCircleByType(2, "F").get(0).getName());

		assertNull(preferences.get("lastSavedVersion"));
		preferences.update("lastSavedVersion", 7);
		preferences.update("lastSavedVersion", 8);
		assertEquals(8, preferences.get("lastSavedVersion"));

		SBContactInfo contact = new SBContactInfo();
		contact.setPeerId("0xabc");
		contact.setName("Bob");
		contact.setPhoneNumber("5550100");
		contacts.addOrUpdate(Arrays.asList(contact), ServerContact.server);
		contact.setPhoneNumber("5550199");
		contacts.addOrUpdate(Arrays.asList(contact), ServerContact.server);
		assertEquals("5550199", contacts.getContact("0xabc").getPhoneNumber());
	}
}
