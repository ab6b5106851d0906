/*
 * Tracks shared files by path, with their folder, their last seen size, and the version number in
 * which they were last seen. When addOrUpdate is called for each file found in a pass with one
 * version number, it reports whether the file is new, the same size, or changed, and writes that
 * version to the file's row. Calling getFilesToUnshare with the same version then returns and
 * deletes the folder's rows stamped with a lower version, which are the files that pass did not
 * report. getMaxVersion reads the highest version recorded for a folder.
 */
package com.sb.platform.common.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * DAO class which maintains the old files which are shared
 */
public class OldFilesDao extends SBTable {

    private static final String FOLDER_NAME = "folderName";

    /**
     * The column named fileName holds the full file path; every query binds it from a path
     * argument, and it is the table's primary key.
     */
    private static final String FILE_PATH = "fileName";

    private static final String SIZE = "size";

    private static final String VERSION = "version";

    /**
     * NEW means the path had no row, OLD means the stored size equals the new size, and CHANGED
     * means the sizes differ. Only size is compared, so equal sizes give OLD whatever the content.
     */
    public enum SharedFileState {
        NEW, OLD, CHANGED
    }

    public OldFilesDao(SBClientDB database) {
        super(database, "OldFilesDao");
    }
    
    /**
     * Add or update the file path to the database
     * and returns the state of file path if is NEW,OLD,CHANGED
     */
    public SharedFileState addOrUpdate(String folderName, String filePath, long size, int version) {
        // -1 means the path has no row. Any other value is the stored size, which is compared with
        // the long size.
        long fileSize = getFileSize(filePath);
        SharedFileState state;
        if (fileSize == -1) {
            insert(folderName, filePath, size, version);
            state = SharedFileState.NEW;
        } else if (fileSize == size) {
            update(filePath, size, version);
            state = SharedFileState.OLD;
        } else {
            update(filePath, size, version);
            state = SharedFileState.CHANGED;
        }
        return state;
    }

    /**
     * Overwrites size and version for the path; folderName keeps the value written at insert time.
     */
    private void update(String filePath, long size, int version) {
        String query = "UPDATE " + TABLE + " SET " + SIZE
                + "=?, " + VERSION + "=? WHERE " + FILE_PATH + "=?";
        Connection conn = database.getConnection();
        PreparedStatement pstmt = null;
        if (conn != null) {
            try {

                pstmt = conn.prepareStatement(query);
                pstmt.setLong(1, size);
                pstmt.setInt(2, version);
                pstmt.setString(3, filePath);
                pstmt.executeUpdate();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                database.close(conn, pstmt);
            }
        }
    }

    /**
     * The path is the primary key, so inserting one that already has a row raises an SQLException,
     * which is printed and ignored.
     */
    private void insert(String folderName, String filePath, long size, int version) {
        String query = "INSERT INTO " + TABLE + "(" + FILE_PATH + ", "
                + FOLDER_NAME + ", " + SIZE + ", " + VERSION + ") "
                + "VALUES(?, ?, ?, ?)";
        Connection connection = database.getConnection();
        PreparedStatement pstmt = null;
        if (connection != null) {
            try {
                pstmt = connection.prepareStatement(query);
                pstmt.setString(1, filePath);
                pstmt.setString(2, folderName);
                pstmt.setLong(3, size);
                pstmt.setInt(4, version);
                pstmt.executeUpdate();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                database.close(connection, pstmt);
            }
        }
    }

    /**
     * Returns the stored size of the file, or -1 if the file is not
     * present in this table
     */
    public long getFileSize(String path) {
        // -1 also comes back when no connection is available or the query fails, and it cannot be
        // told apart from an absent path.
        long size = -1;
        String query = "SELECT " + SIZE + " FROM " + TABLE + " WHERE "
                + FILE_PATH + "=?";
        Connection connection = database.getConnection();
        PreparedStatement pstmt = null;
        if (connection != null) {
            try {
                pstmt = connection.prepareStatement(query);
                pstmt.setString(1, path);
                ResultSet rs = pstmt.executeQuery();
                if (rs.next()) {
                    size = rs.getLong(1);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                database.close(connection, pstmt);
            }
        }
        return size;
    }

    /**
     * This method will return all the file which needs to be deleted
     * Getting unused file list first adding it to list and then
     * deleting from database at the same time
     */
    public ArrayList<String> getFilesToUnshare(int version, String folderPath) {
        // The paths are collected before any delete, so the returned list is complete. With
        // version 5, rows in that folder stamped 4 or lower are returned and removed, and rows at
        // 5 stay.
        ArrayList<String> removedFiles = getRemovedFiles(version, folderPath);
        for (String filePath : removedFiles) {
            deleteFile(filePath);
        }
        return removedFiles;
    }

    //Getting unused file list
    private ArrayList<String> getRemovedFiles(int version, String folderPath) {
        // Only strictly lower versions match, and only for the exact folderName string given.
        ArrayList<String> paths = new ArrayList<>();
        String query = "SELECT " + FILE_PATH + " FROM " + TABLE
                + " WHERE " + VERSION + "<? and " + FOLDER_NAME + " = ?";
        Connection connection = database.getConnection();
        PreparedStatement pstmt = null;
        if (connection != null) {
            try {
                pstmt = connection.prepareStatement(query);
                pstmt.setInt(1, version);
                pstmt.setString(2, folderPath);
                ResultSet rs = pstmt.executeQuery();
                while (rs.next()) {
                    paths.add(rs.getString(1));
                }
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                database.close(connection, pstmt);
            }
        }
        return paths;
    }

    //deleting db of unused file
    private void deleteFile(String filePath) {
        String query = "DELETE FROM " + TABLE + " WHERE " + FILE_PATH + "=?";
        Connection connection = database.getConnection();
        PreparedStatement pstmt = null;
        if (connection != null) {
            try {
                pstmt = connection.prepareStatement(query);
                pstmt.setString(1, filePath);
                pstmt.executeUpdate();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                database.close(connection, pstmt);
            }
        }
    }

    /**
     * Getting maximum version from database
     */
    public int getMaxVersion(String folderName) {
        // -1 is returned only when no connection is available or the query fails. With no rows for
        // the folder, MAX is SQL NULL, and getInt reads it as 0.
        int version = -1;
        String query = "SELECT MAX(" + VERSION + ") FROM " + TABLE
                + " WHERE " + FOLDER_NAME + "=?";
        Connection connection = database.getConnection();
        PreparedStatement pstmt = null;
        if (connection != null) {
            try {
                pstmt = connection.prepareStatement(query);
                // Turns off JDBC escape-syntax processing for this statement, so the SQL text
                // reaches the driver without escape translation.
                pstmt.setEscapeProcessing(false);
                pstmt.setString(1, folderName);
                ResultSet rs = pstmt.executeQuery();
                if (rs.next()) {
                    version = rs.getInt(1);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                database.close(connection, pstmt);
            }
        }
        return version;
    }

    @Override
    protected String getCreateTableQuery() {
        // The VARCHAR key limits paths to 1024 characters and allows one row per path across all
        // folders.
        String query = "CREATE TABLE " + TABLE
                + "(" + FILE_PATH + " VARCHAR(1024) PRIMARY KEY, "
                + FOLDER_NAME + " VARCHAR(256), "
                + SIZE + " BIGINT, " + VERSION + " INTEGER )";
        return query;
    }
}
