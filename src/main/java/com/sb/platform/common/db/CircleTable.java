/*
 * Stores share circles in one SQL table through the SBClientDB wrapper, one row per clientId. The
 * peer set is stored as a Gson JSON array in a text column, and state and type are stored by enum
 * name. Methods that run JDBC statements get their own connection, skip the work when it is null,
 * print errors and return an empty or default result, and close connection and statement in
 * finally. Rows are read back by column position in getShareCircle, so the CREATE column order
 * must match what the SELECT * readers expect. All readers except getAllCircleDetails skip rows in
 * state DELETED.
 */
package com.sb.platform.common.db;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sb.platform.core.SBDevice;
import com.sb.platform.core.ShareCircle;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;

public class CircleTable extends SBTable {

	public CircleTable(SBClientDB database) {
		super(database, "CircleTable");
	}

	@Override
	protected String getCreateTableQuery() {
		// This column order fixes the indexes getShareCircle reads by position. No key or unique
		// constraint is declared, so one row per clientId depends on callers using addOrUpdate.
		String query = "CREATE TABLE " + TABLE
				+ "(circleid INTEGER, clientId INTEGER, circleName TEXT, ownerPeerId TEXT, circlePeers TEXT, state  CHAR(32), type  CHAR(32), versionIdSavedOnServer INTEGER)";

		return query;
	}

	/**
	 * Works as an upsert keyed on clientId: UPDATE first, then INSERT only when no row matched. An
	 * update that finds no connection also returns 0, which leads to an insert. An update that
	 * hits an exception returns -1, so nothing is inserted.
	 */
	public void addOrUpdate(ShareCircle circle) {
		// Update the circle first
		int affectedRows = updateCircle(circle);
		// If the update was not performed, then add the circle
		if (affectedRows == 0)
			addCircle(circle);
	}

	private void addCircle(ShareCircle circle) {

		String insertQuery = "INSERT INTO "
				+ TABLE
				+ "(circleid, clientId, circleName, ownerPeerId, circlePeers, state, type, versionIdSavedOnServer) VALUES(?, ?, ?, ?, ?, ?, ?, ?)";

		// With no connection the insert is skipped and nothing is reported to the caller.
		Connection conn = database.getConnection();
		PreparedStatement pstmt = null;
		if (conn != null) {
			try {
				pstmt = conn.prepareStatement(insertQuery);
				pstmt.setInt(1, circle.getCircleId());
				pstmt.setInt(2, circle.getClientId());
				pstmt.setString(3, circle.getCircleName());
				pstmt.setString(4, circle.getOwnerPeerId());
				pstmt.setString(5, toJson(circle.getCirclePeers())); // GSON
				pstmt.setString(6, circle.getState().toString());
				pstmt.setString(7, circle.getType().toString());
				pstmt.setInt(8, circle.getVersionIdSavedOnServer());
				pstmt.executeUpdate();

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				database.close(conn, pstmt);
			}
		}

	}

	/**
	 * Gson writes a null set as the text null, and reading that back through fromJson gives a null
	 * peer set.
	 */
	private String toJson(HashSet<String> circlePeers) {
		Gson gson = new Gson();
		return gson.toJson(circlePeers);

	}

	/**
	 * Returns the count of changed rows, -1 on error, or 0 with no connection. ownerPeerId and type are
	 * not in the SET list, so they keep their inserted values.
	 */
	private int updateCircle(ShareCircle circle) {

		String query = "UPDATE "
				+ TABLE
				+ " SET circleName=?, circleid=?, circlePeers=?, state=?, versionIdSavedOnServer=? WHERE clientId=?";
		Connection conn = database.getConnection();
		PreparedStatement pstmt = null;
		if (conn != null) {
			try {
				pstmt = conn.prepareStatement(query);
				pstmt.setString(1, circle.getCircleName());
				pstmt.setInt(2, circle.getCircleId());
				pstmt.setString(3, toJson(circle.getCirclePeers()));
				pstmt.setString(4, circle.getState().toString());
				pstmt.setInt(5, circle.getVersionIdSavedOnServer());
				pstmt.setInt(6, circle.getClientId());
				return pstmt.executeUpdate();
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			} finally {
				database.close(conn, pstmt);
			}
		}
		return 0;

	}

	public void remove(int clientId) {
		// Removes the row outright rather than marking it DELETED, so even getAllCircleDetails
		// stops returning it.
		String deleteQuery = "DELETE FROM " + TABLE + " WHERE clientId='"
				+ clientId + "'";
		database.execute(deleteQuery);

	}

