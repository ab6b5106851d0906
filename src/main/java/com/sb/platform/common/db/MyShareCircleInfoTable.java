package com.sb.platform.common.db;

import com.sb.platform.core.ShareSnapshot;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * DAO for storing the myshare circle details in mysharecircleinfo table
 * This is for storing each version details of the circle
 */
public class MyShareCircleInfoTable extends SBTable {

    public MyShareCircleInfoTable(SBClientDB database) {
        super(database, "MyShareCircleInfo");
    }

    /**
     * With no rows for the circle, MAX yields SQL NULL, which getInt reads as 0, so a new circle's
     * first version becomes 1 through insertVersionDetails. A missing connection or any exception
     * also returns 0.
     */
    public int getMaxVersionIdOfCircle(int circleClientId) {
        String qeury = "SELECT MAX(versionid) FROM " + TABLE + " WHERE clientId=?";
        Connection conn = database.getConnection();
        PreparedStatement pstmt = null;
        if (conn != null) {
            try {
                pstmt = conn.prepareStatement(qeury);
                pstmt.setInt(1, circleClientId);
                ResultSet rs = pstmt.executeQuery();
                rs.next();
                return rs.getInt(1);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                database.close(conn, pstmt);
            }
        }
        return 0;
    }

    /**
     * Index 0 holds prevversionid and index 1 holds versionid. Both elements stay null when no
     * connection is available or the query throws.
     */
    public Integer[] getVersionsOfRow(int rowid) {
        Integer[] prevAndCurrentVersion = new Integer[2];
        String query = "SELECT prevversionid, versionid"
                + " FROM " + TABLE + " WHERE rowid=?";
        Connection conn = database.getConnection();
        PreparedStatement pstmt = null;
        if (conn != null) {
            try {
                pstmt = conn.prepareStatement(query);
                pstmt.setInt(1, rowid);
                ResultSet rs = pstmt.executeQuery();
                rs.next();
                prevAndCurrentVersion[0] = rs.getInt(1);
                prevAndCurrentVersion[1] = rs.getInt(2);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                database.close(conn, pstmt);
            }
        }
        return prevAndCurrentVersion;
    }

    /**
     * Stores versionid as maxVersionId + 1, so a maximum of 4 gives version 5. prevversionid takes
     * its -1 default, which makes the row read back as ADDED. Returns the generated rowid that
     * MyShareFileInfo rows point to, or -1 when there is no connection or the insert fails.
     */
    public long insertVersionDetails(int circleClientId, int maxVersionId, String usertag) {
        String insertQuery = "INSERT INTO " + TABLE + "(clientId, "
                + "versionid, usertag) VALUES(?, ?, ?)";
        Connection conn = database.getConnection();
        PreparedStatement pstmt = null;
        if (conn != null) {
            try {
                pstmt = conn.prepareStatement(insertQuery, PreparedStatement.RETURN_GENERATED_KEYS);
                pstmt.setInt(1, circleClientId);
                pstmt.setInt(2, maxVersionId + 1);
                pstmt.setString(3, usertag);
                pstmt.executeUpdate();
                ResultSet generatedKeys = pstmt.getGeneratedKeys();
                generatedKeys.next();
                return generatedKeys.getInt(1);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                database.close(conn, pstmt);
            }
        }
        return -1;
    }

    /**
     * Renumbers a version row after one of its files is removed, but only while prevversionid is
     * -1. The current versionid moves into prevversionid, and versionid becomes the circle maximum
     * plus one. For example, prev -1, version 3 and a maximum of 7 become prev 3, version 8. A row
     * that was already renumbered keeps its numbers until the next reset.
     */
    public void updateVersionIdOnDelete(int rowid, int circleid) {
        Integer[] versions = getVersionsOfRow(rowid);
        if (versions[0] == -1) {
            String query = "UPDATE " + TABLE + " SET prevversionid"
                    + "=?, versionid=? WHERE rowid=?";
            Connection conn = database.getConnection();
            PreparedStatement pstmt = null;
            if (conn != null) {
                try {
                    pstmt = conn.prepareStatement(query);
                    pstmt.setInt(1, versions[1]);
                    pstmt.setInt(2, getMaxVersionIdOfCircle(circleid) + 1);
                    pstmt.setInt(3, rowid);
                    pstmt.executeUpdate();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    database.close(conn, pstmt);
                }
            }
        }
    }

    /**
     * The query imposes no order, and the snapshots carry no file content. A prevversionid other
     * than -1 marks a renumbered row. For example, with lastSavedVersionId 5, version 6 with prev
     * -1 is ADDED and version 8 with prev 3 is UPDATED.
     */
    public ArrayList<ShareSnapshot> getUnsavedSnapshotsWithoutShare(int circleClientId, int lastSavedVersionId) {
        ArrayList<ShareSnapshot> snapshots = new ArrayList<>();
        String query = "SELECT rowid, versionid, prevversionid" +
                ", usertag FROM " + TABLE + " WHERE clientId=? " +
                "AND versionid>?";
        Connection conn = database.getConnection();
        PreparedStatement pstmt = null;
        if (conn != null) {
            try {
                pstmt = conn.prepareStatement(query);
                pstmt.setInt(1, circleClientId);
                pstmt.setInt(2, lastSavedVersionId);
                ResultSet rs = pstmt.executeQuery();
                while (rs.next()) {
                    ShareSnapshot sc = new ShareSnapshot();
                    sc.setRowid(rs.getInt("rowid"));
                    sc.setVersionId(rs.getInt("versionid"));
                    sc.setPreviousVersionId(rs.getInt("prevversionid"));
                    sc.setUserTag(rs.getString("usertag"));
                    if (sc.getPreviousVersionId() != -1) {
                        sc.setState(ShareSnapshot.State.UPDATED);
                    } else {
                        sc.setState(ShareSnapshot.State.ADDED);
                    }
                    snapshots.add(sc);
                }
                rs.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                database.close(conn, pstmt);
            }
        }
        return snapshots;
    }

    /**
     * Includes every version row of the circle; the list is empty when nothing matches, no
     * connection is available, or the query fails.
     */
    public List<Integer> getAllRowIdOfCircle(int circleClientId) {
        List<Integer> rowids = new ArrayList<>();
        String query = "SELECT rowid FROM " + TABLE
                + " WHERE clientId=?";
        Connection conn = database.getConnection();
        PreparedStatement pstmt = null;
        if (conn != null) {
            try {
                pstmt = conn.prepareStatement(query);
                pstmt.setInt(1, circleClientId);
                ResultSet rs = pstmt.executeQuery();
                while (rs.next()) {
                    rowids.add(rs.getInt("rowid"));
                }
                rs.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                database.close(conn, pstmt);
            }
        }
        return rowids;
    }

    /**
     * With no WHERE clause this touches every row of every circle, so each one reads back as ADDED
     * and can be renumbered again by updateVersionIdOnDelete.
     */
    public void updatePreviousVersionIdToNull() {
        String query = "UPDATE " + TABLE + " SET prevversionid=-1";
        database.execute(query);
    }

    @Override
    protected String getCreateTableQuery() {
        // The -1 default is the marker for a row not renumbered since the last reset.
        String query = "CREATE TABLE " + TABLE + "(rowid INTEGER NOT NULL AUTO_INCREMENT PRIMARY KEY, "
                + "clientId INTEGER,"
                + "prevversionid INTEGER DEFAULT -1,"
                + "versionid INTEGER,"
                + "usertag TEXT)";
        return query;
    }

}
