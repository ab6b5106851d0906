package com.sb.platform.common.db;

import static org.junit.Assert.assertEquals;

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

import com.sb.platform.core.SBDevice;
import com.sb.platform.core.ShareCircle;
import com.sb.platform.core.TimelineItem;

/** The README's example: the tables over an SBClientDB that a caller hands in (H2 here). */
public class DesktopDataLayerTest {

	static class H2DB implements SBClientDB {
		public Connection getConnection() {
			try {
				return DriverManager.getConnection("jdbc:h2:mem:desktop;MODE=MySQL;DB_CLOSE_DELAY=-1");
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
		int id = timeline.addOrUpdate(item);
		assertEquals("images", timeline.getTimelineByNotificationId(id).getMimeType());
	}
}