	/**
	 * Reads columns 1 to 8 by position in CREATE TABLE order. State and type text that matches no
	 * known name still maps to a value, through the fallbacks in getState and getType.
	 */
	private ShareCircle getShareCircle(ResultSet rs, final Gson gson)
			throws SQLException {
		int id = rs.getInt(1);
		int cid = rs.getInt(2);
		String name = rs.getString(3);
		String peerid = rs.getString(4);
		String members = rs.getString(5);
		String state = rs.getString(6);
		String type = rs.getString(7);
		int version = rs.getInt(8);

		ShareCircle circle = new ShareCircle();
		circle.setCircleId(id);
		circle.setClientId(cid);
		circle.setCircleName(name);
		circle.setOwnerPeerId(peerid);
		HashSet<String> peers = gson.fromJson(members,
				new TypeToken<HashSet<String>>() {
				}.getType());
		circle.setCirclePeers(peers);
		circle.setState(getState(state));
		circle.setType(getType(type));
		circle.setVersionIdSavedOnServer(version);
		return circle;
	}

	/**
	 * CONTACT and LANCONTACT match by name; every other text becomes CIRCLE.
	 */
	private ShareCircle.Type getType(String type) {
		return type.equals(ShareCircle.Type.CONTACT.toString()) ? ShareCircle.Type.CONTACT : type
				.equals(ShareCircle.Type.LANCONTACT.toString()) ? ShareCircle.Type.LANCONTACT
				: ShareCircle.Type.CIRCLE;
	}

	/**
	 * Tests the stored text against each state's toString in order; e.g. MODIFIED matches on the
	 * third test, and text matching none falls through to DELETED.
	 */
	private ShareCircle.State getState(String state) {
		return state.equals(ShareCircle.State.NEW.toString()) ? ShareCircle.State.NEW : state
				.equals(ShareCircle.State.UNMODIFIED.toString()) ? ShareCircle.State.UNMODIFIED : state
				.equals(ShareCircle.State.MODIFIED.toString()) ? ShareCircle.State.MODIFIED : state
				.equals(ShareCircle.State.SHARE_MODIFIED.toString()) ? ShareCircle.State.SHARE_MODIFIED
				: ShareCircle.State.DELETED;

	}

	public ArrayList<ShareCircle> getCirclesByTypeIgnoreHotSpot(ShareCircle.Type type) {
		ArrayList<ShareCircle> circles = new ArrayList<ShareCircle>();

		// Each IN test yields 1 on a match and DESC puts matches first: rows with clientId 0 or 1
		// come first, then one named exactly MyDevices, then the rest sorted by lowercase name.
		String SELECT_QUERY = "SELECT * FROM "
				+ TABLE
				+ " WHERE type=? AND state<>?"
				+ " ORDER BY clientId IN(0,1) DESC, circleName IN('MyDevices') DESC, LOWER(circleName)";

		Connection connection = database.getConnection();
		PreparedStatement pstmt = null;

		if (connection != null) {
			try {
				pstmt = connection.prepareStatement(SELECT_QUERY);
				pstmt.setString(1, type.toString());
				pstmt.setString(2, ShareCircle.State.DELETED.toString());

				ResultSet rs = pstmt.executeQuery();
				final Gson gson = new Gson();

				while (rs.next()) {

					ShareCircle shareCircle = getShareCircle(rs, gson);
					// Local circles are filtered in Java rather than SQL, with the same test as
					// isLocalCircle: hotspot ignores case, while _LAN must match case exactly.
					if (shareCircle != null
							&& !shareCircle.getCircleName().equalsIgnoreCase(
									"hotspot")
							&& !shareCircle.getCircleName().contains("_LAN"))
						circles.add(shareCircle);
				}
				rs.close();
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				database.close(connection, pstmt);
			}

		}
		return circles;
	}

	/**
	 * A null name counts as not local; e.g. Office_LAN is local but Office_lan is not.
	 */
	public static boolean isLocalCircle(String circleName) {
		return circleName != null
				&& (circleName.equalsIgnoreCase("hotspot") || circleName
						.contains("_LAN"));
	}

	public ArrayList<ShareCircle> getActiveCircleDetails() {
		ArrayList<ShareCircle> circles = new ArrayList<ShareCircle>();

		String SELECT_QUERY = "SELECT * FROM " + TABLE + " WHERE state<>'"
				+ ShareCircle.State.DELETED.toString() + "'";

		Connection connection = database.getConnection();
		PreparedStatement pstmt = null;

		if (connection != null) {
			try {
				pstmt = connection.prepareStatement(SELECT_QUERY);

				ResultSet rs = pstmt.executeQuery();
				final Gson gson = new Gson();

				while (rs.next()) {
					circles.add(getShareCircle(rs, gson));
				}
				rs.close();
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				database.close(connection, pstmt);
			}

		}
		return circles;
	}

	/**
	 * Unlike the other readers, this includes DELETED rows, returned in whatever order the
	 * database yields them.
	 */
	public ArrayList<ShareCircle> getAllCircleDetails() {
		ArrayList<ShareCircle> circles = new ArrayList<ShareCircle>();

		String SELECT_QUERY = "SELECT * FROM " + TABLE;

		Connection connection = database.getConnection();
		PreparedStatement pstmt = null;

		if (connection != null) {
			try {
				pstmt = connection.prepareStatement(SELECT_QUERY);
				ResultSet rs = pstmt.executeQuery();
				final Gson gson = new Gson();

				while (rs.next()) {
					circles.add(getShareCircle(rs, gson));
				}
				rs.close();
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				database.close(connection, pstmt);
			}

		}
		return circles;
	}

