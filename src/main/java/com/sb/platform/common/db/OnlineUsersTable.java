/*
 * Keeps the local table of known contacts keyed by peer uid, and passes each contact's devices on
 * to a DevicesTable built on the same database. Writes go through addOrUpdate. It tries an update
 * by uid first. When no row matched, it removes any older row holding the same phone number and
 * then inserts, so a number ends up under the newest uid. Most methods open their own connection,
 * run one statement and release it in a finally block, printing and swallowing errors. Callers
 * therefore see empty results, null or false rather than exceptions. Reads rebuild SBContactInfo
 * objects from five columns, or return raw string rows for display.
 */
package com.sb.platform.common.db;

import com.google.gson.Gson;
import com.sb.platform.common.db.TableSchema.ServerContact;
import com.sb.platform.core.SBContactInfo;
import com.sb.platform.core.vicinage.LocalPeerManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class OnlineUsersTable extends SBTable {
	/**
	 * Receives the values of a contact's device map after an insert or update, along with the
	 * circle-deleted flag.
	 */
	DevicesTable deviceData;

	public OnlineUsersTable(SBClientDB database) {
		super(database, TableSchema.TABLE_ONLINEUSER);
		deviceData = new DevicesTable(database);
	}

	/**
	 * For each contact, first asks the circle share table whether the contact's circle ids still
	 * agree with the server, and hands that flag down to the device writes. An exception raised
	 * here, outside the called methods' own handlers, ends the loop for the remaining contacts and
	 * is only printed.
	 */
	public void addOrUpdate(List<SBContactInfo> contacts, ServerContact type) {
		try {
			ContactsCircleShareTable dbHelperContactShare = new ContactsCircleShareTable(database);
			for (SBContactInfo contact : contacts) {
				boolean isCircleDeleted = dbHelperContactShare.verifyCircleInSyncWithServer(contact.getPeerId(), contact.getCircleids());
				int effectedRows = updateContact(contact, isCircleDeleted, type);
				// Zero means no row has this uid, or the update failed. For example, with a stored
				// row of uid A and number N, an incoming uid B with number N updates nothing,
				// deletes A and inserts B.
				if (effectedRows == 0) {
					// When no row holds this phone number the lookup returns null, which
					// deleteContact ignores.
					deleteContact(getPeerIdByPhoneNumber(contact.getPhoneNumber()));
					addContact(contact, isCircleDeleted, type);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Inserts one row, then the contact's devices. Returns false when either step throws,
	 * including a duplicate uid that breaks the primary key. Returns true when no connection was
	 * available, even though nothing is written.
	 */
	public boolean addContact(SBContactInfo contact, boolean isCircleDeleted, ServerContact type) {
		boolean success = true;
		String insertQuery = "insert into " + TABLE
				+ "(name, uid, phonenumber, fullNumber, photoid, servercontact) values(?, ?, ?, ?, ?, ?)";
		Connection conn = database.getConnection();
		PreparedStatement pstmt = null;
		if (conn != null) {
			try {
				// Sets the missing name on the caller's own object, so it stays set after this
				// call; country code 1 and number 5550100 give "+1 5550100".
				if (contact.getName() == null) {
					contact.setName("+" + contact.getCountryCode() + " " + contact.getPhoneNumber());
				}
				pstmt = conn.prepareStatement(insertQuery);
				pstmt.setString(1, contact.getName());
				pstmt.setString(2, contact.getPeerId());
				pstmt.setString(3, contact.getPhoneNumber());
				pstmt.setString(4, contact.getFullNumber());
				pstmt.setInt(5, contact.getPhotoId());
				// Stores the constant's name, "server" or "local", which getContactDisplayDetails
				// matches as a literal.
				pstmt.setString(6, type.toString());
				pstmt.executeUpdate();
				if (contact.getSbdevices() != null) {
					deviceData.addOrUpdate(contact.getSbdevices().values(), isCircleDeleted);
				}
			} catch (Exception e) {
				e.printStackTrace();
				success = false;
			} finally {
				database.close(conn, pstmt);
			}
		}
		return success;

	}

	/**
	 * Updates number, full number and photo id of the row with this uid and leaves the name
	 * untouched. Only a server type also overwrites servercontact, so a local update keeps the
	 * row's stored type. Returns the affected row count, or 0 on error or with no connection,
	 * which addOrUpdate treats as a signal to insert.
	 */
	private int updateContact(SBContactInfo contact, boolean isCircleDeleted, ServerContact type) {
		String query = "update " + TABLE + " set phonenumber=?, fullNumber=?, photoid=? " + "where "
				+ TableSchema.USER_ID + "=?";
		if (type.equals(ServerContact.server)) {
			query = "update " + TABLE + " set phonenumber=?, fullNumber=?, photoid=?,servercontact=? " + "where "
					+ TableSchema.USER_ID + "=?";
		}

		Connection conn = database.getConnection();
		PreparedStatement pstmt = null;
		int executeUpdate = 0;
		if (conn != null) {
			try {
				pstmt = conn.prepareStatement(query);
				pstmt.setString(1, contact.getPhoneNumber());
				pstmt.setString(2, contact.getFullNumber());
				pstmt.setInt(3, contact.getPhotoId());
				// Bound as the uid for the four-placeholder query; for the server query, index 4
				// is rebound to the type below and the uid moves to index 5.
				pstmt.setString(4, contact.getPeerId());
				if (type.equals(ServerContact.server)) {
					pstmt.setString(4, type.toString());
					pstmt.setString(5, contact.getPeerId());
				}
				executeUpdate = pstmt.executeUpdate(); // return values
														// number of rows
														// affected
				if (executeUpdate >= 0 && contact.getSbdevices() != null) {
					deviceData.addOrUpdate(contact.getSbdevices().values(), isCircleDeleted);
				}
			} catch (Exception e) {
				e.printStackTrace();
				executeUpdate = 0;
			} finally {
				database.close(conn, pstmt);
			}
		}

		return executeUpdate;
	}

	/**
	 * Collects every row's fullNumber; the set drops duplicates, and rows without a full number
	 * add a single null entry.
	 */
	public Set<String> getDiscoveredContactNumbers() {
		Set<String> numbers = new HashSet<String>();
		String query = "SELECT " + TableSchema.USER_FULL_NUMBER + " FROM " + TABLE;
		Connection conn = database.getConnection();
		Statement stmt = null;
		if (conn != null) {
			try {
				stmt = conn.createStatement();
				ResultSet rs = stmt.executeQuery(query);
				while (rs.next()) {
					String fullNumber = rs.getString(TableSchema.USER_FULL_NUMBER);
					numbers.add(fullNumber);
				}
				rs.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				database.close(conn, stmt);
			}
		}
		return numbers;
	}

	/**
	 * Returns the uid of the first row whose phonenumber matches; no order is defined when several
	 * rows share the number. Gives null for a null number, no match, no connection or an error.
	 */
	public String getPeerIdByPhoneNumber(String number) {
		if (number == null)
			return null;
		String peerId = null;
		String query = "SELECT " + TableSchema.USER_ID + " FROM " + TABLE + " where "
				+ TableSchema.USER_PHONE_NUMBER + "=?";
		Connection conn = database.getConnection();
		PreparedStatement pstmt = null;
		if (conn != null) {
			try {
				pstmt = conn.prepareStatement(query);
				pstmt.setString(1, number);
				ResultSet rs = pstmt.executeQuery();
				if (rs.next()) {
					peerId = rs.getString(TableSchema.USER_ID);
				}
				rs.close();
				pstmt.close();
				conn.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				database.close(conn, pstmt);
			}

		}
		return peerId;
	}

	/**
	 * Returns contacts sorted case-insensitively by name. Each holds only the five stored fields,
	 * so type and devices are left unset. An error partway through returns the contacts read so
	 * far.
	 */
	public LinkedList<SBContactInfo> getAllContacts() {
		LinkedList<SBContactInfo> contacts = new LinkedList<SBContactInfo>();
		// Select All Query
		String selectQuery = "SELECT  * FROM " + TABLE + " ORDER BY LOWER(" + TableSchema.USER_NAME + ")";
		Connection conn = database.getConnection();
		Statement stmt = null;
		if (conn != null) {
			try {
				stmt = conn.createStatement();
				ResultSet rs = stmt.executeQuery(selectQuery);
				while (rs.next()) {
					SBContactInfo contact = getContact(rs);
					contacts.add(contact);
				}
				rs.close();
				stmt.close();
				conn.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				database.close(conn, stmt);
			}
		}
		return contacts;

	}

	/**
	 * Same ordering as getAllContacts, but only the uid column, read by position.
	 */
	public ArrayList<String> getAllContactUids() {
		ArrayList<String> contacts = new ArrayList<String>();
		String selectQuery = "SELECT " + TableSchema.USER_ID + " FROM " + TABLE + " ORDER BY LOWER("
				+ TableSchema.USER_NAME + ")";
		Connection conn = database.getConnection();
		Statement stmt = null;
		if (conn != null) {
			try {
				stmt = conn.createStatement();
				ResultSet rs = stmt.executeQuery(selectQuery);
				while (rs.next()) {
					contacts.add(rs.getString(1));
				}
				rs.close();
				stmt.close();
				conn.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				database.close(conn, stmt);
			}
		}
		return contacts;
	}

	/**
	 * The early return covers addOrUpdate passing null from a phone lookup that found nothing.
	 */
	public void deleteContact(String peerId) {
		if (peerId == null || peerId.isEmpty()) {
			return;
		}
		String deleteQuery = "delete from " + TABLE + " where " + TableSchema.USER_ID + "=?";
		Connection conn = database.getConnection();
		PreparedStatement pstmt = null;
		if (conn != null) {
			try {
				pstmt = conn.prepareStatement(deleteQuery);
				pstmt.setString(1, peerId);
				pstmt.executeUpdate();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				database.close(conn, pstmt);
			}
		}
	}

	/**
	 * Runs through database.execute, whose boolean result is discarded here.
	 */
	public void deleteAllContacts() {
		String deleteQuery = "DELETE FROM " + TABLE;
		database.execute(deleteQuery);
	}

	/**
	 * Looks up by primary key, so at most one row matches; null when absent or on error.
	 */
	public SBContactInfo getContact(String peerid) {
		SBContactInfo contact = null;
		String query = "select * from " + TABLE + " where " + TableSchema.USER_ID + "=?";
		Connection conn = database.getConnection();
		PreparedStatement pstmt = null;
		if (conn != null) {
			try {
				pstmt = conn.prepareStatement(query);
				pstmt.setString(1, peerid);
				ResultSet rs = pstmt.executeQuery();
				if (rs.next()) {
					contact = getContact(rs);
				}
				rs.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				database.close(conn, pstmt);
			}
		}
		return contact;
	}

	/**
	 * Maps the current row without moving the cursor, so the caller must already have called
	 * next(). Photo id becomes 0 when the column is SQL NULL, as getInt returns.
	 */
	private SBContactInfo getContact(ResultSet rs) throws SQLException {
		String phoneNumber = rs.getString(TableSchema.USER_PHONE_NUMBER);
		String fullNumber = rs.getString(TableSchema.USER_FULL_NUMBER);
		String name = rs.getString(TableSchema.USER_NAME);
		String uid = rs.getString(TableSchema.USER_ID);
		int photoId = rs.getInt(TableSchema.USER_PHOTO_ID);
		SBContactInfo contact = new SBContactInfo();
		contact.setPhoneNumber(phoneNumber);
		contact.setFullNumber(fullNumber);
		contact.setName(name);
		contact.setPeerId(uid);
		contact.setPhotoId(photoId);
		return contact;
	}

	@Override
	protected String getCreateTableQuery() {
		// uid is the primary key, so inserting an existing uid fails. phonenumber has no
		// uniqueness constraint, which is why addOrUpdate clears older rows by number itself. The
		// name column is written literally rather than through USER_NAME.
		String query = "CREATE TABLE " + TABLE + "(" + "name TEXT," + TableSchema.USER_ID + " VARCHAR(255) PRIMARY KEY,"
				+ TableSchema.USER_PHONE_NUMBER + " TEXT, " + TableSchema.USER_FULL_NUMBER + " TEXT,"
				+ TableSchema.USER_PHOTO_ID + " INTEGER," + TableSchema.SERVER_CONTACT + " VARCHAR(255)" + ")";
		return query;
	}

	/**
	 * Does not read this table; it delegates to the LocalPeerManager singleton.
	 */
	public SBContactInfo getContactWithDevices(String peerid) {
		return LocalPeerManager.getInstance().getContactWithDevices(peerid);
	}

	/**
	 * Reads the classpath resource line by line, one JSON contact per line, and stores them all as
	 * server contacts. A missing resource gives a null stream, so the reader constructor throws. A
	 * malformed line stops parsing before anything is stored. In both cases the error is only
	 * printed.
	 */
	@Override
	public void loadTestData() {
		BufferedReader br = null;
		try {
			InputStream is = getClass().getResourceAsStream("/sbcontacts.json");
			br = new BufferedReader(new InputStreamReader(is));
			Gson gson = new Gson();
			ArrayList<SBContactInfo> contacts = new ArrayList<SBContactInfo>();
			String json = "";
			// one JSON contact per line
			while ((json = br.readLine()) != null) {
				SBContactInfo contact = gson.fromJson(json, SBContactInfo.class);
				contacts.add(contact);
			}
			addOrUpdate(contacts, ServerContact.server);
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Each row holds five strings: name, uid, phonenumber, photoid, and the total sharedDataSize
	 * of that uid's rows in devices. The total is null when the uid has no device rows. Only
	 * server contacts and rows with no stored type are returned, so local contacts are left out.
	 * Numbers arrive as text, for example photo id 3 as "3".
	 */
	public ArrayList<String[]> getContactDisplayDetails() {
		ArrayList<String[]> details = new ArrayList<String[]>();
		String query = "SELECT " + TableSchema.USER_NAME + ", " + TableSchema.USER_ID + ", "
				+ TableSchema.USER_PHONE_NUMBER + ", " + TableSchema.USER_PHOTO_ID + ", "
				+ "(select sum(sharedDataSize) from devices d where d.uid=e.uid) " + "FROM " + TABLE + " e where "
				+ TableSchema.SERVER_CONTACT + " ='" + ServerContact.server.toString() + "' or "
				+ TableSchema.SERVER_CONTACT + " is null order by lower(" + TableSchema.USER_NAME + ")";
		Connection conn = database.getConnection();
		Statement stmt = null;
		if (conn != null) {
			try {
				stmt = conn.createStatement();
				ResultSet rs = stmt.executeQuery(query);
				while (rs.next()) {
					String data[] = new String[5];
					for (int index = 0; index < data.length; index++) {
						data[index] = rs.getString(index + 1);
					}
					details.add(data);
				}
				rs.close();
				stmt.close();
				conn.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				database.close(conn, stmt);
			}
		}
		return details;
	}

	/**
	 * Selects contacts with no row in devices and returns fullNumber and name pairs, skipping any
	 * row where either is null or blank.
	 */
	public ArrayList<String[]> getAddedContacts() {
		String query = "SELECT " + TableSchema.USER_FULL_NUMBER + ", " + TableSchema.USER_NAME + " FROM " + TABLE
				+ " e WHERE  (SELECT COUNT(uid) FROM devices d WHERE d.uid=e.uid)=0";
		ArrayList<String[]> details = new ArrayList<String[]>();
		Connection conn = database.getConnection();
		Statement stmt = null;
		if (conn != null) {
			try {
				stmt = conn.createStatement();
				ResultSet rs = stmt.executeQuery(query);
				while (rs.next()) {
					String data[] = new String[2];
					for (int index = 0; index < data.length; index++) {
						data[index] = rs.getString(index + 1);
					}
					if (data[0] != null && data[0].trim().length() > 0 && data[1] != null
							&& data[1].trim().length() > 0) {
						details.add(data);
					}
				}
				rs.close();
				stmt.close();
				conn.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				database.close(conn, stmt);
			}
		}
		return details;
	}
}
