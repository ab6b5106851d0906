/*
 * Stores the flattened share tree in UserShareFiles. Each row holds a contact uid, a serialized
 * DirectoryNode, a device id, a file type and the id of its parent row. DirectoryNodeProcessor
 * fills the table through deleteAllForUid and insert, chaining generated ids as parent ids. The
 * query methods read rows back by parent, by type, or by type and device. Each method takes its
 * own connection and returns an empty list or -1 when none is available or a SQLException occurs.
 */
package com.sb.platform.common.db;

import com.google.gson.Gson;
import com.sb.platform.common.DirectoryNode;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public class DirectoryNodeTable extends SBTable {

	public DirectoryNodeTable(SBClientDB database) {
		super(database, "UserShareFiles");
	}

	public int insert(String uid, String type, String json, Integer pid, int deviceId) {
		String INSERT_QUERY = "INSERT INTO " + TABLE
				+ "(uid, json, deviceid, filetype, pid) VALUES(?, ?, ?, ?, ?)";
		Connection connection = database.getConnection();
		PreparedStatement pstmt = null;
		if (connection != null) {
			try {
				pstmt = connection.prepareStatement(INSERT_QUERY, Statement.RETURN_GENERATED_KEYS );
				pstmt.setString(1, uid);
				pstmt.setString(2, json);
				pstmt.setInt(3, deviceId);
				pstmt.setString(4, type);
				pstmt.setInt(5, pid);
				pstmt.executeUpdate();
				ResultSet generatedKeys = pstmt.getGeneratedKeys();
			    generatedKeys.next();
			    return generatedKeys.getInt(1);
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				database.close(connection, pstmt);
			}
		}
		return -1;
	}

	/**
	 * Each row comes back as text in the order id, json, pid, deviceid. With the processor's
	 * markers, pid -1 lists top-level folders and -2 lists top-level files.
	 */
	public ArrayList<String[]> getChildFiles(String uid, int pid) {
		ArrayList<String[]> list = new ArrayList<String[]>();
		String SELECT_QUERY = "SELECT id, json, pid, deviceid FROM " + TABLE + " WHERE uid=? AND pid=?";
		Connection connection = database.getConnection();
		PreparedStatement pstmt = null;
		if (connection != null) {
			try {
				pstmt = connection.prepareStatement(SELECT_QUERY);
				pstmt.setString(1, uid);
				pstmt.setInt(2, pid);
				ResultSet rs = pstmt.executeQuery();
				while(rs.next()) {
					String[] row = new String[]{String.valueOf(rs.getInt(1)),
												rs.getString(2),
												String.valueOf(rs.getInt(3)),
												String.valueOf(rs.getInt(4))};
					list.add(row);
				}
				rs.close();
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				database.close(connection, pstmt);
			}
		}
		return list;
	}

	/**
	 * Returns json and deviceid pairs for every row of the given type, across all devices of the
	 * uid.
	 */
	public ArrayList<String[]> getFileByType(String uid, String type) {
		ArrayList<String[]> list = new ArrayList<String[]>();
		String SELECT_QUERY = "SELECT json, deviceid FROM " + TABLE + " WHERE uid=? AND filetype=?";
		Connection connection = database.getConnection();
		PreparedStatement pstmt = null;
		if (connection != null) {
			try {
				pstmt = connection.prepareStatement(SELECT_QUERY);
				pstmt.setString(1, uid);
				pstmt.setString(2, type);
				ResultSet rs = pstmt.executeQuery();
				while(rs.next()) {
					String[] data = new String[]{rs.getString(1), String.valueOf(rs.getInt(2))};
					list.add(data);
				}
				rs.close();
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				database.close(connection, pstmt);
			}
		}
		return list;
	}

	/**
	 * Removes every row of the uid across all devices; the processor calls this before a rebuild
	 * so no stale entries remain.
	 */
	public void deleteAllForUid(String uid) {
		String DELETE_QUERY = "DELETE FROM " + TABLE + " WHERE uid=?";
		Connection connection = database.getConnection();
		PreparedStatement pstmt = null;
		if (connection != null) {
			try {
				pstmt = connection.prepareStatement(DELETE_QUERY);
				pstmt.setString(1, uid);
				pstmt.executeUpdate();
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				database.close(connection, pstmt);
			}
		}
	}

	@Override
	protected String getCreateTableQuery() {
		// id is the auto-increment primary key whose values insert returns; pid is a plain integer
		// with no foreign key.
		String query = "CREATE TABLE " + TABLE
				+ "(uid TEXT, id INTEGER NOT NULL AUTO_INCREMENT PRIMARY KEY, json TEXT, deviceid INTEGER, filetype TEXT, pid INTEGER)";
		return query;
	}
	/**
	 * Each stored JSON is parsed into a DirectoryNode and stamped with the deviceId argument, the
	 * same value the rows were filtered by.
	 */
	public ArrayList<DirectoryNode> getFileByTypeAndDeviceId(String peerid, String fileType, int deviceId) {
		ArrayList<DirectoryNode> list = new ArrayList<DirectoryNode>();
		String SELECT_QUERY = "SELECT json FROM " + TABLE + " WHERE uid=? AND filetype=? AND deviceid=?";
		Connection connection = database.getConnection();
		PreparedStatement pstmt = null;
		if (connection != null) {
			try {
				pstmt = connection.prepareStatement(SELECT_QUERY);
				pstmt.setString(1, peerid);
				pstmt.setString(2, fileType);
				pstmt.setInt(3, deviceId);
				ResultSet rs = pstmt.executeQuery();
				Gson gson = new Gson();
				while(rs.next()) {
					String json = rs.getString(1);
					DirectoryNode node = gson.fromJson(json, DirectoryNode.class);
					node.setDeviceId(deviceId);
					list.add(node);
				}
				rs.close();
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				database.close(connection, pstmt);
			}
		} 
		return list;
	}
	/**
	 * Works like the two-argument overload but is limited to one device, so top-level entries
	 * under markers -1 and -2 from different devices are not mixed.
	 */
	public ArrayList<String[]> getChildFiles(String uid, int deviceid, int pid) {
		ArrayList<String[]> list = new ArrayList<String[]>();
		String SELECT_QUERY = "SELECT id, json, pid, deviceid FROM " + TABLE + " WHERE uid=? AND deviceid=? AND pid=?";
		Connection connection = database.getConnection();
		PreparedStatement pstmt = null;
		if (connection != null) {
			try {
				pstmt = connection.prepareStatement(SELECT_QUERY);
				pstmt.setString(1, uid);
				pstmt.setInt(2, deviceid);
				pstmt.setInt(3, pid);
				ResultSet rs = pstmt.executeQuery();
				while(rs.next()) {
					String[] row = new String[]{String.valueOf(rs.getInt(1)), rs.getString(2), String.valueOf(rs.getInt(3)), String.valueOf(rs.getInt(4))};
					list.add(row);
				}
				rs.close();
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				database.close(connection, pstmt);
			}
		} 
		return list;
	}
}
