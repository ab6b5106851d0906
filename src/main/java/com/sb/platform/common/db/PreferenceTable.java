/*
 * Stores single values under string keys in a two-column table whose value column is declared
 * OTHER, written with setObject and read with getObject. update works as an upsert: it tries an
 * UPDATE and inserts only when no row changed. Unlike the contact tables, SQL errors are rethrown
 * to the caller, while a missing connection silently does nothing or returns null.
 */
package com.sb.platform.common.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class PreferenceTable extends SBTable {
	public static final String PREFERENCE_KEY = "key";
	public static final String PREFERENCE_VALUE = "value";

	public PreferenceTable(SBClientDB database) {
		super(database, "preference");
	}

	/**
	 * insert runs on a second connection while this one is still open, since the finally block
	 * closes it only after insert returns.
	 */
	public void update(String key, Object value) throws SQLException {
		String query = "UPDATE " + TABLE + " SET " + PREFERENCE_VALUE + "=?" + " WHERE " + PREFERENCE_KEY
				+ "=?";
		Connection conn = database.getConnection();
		PreparedStatement pstmt = null;
		if (conn != null) {
			try {
				pstmt = conn.prepareStatement(query);
				// Binds the value with the OTHER type code, matching the column type declared in
				// getCreateTableQuery.
				pstmt.setObject(1, value, java.sql.Types.OTHER);
				pstmt.setString(2, key);
				pstmt.executeUpdate();
				int updateCount = pstmt.getUpdateCount();
				if (updateCount == 0) {
					insert(key, value);
				}
			} catch (SQLException e) {
				throw e;
			} finally {
				database.close(conn, pstmt);
			}
		}

	}

	private void insert(String key, Object value) throws SQLException {
		String INSERT_QUERY = "insert into " + TABLE + "(" + PREFERENCE_KEY + ", " + PREFERENCE_VALUE
				+ ") values(?, ?)";
		Connection connection = database.getConnection();
		PreparedStatement pstmt = null;
		if (connection != null) {
			try {
				pstmt = connection.prepareStatement(INSERT_QUERY);
				pstmt.setString(1, key);
				pstmt.setObject(2, value, java.sql.Types.OTHER);
				pstmt.executeUpdate();
			} catch (SQLException e) {
				throw e;

			} finally {
				database.close(connection, pstmt);
			}
		}
	}

	/**
	 * Returns null both when the key is absent and when the stored value is SQL NULL, so callers
	 * can't tell these apart.
	 */
	public Object get(String key) throws SQLException {
		Object value = null;
		String SELECT_QUERY = "SELECT " + PREFERENCE_VALUE + " FROM " + TABLE + " WHERE " + PREFERENCE_KEY
				+ "=?";
		Connection connection = database.getConnection();
		PreparedStatement pstmt = null;
		if (connection != null) {
			try {
				pstmt = connection.prepareStatement(SELECT_QUERY);
				pstmt.setString(1, key);
				ResultSet rs = pstmt.executeQuery();
				if (rs.next()) {
					value = rs.getObject(PREFERENCE_VALUE);
				}
				rs.close();
			} catch (SQLException e) {
				throw e;
			} finally {
				database.close(connection, pstmt);
			}
		}
		return value;
	}

	@Override
	protected String getCreateTableQuery() {
		String query = "CREATE TABLE " + TABLE + "(" + PREFERENCE_KEY + " VARCHAR(255) PRIMARY KEY,"
				+ PREFERENCE_VALUE + " OTHER" + ")";
		return query;
	}

}
