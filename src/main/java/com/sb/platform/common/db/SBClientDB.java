/*
 * Gives the table classes connections, paired connection-and-statement closing, and execution of
 * raw SQL text.
 */
package com.sb.platform.common.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;

public interface SBClientDB {
	Connection getConnection();

	void close(Connection conn, Statement stmt);

	void close(Connection conn, PreparedStatement pstmt);

	boolean execute(String query);
}
