/*
 * Stores the files of each version row of a share circle, one row per file, linked by the rowid
 * that MyShareCircleInfoTable generates. Reads that span a circle first ask the circle table for
 * its rowids, and results keep only paths that still exist on disk. Removing a file deletes its
 * records across all of the circle's versions and asks the circle table to renumber each version
 * that lost a file, so later snapshot reads treat it as changed. getUnsavedSnapshotWithShare
 * combines both tables in code: it takes the unsaved version rows and attaches to each a JSON
 * description of its surviving files.
 */
package com.sb.platform.common.db;

import com.sb.platform.common.DirectoryNode;
import com.sb.platform.common.FileDetailHolder;
import com.sb.platform.core.ShareSnapshot;
import com.sb.platform.core.util.Console;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class MyShareFileInfoTable extends SBTable {

    public MyShareFileInfoTable(SBClientDB database) {
        super(database, "MyShareFileInfo");
    }

    /**
     * Records one file under the given version rowid; the table has no key, so adding the same
     * file twice stores two rows.
     */
    public void addFile(FileDetailHolder fileData, int rowid) {
        String insertQuery = "INSERT INTO " + TABLE + "(rowid, "
                + "filename, filepath, filetype) "
                + "VALUES(?, ?, ?, ?)";
        Connection conn = database.getConnection();
        PreparedStatement pstmt = null;
        if (conn != null) {
            try {
                pstmt = conn.prepareStatement(insertQuery);
                pstmt.setInt(1, rowid);
                pstmt.setString(2, fileData.getName());
                pstmt.setString(3, fileData.getPath());
                pstmt.setString(4, fileData.getType());
                pstmt.executeUpdate();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                database.close(conn, pstmt);
            }
        }
    }

    /**
     * Returns the files of one version as DirectoryNode entries and skips stored paths that no
     * longer exist. The size and the file-or-directory flag are read from the file system at call
     * time, not from the table. The numeric rowid is appended directly to the SQL text.
     */
    public ArrayList<DirectoryNode> getAllFilesForRowId(long rowid) {
        ArrayList<DirectoryNode> fileList = new ArrayList<>();
        String query = "SELECT filename, filepath FROM "
                + TABLE + " WHERE rowid=" + rowid;
        Connection connection = database.getConnection();
        Statement stmt = null;
        if (connection != null) {
            try {
                stmt = connection.createStatement();
                ResultSet rs = stmt.executeQuery(query);
                while (rs.next()) {
                    String filepath = rs.getString("filepath");
                    File file = new File(filepath);
                    if (file.exists()) {
                        String fileName = rs.getString("filename");
                        DirectoryNode dn = new DirectoryNode(fileName, file.isFile(), file.length(), filepath);
                        fileList.add(dn);
                    }
                }
                rs.close();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                database.close(connection, stmt);
            }
        }
        return fileList;
    }

    /**
     * Deletes the path from every version row of the circle. For each row that actually lost a
     * record, it calls updateVersionIdOnDelete. For example, a path stored under rowids 4 and 9 is
     * deleted from both, and both are renumbered if their prevversionid is still -1.
     */
    public void removeFile(String filePath, int circleid) {
        MyShareCircleInfoTable myShareCircleInfoTable = new MyShareCircleInfoTable(database);
        List<Integer> rowids = myShareCircleInfoTable.getAllRowIdOfCircle(circleid);
        Connection conn = database.getConnection();
        PreparedStatement pstmt = null;
        String query = "DELETE FROM " + TABLE + " WHERE filepath=? AND "
                + "rowid=?";
        if (conn != null) {
            try {
                for (Integer integer : rowids) {
                    int rowId = integer;
                    pstmt = conn.prepareStatement(query);
                    pstmt.setString(1, filePath);
                    pstmt.setInt(2, rowId);
                    int flag = pstmt.executeUpdate();
                    //update the version id in mysharecircleinfo only if a row has been deleted
                    if (flag > 0) {
                        myShareCircleInfoTable.updateVersionIdOnDelete(rowId, circleid);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                database.close(conn, pstmt);
            }
        }
    }

    /**
     * Builds the IN list from List.toString: rowids [3, 7] print as "[3, 7]", and stripping the
     * brackets leaves "3, 7". Only paths that still exist are returned, each tagged with the
     * requested type. Any SQLException leaves the list empty.
     */
    public List<FileDetailHolder> getAllFilesOfCircleByType(int circleClientId, String fileType) {
        List<FileDetailHolder> fileList = new ArrayList<>();
        List<Integer> rowids = new MyShareCircleInfoTable(database).getAllRowIdOfCircle(circleClientId);
        String csRowIds = rowids.toString().replace("[", "").replace("]", "");
        String query = "SELECT * FROM " + TABLE + " WHERE rowid IN (" + csRowIds + ") "
                + "AND filetype=?";
        Connection connection = database.getConnection();
        PreparedStatement stmt = null;
        if (connection != null) {
            try {
                stmt = connection.prepareStatement(query);
                stmt.setString(1, fileType);
                ResultSet rs = stmt.executeQuery();
                while (rs.next()) {
                    String path = rs.getString("filepath");
                    if (new File(path).exists()) {
                        String name = rs.getString("filename");
                        fileList.add(new FileDetailHolder(name, path, fileType));
                    }
                }
                rs.close();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                database.close(connection, stmt);
            }
        }
        return fileList;
    }

    @Override
    protected String getCreateTableQuery() {
        // Has no primary key; rowid refers back to MyShareCircleInfo.rowid and repeats once for
        // each file of that version.
        String query = "CREATE TABLE " + TABLE
                + "(rowid INTEGER, filename TEXT,"
                + "filepath TEXT,"
                + "filetype TEXT)";
        return query;
    }

    /**
     * Gets the unsaved snapshots from the circle table, then for each one loads that version's
     * file rows on its own connection. It keeps the files that still exist and stores the
     * BuildDirectoryTree JSON for them through setVersionShare. A snapshot whose query fails or
     * finds no existing files still gets JSON built from an empty list.
     */
    public ArrayList<ShareSnapshot> getUnsavedSnapshotWithShare(int circleClientId, int lastSavedVersionId) {
        ArrayList<ShareSnapshot> snapshots
                = new MyShareCircleInfoTable(database).getUnsavedSnapshotsWithoutShare(circleClientId, lastSavedVersionId);
        Console.log("snapshot", "getUnsavedSnapshotWithShare---return from mscd", snapshots + "[" + snapshots.size());
        for (ShareSnapshot sharesnapshot : snapshots) {
            String query = "SELECT * FROM " + TABLE + " WHERE rowid = " + sharesnapshot.getRowid();
            List<FileDetailHolder> fileList = new ArrayList<>();
            Connection connection = database.getConnection();
            Statement stmt = null;
            if (connection != null) {
                try {
                    stmt = connection.createStatement();
                    ResultSet rs = stmt.executeQuery(query);
                    while (rs.next()) {
                        String path = rs.getString("filepath");
                        File f = new File(path);
                        // Missing files are dropped here, so the JSON reflects what is on disk now
                        // rather than what was recorded.
                        if (f.exists()) {
                            FileDetailHolder fileDetailHolder = new FileDetailHolder();
                            fileDetailHolder.setName(rs.getString("filename"));
                            fileDetailHolder.setPath(path);
                            fileDetailHolder.setType(rs.getString("filetype"));
                            fileList.add(fileDetailHolder);
                        }
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                } finally {
                    database.close(connection, stmt);
                }
            }
            Console.log("snapshot", "getUnsavedSnapshotWithShare>> file list is", fileList + "");
            String json = new BuildDirectoryTree().getJsonNode(fileList);
            Console.log("snapshot", "getUnsavedSnapshotWithShare-- json is" + json);
            sharesnapshot.setVersionShare(json);
        }
        return snapshots;
    }
}