	public ShareCircle getCircleByTypeAndCirclePeer(ShareCircle.Type type, String peerId) {
		ShareCircle circle = null;

		String SELECT_QUERY = "SELECT * FROM " + TABLE
				+ " WHERE type=? AND circlePeers like ? AND state<>?";

		Connection connection = database.getConnection();
		PreparedStatement pstmt = null;
		if (connection != null) {
			try {
				pstmt = connection.prepareStatement(SELECT_QUERY);
				pstmt.setString(1, type.toString());
				// A LIKE over the stored JSON text for the quoted JSON form of the id, so only a
				// whole array element matches. % or _ inside peerId act as wildcards. Only the
				// first matching row is returned.
				pstmt.setString(2, "%" + new Gson().toJson(peerId) + "%");
				pstmt.setString(3, ShareCircle.State.DELETED.toString());
				ResultSet rs = pstmt.executeQuery();
				final Gson gson = new Gson();
				if (rs.next()) {
					circle = getShareCircle(rs, gson);
				}
				rs.close();
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				database.close(connection, pstmt);
			}
		}
		return circle;
	}

	public boolean isCircleByNameExist(String circleName) {
		int count = 0;
		// LOWER on both sides makes the name test case-insensitive. DELETED rows are not counted,
		// so the name of a deleted circle reads as free.
		String qeury = "SELECT COUNT(*) FROM " + TABLE
				+ " WHERE LOWER(circleName)=LOWER(?) AND state!=?";

		Connection connection = database.getConnection();
		PreparedStatement stmt = null;
		if (connection != null) {
			try {
				stmt = connection.prepareStatement(qeury);
				stmt.setString(1, circleName);
				stmt.setString(2, ShareCircle.State.DELETED.toString());
				ResultSet rs = stmt.executeQuery();
				if (rs.next())
					count = rs.getInt(1);
				rs.close();
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				database.close(connection, stmt);
			}
		}
		// No connection or a query error leaves count at 0, which reads as the name not existing.
		return count == 0 ? false : true;

	}

	/**
	 * Returns null when no live row has this clientId, when there is no connection, or on error.
	 * If several rows share the clientId, the first one returned wins.
	 */
	public ShareCircle getCircleById(int cirlceClientId) {
		ShareCircle circle = null;
		String SELECT_QUERY = "SELECT * FROM " + TABLE
				+ " WHERE clientId=? AND state<>?";

		Connection connection = database.getConnection();
		PreparedStatement pstmt = null;

		if (connection != null) {
			try {
				pstmt = connection.prepareStatement(SELECT_QUERY);
				pstmt.setInt(1, cirlceClientId);
				pstmt.setString(2, ShareCircle.State.DELETED.toString());
				ResultSet rs = pstmt.executeQuery();
				final Gson gson = new Gson();

				if (rs.next()) {
					circle = getShareCircle(rs, gson);
				}
				rs.close();
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				database.close(connection, pstmt);
			}

		}
		return circle;
	}

	public String getCircleNameById(int circleClientId) {
		// Returns an empty string, not null, when nothing is found or the query cannot run.
		String circleName = "";
		String SELECT_QUERY = "SELECT circleName FROM " + TABLE
				+ " WHERE clientId=? AND state<>?";

		Connection connection = database.getConnection();
		PreparedStatement pstmt = null;

		if (connection != null) {
			try {
				pstmt = connection.prepareStatement(SELECT_QUERY);
				pstmt.setInt(1, circleClientId);
				pstmt.setString(2, ShareCircle.State.DELETED.toString());
				ResultSet rs = pstmt.executeQuery();

				if (rs.next()) {
					circleName = rs.getString(1);
				}
				rs.close();
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				database.close(connection, pstmt);
			}

		}
		return circleName;
	}

	public ArrayList<ShareCircle> checkAndGetCircleRelatedToContact(
			SBDevice contact) {

		// Filters all non-deleted circles in memory. A circle qualifies if its peer set holds this
		// exact peer id, or if it is named Public or Lan in any case, regardless of who its
		// members are.
		String peerId = contact.getPeerId();
		ArrayList<ShareCircle> allCircleLists = getActiveCircleDetails();

		ArrayList<ShareCircle> temp = new ArrayList<ShareCircle>();
		for (ShareCircle c : allCircleLists) {
			if (c.getCirclePeers().contains(peerId) || c.getCircleName().equalsIgnoreCase("Public") || c.getCircleName().equalsIgnoreCase("Lan") ) {
				temp.add(c);
			}
		}

		return temp;
	}
}
