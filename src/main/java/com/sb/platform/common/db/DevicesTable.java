/*
 * Persists known devices of peers in the devices table and reads them back as SBDevice objects.
 * addOrUpdate is the write path: for each device it first tries an UPDATE keyed on uid and
 * deviceid, and inserts only when no row matched. Both branches first push the device's share
 * circles into ContactsCircleShareTable. When circles changed or were deleted, they recompute
 * sharedDataSize by summing the sizes of the JSON directory trees stored there. Each method opens
 * its own connection and returns 0, null or an empty list when none is available or a statement
 * fails.
 */
package com.sb.platform.common.db;

import com.google.gson.Gson;
import com.sb.platform.common.DirectoryNode;
import com.sb.platform.core.SBDevice;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DevicesTable extends SBTable {
		
	public DevicesTable(SBClientDB database) {
		super(database, "devices");
	}
	/**
	 * One ContactsCircleShareTable serves the whole batch. updateDevice returns 0 when no row
	 * matched, when there is no connection, or after a failed statement. In each of these cases
	 * addDevice runs, and it repeats the circle-share update and size computation before
	 * inserting.
	 */
	public void addOrUpdate(Collection<SBDevice> devices, boolean isCircleDeleted) {
		ContactsCircleShareTable circleShareTable = new ContactsCircleShareTable(database);
		for (SBDevice device : devices) {
			int effectedRows = updateDevice(device, circleShareTable, isCircleDeleted);
			if (effectedRows == 0) {
				addDevice(device, circleShareTable, isCircleDeleted);
			}
		}
	}
	private void addDevice(SBDevice device, ContactsCircleShareTable dbHelperContactShare, boolean isCircleDeleted) {
		String insertQuery = "insert into "+TABLE+"(name, uid, status, peeraddress, localip, "
				+ "mysharetime, lastseentime, deviceid, devicetype, ostype, sharedDataSize, tomp2pid) "
				+ "values(?, ?, ?, ?, ?, ?, ?, ?, ? ,?, ?, ?)";
		long totalDeviceFileSize = 0;
		// sharedDataSize stays 0 unless circles were deleted or updateCircleShare reported a
		// change; in that case it becomes the summed size of every stored circle share of this
		// device.
		boolean isModified = updateCircleShare(device, dbHelperContactShare);
		if (isCircleDeleted | isModified) {
			ArrayList<String> sc = dbHelperContactShare.getAllCircleShareOfDevice(device.getPeerId(), device.getDeviceId());
			totalDeviceFileSize = getFolderShareSize(sc);
		}
		Connection conn = database.getConnection();
		PreparedStatement pstmt = null;
		if(conn != null) {
			try {
				pstmt = conn.prepareStatement(insertQuery);
				// The stored name is a generic label derived from device and OS type, not a name
				// taken from the device.
				pstmt.setString(1, getDeviceName(device));
				pstmt.setString(2, device.getPeerId());
				pstmt.setString(3, device.status());
				pstmt.setBytes(4, device.getPeerAddress().toByteArray());
				pstmt.setString(5, device.getLocalIp());
				pstmt.setLong(6, device.getUsershareTime());
				pstmt.setLong(7, device.getLastseentime());
				pstmt.setInt(8, device.getDeviceId());
				pstmt.setString(9, device.deviceType());
				pstmt.setString(10, device.osType());
				pstmt.setLong(11, totalDeviceFileSize);
				pstmt.setString(12, device.getTomp2pId());
				pstmt.executeUpdate();
			} catch (Exception e) {
			    e.printStackTrace();
			} finally {
				database.close(conn, pstmt);
			}
		}
	}
	/**
	 * A MOBILE device maps to android or iphone, and any other type maps to windows, mac or linux.
	 * For example, a MOBILE device whose OS is WINDOWS matches neither mobile branch and falls
	 * through to mydevice.
	 */
	private String getDeviceName(SBDevice device) {
		if (SBDevice.DEVICE_TYPE.MOBILE.equals(device.getDeviceType())){
			if (SBDevice.OS_TYPE.ANDROID.equals(device.getOsType())) {
				return "android";
			} else if (SBDevice.OS_TYPE.IOS.equals(device.getOsType())) {
				return "iphone";
			}
		} else {
			if (SBDevice.OS_TYPE.WINDOWS.equals(device.getOsType())) {
				return "windows";
			} else if (SBDevice.OS_TYPE.MAC.equals(device.getOsType())) {
				return "mac";
			} else if (SBDevice.OS_TYPE.LINUX.equals(device.getOsType())) {
				return "linux";
			}
		}
		return "mydevice";
	}
	private int updateDevice(SBDevice device, ContactsCircleShareTable dbHelperContactShare, boolean isCircleDeleted) {
		long totalDeviceFileSize = 0;
		boolean isModified = updateCircleShare(device, dbHelperContactShare);
		if (isCircleDeleted | isModified) {
			ArrayList<String> sc = dbHelperContactShare.getAllCircleShareOfDevice(device.getPeerId(), device.getDeviceId());
			totalDeviceFileSize = getFolderShareSize(sc);
		}
		// One of four SET lists is chosen. sharedDataSize is written only when circles changed or
		// were deleted, and tomp2pid only when the device carries one, so a null id never replaces
		// a stored one.
		String updateQuery = "UPDATE "+TABLE+" SET status=?, peeraddress=?, localip=?, mysharetime=?, lastseentime=?";
		if (isCircleDeleted | isModified) {
			updateQuery = "UPDATE "+TABLE+" SET status=?, peeraddress=?, localip=?, mysharetime=?, lastseentime=?, sharedDataSize=?";
		}
		if (device.getTomp2pId() != null) {
			updateQuery = "UPDATE "+TABLE+" SET status=?, peeraddress=?, localip=?, mysharetime=?, lastseentime=?, tomp2pid=?";
			if (isCircleDeleted | isModified) {
				updateQuery = "UPDATE "+TABLE+" SET status=?, peeraddress=?, localip=?, mysharetime=?, lastseentime=?, sharedDataSize=?, tomp2pid=?";
			}
		}
		String whereClause = "uid=? AND deviceid=?";
		String query = updateQuery+" where "+whereClause;
		Connection conn = database.getConnection();
		PreparedStatement pstmt = null;
		if(conn != null) {
			try {
				pstmt = conn.prepareStatement(query);
				pstmt.setString(1, device.status());
				pstmt.setBytes(2, device.getPeerAddress().toByteArray());
				pstmt.setString(3, device.getLocalIp());
				pstmt.setLong(4, device.getUsershareTime());
				pstmt.setLong(5, device.getLastseentime());
				if (isCircleDeleted | isModified) {
					pstmt.setLong(6, totalDeviceFileSize);
					if (device.getTomp2pId() != null)
						pstmt.setString(7, device.getTomp2pId());
				} else {
					if (device.getTomp2pId() != null)
						pstmt.setString(6, device.getTomp2pId());
				}
				// where clause parameters follow the optional SET parameters
				int whereIndex = 6;
				// Traced: with both optional columns the SET list has 7 placeholders, so
				// whereIndex becomes 8 and uid and deviceid bind to 8 and 9; with neither, they
				// bind to 6 and 7.
				if (isCircleDeleted | isModified)
					whereIndex++;
				if (device.getTomp2pId() != null)
					whereIndex++;
				pstmt.setString(whereIndex, device.getPeerId());
				pstmt.setInt(whereIndex + 1, device.getDeviceId());
				
				return pstmt.executeUpdate();
			} catch (Exception e) {
			    e.printStackTrace();
			} finally {
				database.close(conn, pstmt);
			}
		}
		return 0;
	}
	/**
	 * Reads the row the cursor already points at and does not call next(). tomp2pid goes both into
	 * the constructor and into setTomp2pId. sharedDataSize is read as a long and narrowed to int.
	 */
	private SBDevice populateDevice(ResultSet rs) throws SQLException{
		String name = rs.getString("name");
		String uid = rs.getString("uid");
		int deviceId = rs.getInt("deviceid");
		String localIp = rs.getString("localip");
		String status = rs.getString("status");
		byte[] peerAddress = rs.getBytes("peeraddress");
		long mysharetime = rs.getLong("mysharetime");
		long lastseentime = rs.getLong("lastseentime");
		int sharedSize = (int) rs.getLong("sharedDataSize");
		String devicetype = rs.getString("devicetype");
		String ostype = rs.getString("ostype");
		String deviceuid = rs.getString("tomp2pid");
		SBDevice device = new SBDevice(uid, deviceId, peerAddress, deviceuid);
		device.setName(name);
		device.setLocalIp(localIp);
		device.setLastseentime(lastseentime);
		device.setUsershareTime(mysharetime);
		device.setSharedSize(sharedSize);
		device.setDeviceType(devicetype);
		device.setOsType(ostype);
		device.status(status);
		device.setTomp2pId(deviceuid);
		return device;
	}
	/**
	 * Returns the first row matching uid and deviceid, or null when none matches, no connection is
	 * available or the query fails.
	 */
	public SBDevice getDevice(String peerid, int deviceid) {
		String query = "select * from "+TABLE+" where uid=? AND deviceid=?";
		SBDevice device = null;
		Connection conn = database.getConnection();
        PreparedStatement pstmt = null;
        if(conn != null) {
			try {
				pstmt = conn.prepareStatement(query);
				pstmt.setString(1, peerid);
				pstmt.setInt(2, deviceid);
				ResultSet rs = pstmt.executeQuery();
				if (rs.next()) {
					device =  populateDevice(rs);
				}
				rs.close();
			} catch (Exception e) {
			    e.printStackTrace();
			} finally {
			    database.close(conn, pstmt);
			}
		}
		return device;
	}
	/**
	 * The result list is empty, never null, when nothing matches or the query fails.
	 */
	public ArrayList<SBDevice> getContactAllDevice(String peerId){
        String query = "select * from "+TABLE+" where uid=? ";
        ArrayList<SBDevice> devices = new ArrayList<SBDevice>();       
        Connection conn = database.getConnection();
        PreparedStatement pstmt = null;
        if(conn != null) {
			try {
				pstmt = conn.prepareStatement(query);
				pstmt.setString(1, peerId);
				ResultSet rs = pstmt.executeQuery();
				// looping through all rows and adding to list
				while (rs.next()) {
					SBDevice device = populateDevice(rs);
					devices.add(device);
				}
				rs.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
			    database.close(conn, pstmt);
			}
		}
		return devices;
	}
	/**
	 * Only a non-empty circle collection is forwarded. For null or empty circles the result is
	 * false, so updateDevice leaves sharedDataSize untouched unless circles were deleted.
	 */
	private boolean updateCircleShare(SBDevice device, ContactsCircleShareTable dbHelperContactShare) {
		boolean isCircleUpdated = false;
		if (device.getShareCircles() != null && !device.getShareCircles().isEmpty()) {
			isCircleUpdated = dbHelperContactShare.updateCircleShare(device.getPeerId(), device.getDeviceId(),
					device.getShareCircles());
		}
		return isCircleUpdated;
	}
	/**
	 * Each entry is parsed as a DirectoryNode JSON tree and only its root's getFileSize is added.
	 * For example, roots reporting 100 and 250 give 350, while a null or empty list gives 0.
	 */
	private long getFolderShareSize(List<String> contactShare) {
		long totalFileSize = 0;
		if (contactShare != null) {
			for (String share : contactShare) {
				Gson gson = new Gson();
				DirectoryNode rootDirectory = gson.fromJson(share, DirectoryNode.class);
				if(rootDirectory !=null && !rootDirectory.equals("")){
					totalFileSize+= rootDirectory.getFileSize();
				}
			}
		} else {
			return totalFileSize;
		}
		return totalFileSize;
	}
	/**
	 * Changes only peeraddress and status of the matching row and returns the affected row count,
	 * or 0 with no connection or on failure.
	 */
	public int updatePeerAddressAndStatus(SBDevice device) {
		String query = "update "+TABLE+" set peeraddress=?, status=? where uid=? and deviceid=?";
		Connection conn = database.getConnection();
		PreparedStatement pstmt = null;
		if (conn != null) {
			try {
				pstmt = conn.prepareStatement(query);
				pstmt.setBytes(1, device.getPeerAddress().toByteArray());
				pstmt.setString(2, device.status());
				pstmt.setString(3, device.getPeerId());
				pstmt.setInt(4, device.getDeviceId());
				return pstmt.executeUpdate();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				database.close(conn, pstmt);
			}
		}
		return 0;
	}
	public int updateDeviceStatus(SBDevice device) {
		String query = "update "+TABLE+" set status=? where uid=? and deviceid=?";
		Connection conn = database.getConnection();
		PreparedStatement pstmt = null;
		if (conn != null) {
			try {
				pstmt = conn.prepareStatement(query);
				pstmt.setString(1, device.status());
				pstmt.setString(2, device.getPeerId());
				pstmt.setInt(3, device.getDeviceId());
				return pstmt.executeUpdate();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				database.close(conn, pstmt);
			}
		}
		return 0;
	}
	/**
	 * Sets status to Y on every row of the table, whatever the uid, and returns how many rows
	 * changed.
	 */
	public int updateAllContactStatus() {
		String query = "update "+TABLE+" set status=? ";
		Connection conn = database.getConnection();
		PreparedStatement pstmt = null;
		if (conn != null) {
			try {
				pstmt = conn.prepareStatement(query);
				pstmt.setString(1, "Y");				
				return pstmt.executeUpdate();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				database.close(conn, pstmt);
			}
		}
		return 0;
	}
	
	@Override
	protected String getCreateTableQuery() {
		// status, devicetype and ostype are single-character columns. No key or unique constraint
		// is declared, so only addOrUpdate's update-before-insert keeps one row per uid and
		// deviceid.
		String CREATE_DEVICE_TABLE = "CREATE TABLE "+TABLE+"(name TEXT,uid VARCHAR(255),tomp2pid VARCHAR(255),deviceid INTEGER," + 
        "devicetype CHAR(1),peeraddress BLOB,status CHAR(1),localip VARCHAR(60),lastseentime BIGINT,mysharetime BIGINT,sharedDataSize BIGINT,ostype CHAR(1))";
		return CREATE_DEVICE_TABLE;
	}
}
