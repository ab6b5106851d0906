/*
 * Base for table helpers, holding the database and the table name; subclasses supply the CREATE
 * statement.
 */
package com.sb.platform.common.db;

public abstract class SBTable {

	public String TABLE = "TABLE_NAME";
	protected SBClientDB database;

	public SBTable(SBClientDB database, String tableName) {
		this.database = database;
		this.TABLE = tableName;
	}

	/**
	 * Drops the table first, so its existing rows are lost on every call.
	 */
	public void createTable() {
		dropTable();
		database.execute(getCreateTableQuery());
	}

	protected abstract String getCreateTableQuery();

	public void dropTable() {
		database.execute("DROP TABLE IF EXISTS " + TABLE);
	}

	public void loadTestData() {
	}
}
