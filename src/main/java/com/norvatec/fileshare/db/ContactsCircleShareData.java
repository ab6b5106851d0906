/*
 * Keeps a local SQLite copy of the share snapshots that contacts publish per circle and device, in
 * the UserCircleSharedFiles table, and turns newly stored shares into timeline items.
 * updateCircleShare is the entry point for incoming changes. It routes each snapshot to
 * processFileShare or processFileUnshare, which update a row in place and fall back to inserting
 * through insertFileSharedDetail, which in turn records a timeline entry. The read methods rebuild
 * views from the same table: the highest version per device for sync, raw share JSON per contact
 * or per device, and parsed directory trees for one version. verifyCircleInSyncWithServer removes
 * circles the server no longer lists. Each method fetches the DatabaseHandler singleton on every
 * call instead of holding a database.
 */
package com.norvatec.fileshare.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.sb.platform.common.DirectoryNode;
import com.sb.platform.core.ShareCircle;
import com.sb.platform.core.ShareSnapshot;
import com.sb.platform.core.TimelineItem;
import com.sb.platform.core.util.CircleToDeviceMap;
import com.sb.platform.core.util.Console;
import com.sb.platform.core.util.DeviceIdToVersionIdMap;
import com.norvatec.fileshare.App;
import com.norvatec.fileshare.NavigationNew.NavigationActivity2;
import com.norvatec.fileshare.utils.FileUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class ContactsCircleShareData {
    /**
     * Used only to reach the DatabaseHandler singleton; timeline writes and the badge broadcast go
     * through App.context instead.
     */
    private Context context;

    public ContactsCircleShareData(Context context) {
        this.context = context;
    }

    public void open() throws SQLException {
    }

    public void close() {
    }

    /**
     * Appends a row without checking for an existing one, so callers go through processFileShare
     * to avoid duplicates. clientid is not stored in the row; it only reaches the timeline entry's
     * shareinfo.
     */
    public synchronized void insertFileSharedDetail(String uid,int deviceid,int circleid,int clientid, ShareSnapshot snapshot,String circlename) {
        DatabaseHandler dbHelper = DatabaseHandler.getInstance(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("uid", uid);
        values.put("circleid", circleid);
        values.put("deviceid", deviceid);
        values.put("versionid", snapshot.getVersionId());
        values.put("versionshare", snapshot.getVersionShare());
        values.put("versionsharetime", snapshot.getVersionShareTime());
        values.put("usertag", snapshot.getUserTag());
        values.put("circlename",circlename);
        db.insert("UserCircleSharedFiles", null,
                values);
        Gson gson = new Gson();
        // The share JSON is parsed here only to pick a label for the timeline. A snapshot whose
        // tree is null or has no children is still stored, but it gets no timeline item.
        DirectoryNode rootDirectory = gson.fromJson(snapshot.getVersionShare(), DirectoryNode.class);
        if(rootDirectory!=null && rootDirectory.listFiles()!=null && rootDirectory.listFiles().length>0)
        {
            int size=rootDirectory.listFiles().length;//root node children size
            DirectoryNode dn=rootDirectory.listFiles()[0];
            String mimetype="";
            // The label comes from the first child only. A folder first gives "folder"; otherwise
            // the file type string of its name is used, with "s" appended when the root has two or
            // more children. For example, children [a.pdf, b.txt] yield the type string of a.pdf
            // plus "s".
            if(dn.isDirectory())
                mimetype="folder";
            else {
                mimetype = FileUtils.getFileTypeString(dn.getName());
                if (size > 1)
                    mimetype += "s";
            }
            addTimelineData(uid,deviceid,circleid,clientid,snapshot.getVersionId(),mimetype,circlename);
        }
    }

    /**
     * Moves the stored row from the snapshot's previous version id to its new one and replaces its
     * share JSON, so a device keeps one row per chain of versions. versionsharetime and usertag
     * keep their first inserted values.
     */
    public synchronized void processFileUnshare(String uid,int deviceid,int circleid, int clientid,ShareSnapshot snapshot,String circlename) {
        DatabaseHandler dbHelper = DatabaseHandler.getInstance(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("versionshare", snapshot.getVersionShare());
        values.put("versionid", snapshot.getVersionId());
        String where= "uid=? AND circleid=? AND versionid=? AND deviceid=?";
        // Example: with previous version 4 and new version 5, the row keyed (uid, circle, 4,
        // device) becomes version 5, and the timeline item that points at version 4 is repointed
        // below.
        int effected=db.update("UserCircleSharedFiles", values, where, new String[]{uid,String.valueOf(circleid),String.valueOf(snapshot.getPreviousVersionId()),String.valueOf(deviceid)});

        if(effected==0)
        {
            /**
             * if record is not updated means user got a unshare event of a share event that was not received.
             * so it will be processed as a share event
             */
            processFileShare(uid,deviceid,circleid,clientid,snapshot,circlename);
        }
        else
        {
            /**
             * update the timeline item with old snapshotid to new snapshot id
             */
            TimelineData td=new TimelineData(App.context);
            td.updateTimelineData(uid, deviceid, circleid, snapshot.getPreviousVersionId(), snapshot.getVersionId());
        }
    }

    /**
     * Repeated ADDED events for the same uid, circle, version and device only refresh the share
     * JSON; no second row or timeline item is made. Synchronized, so on one instance the update
     * and the fallback insert are not interleaved with another write.
     */
    public synchronized void processFileShare(String uid,int deviceid,int circleid,int clientid,ShareSnapshot snapshot,String circlename) {
        DatabaseHandler dbHelper = DatabaseHandler.getInstance(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("versionshare", snapshot.getVersionShare());

        String where= "uid=? AND circleid=? AND versionid=? AND deviceid=?";
        int effected=db.update("UserCircleSharedFiles", values,
                where, new String[]{uid, String.valueOf(circleid), String.valueOf(snapshot.getVersionId()),String.valueOf(deviceid)});
        if(effected==0)
        {
            //the snapshot is not stored locally yet, so insert it
            insertFileSharedDetail(uid, deviceid, circleid,clientid, snapshot, circlename);
        }
    }

    /**
     * This function will return circle to device map of each contact
     * which contain list of deviceid to maxversionid of each device map.
     */
    public HashMap<String, ArrayList<CircleToDeviceMap>> getUserCircleToMaxVersionMap() {

        // Keys are contact uids. Each value holds one CircleToDeviceMap per distinct circle of
        // that contact, and each of those lists every device with its highest stored version id.
        HashMap<String, ArrayList<CircleToDeviceMap>> usercircleversionmap = new HashMap<String, ArrayList<CircleToDeviceMap>>();
        DatabaseHandler dbHelper = DatabaseHandler.getInstance(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            // The first argument requests DISTINCT rows, so each uid and circle pair triggers one
            // per-device query however many versions are stored.
            cursor = db.query(true, "UserCircleSharedFiles", new String[]{"uid", "circleid"}, null, null, null, null, null, null);//returns only circleid and uid in the form of a cursor

            //no records in database so return null;
            if (cursor == null || cursor.getCount() == 0) {
                // Null, not an empty map, signals an empty table. An exception inside the loop
                // instead returns whatever was collected so far.
                return null;
            }

            if (cursor.moveToFirst()) {
                do {
                    String userid = cursor.getString(cursor.getColumnIndex("uid"));
                    int circleid = cursor.getInt(cursor.getColumnIndex("circleid"));
                    // Runs a nested query while the outer cursor is still open; the helper opens
                    // and closes its own cursor.
                    ArrayList<DeviceIdToVersionIdMap> deviceToVersionList = getDeviceToMaxVersionIdOfSnapshot(userid, circleid);
                    CircleToDeviceMap circleToVersionMap = new CircleToDeviceMap(circleid, deviceToVersionList);

                    ArrayList<CircleToDeviceMap> circleToDevice;
                    if (!usercircleversionmap.containsKey(userid)) {
                        circleToDevice = new ArrayList<CircleToDeviceMap>();
                        circleToDevice.add(circleToVersionMap);
                    } else {

                        circleToDevice = usercircleversionmap.get(userid);
                        circleToDevice.add(circleToVersionMap);
                    }
                    usercircleversionmap.put(userid, circleToDevice);

                } while (cursor.moveToNext());
            }
        }
        catch (Exception ex)
        {
            // Errors are printed and swallowed, so callers cannot tell a failed read from a
            // partial one.
            ex.printStackTrace();
        }
        finally {
        cursor.close();}
        return usercircleversionmap;
    }

    public ArrayList<DeviceIdToVersionIdMap> getDeviceToMaxVersionIdOfSnapshot(String uid,int circleid)
    {
        ArrayList<DeviceIdToVersionIdMap> deviceToVersionList = new ArrayList<DeviceIdToVersionIdMap>();
        DatabaseHandler dbHelper = DatabaseHandler.getInstance(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        try {

        String whereClause="uid=? AND circleid=?";
        // GROUP BY deviceid with MAX(versionid) gives one row per device, and columns are read by
        // position. Example: rows (device 1, v3), (device 1, v7) and (device 2, v2) give [(1, 7),
        // (2, 2)].
        cursor = db.query("UserCircleSharedFiles", new String[]{"deviceid","MAX(versionid)"},whereClause,new String[]{uid,String.valueOf(circleid)},"deviceid", null, null, null);

        if (cursor.moveToFirst()) {
            do {
                int deviceid = cursor.getInt(0);
                int versionid = cursor.getInt(1);
                DeviceIdToVersionIdMap deviceToVersionMap = new DeviceIdToVersionIdMap(deviceid, versionid);
                deviceToVersionList.add(deviceToVersionMap);
            } while (cursor.moveToNext());
        }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        finally {
        cursor.close();}
        return deviceToVersionList;
    }

    public  LinkedHashMap<Integer,ArrayList<String>> getAllCircleShareOfContact(String uid)
    {
        //LinkedHashMap keeps the devices ordered from the latest share to the oldest.
        LinkedHashMap<Integer,ArrayList<String>> circlesharesmap=new LinkedHashMap<Integer,ArrayList<String>>();

        DatabaseHandler dbHelper = DatabaseHandler.getInstance(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            String orderBy="versionsharetime DESC";
        String whereClause="uid=?" ;
        cursor = db.query("UserCircleSharedFiles", new String[]{"versionshare","deviceid"}
                                    ,whereClause, new String[]{String.valueOf(uid)}, null, null, orderBy, null);

        //no records in database so return the empty map;
        if(cursor==null || cursor.getCount()==0)
            return circlesharesmap;

        if (cursor.moveToFirst()) {
            do {
                String circleshare=cursor.getString(cursor.getColumnIndex("versionshare"));
                int deviceId = cursor.getInt(cursor.getColumnIndex("deviceid"));
                // Rows for a device already in the map are appended in cursor order, so each list
                // stays newest first.
                if (circlesharesmap.containsKey(deviceId)) {

                    ArrayList<String> deviceshares = circlesharesmap.get(deviceId);
                    deviceshares.add(circleshare);
                } else {
                    ArrayList<String> deviceshares=new ArrayList<String>();
                    deviceshares.add(circleshare);
                    circlesharesmap.put(deviceId,deviceshares);
                }
            } while (cursor.moveToNext());
        }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        finally {
        cursor.close();}
        return circlesharesmap;
    }

    /**
     * Returns the share JSON of every circle of one device, newest first. Unlike
     * getAllCircleShareOfContact, it returns null rather than an empty list when nothing is
     * stored.
     */
    public ArrayList<String> getAllCircleShareOfDevice(String uid,int deviceid)
    {
        ArrayList<String> circleshares=new ArrayList<String>();
        DatabaseHandler dbHelper = DatabaseHandler.getInstance(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        try {

        String orderBy="versionsharetime DESC";
        String whereClause="uid=? AND deviceid=?";
        cursor = db.query("UserCircleSharedFiles", new String[]{"versionshare"}
                ,whereClause, new String[]{String.valueOf(uid), String.valueOf(deviceid)}, null, null, orderBy, null);

        //no records in database so return null;
        if(cursor==null || cursor.getCount()==0)
            return null;

        if (cursor.moveToFirst()) {
            do {
                String circleshare=cursor.getString(cursor.getColumnIndex("versionshare"));
                circleshares.add(circleshare);

            } while (cursor.moveToNext());
        }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        finally {
        cursor.close();}
        return circleshares;
    }

    /**
     * getAllCircleIds of given contact
     */
    public HashSet<Integer> getAllCircleIdsContact(String uid)
    {
        // A set, so a circle stored for several devices or versions appears once.
        HashSet<Integer> hm=new HashSet<Integer>();
        DatabaseHandler dbHelper = DatabaseHandler.getInstance(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        try
        {
            cursor = db.query("UserCircleSharedFiles",
                    new String[]{"circleid"},"uid=?"
                    , new String[]{String.valueOf(uid)}, null, null, null, null);
            if (cursor.moveToFirst()) {
                do {
                    Integer circleid = cursor.getInt(cursor.getColumnIndex("circleid"));
                    hm.add(circleid);
                } while (cursor.moveToNext());
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally{
            if(cursor!=null)
                cursor.close();
        }
        return hm;
    }

    /**
     * Deletes one contact's rows of a circle, but keeps rows named LAN or HOTSPOT, or matching
     * LIKE '%_LAN%', compared case-insensitively. In LIKE '_' matches any one character, so "XLAN"
     * is kept too. The "circlename is null" clause is needed because comparisons with NULL yield
     * NULL, which would otherwise keep unnamed rows.
     */
    public void deleteCircleShare(String uid, Integer circleid)
    {
        DatabaseHandler dbHelper = DatabaseHandler.getInstance(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        db.delete("UserCircleSharedFiles", "uid=? and circleid"
                + "=? and ( (LOWER(circlename) <> LOWER('LAN') and LOWER(circlename)  <> LOWER('HOTSPOT') and LOWER(circlename) NOT LIKE LOWER('%_LAN%')  ) or circlename is null )"
                , new String[]{uid, circleid.toString()});
    }

    /**
     * UPDATED and DELETED snapshots take the same path: both replace the row of the previous
     * version with the new snapshot. Only ADDED marks the peer as having new files. Snapshots in
     * any other state are skipped and do not set the result.
     */
    public boolean updateCircleShare(String peerId,int deviceid, ArrayList<ShareCircle> circles)
    {
        boolean isUpdated=false;
        for(ShareCircle sc:circles)
        {
            if(sc.getShareSnapshots()!=null){
                for(ShareSnapshot snapshot:sc.getShareSnapshots())
                {
                    // equals is called on the state, so every snapshot must carry a non-null
                    // state.
                    if(snapshot.getState().equals(ShareSnapshot.State.UPDATED))
                    {
                        processFileUnshare(peerId,deviceid,sc.getCircleId(),sc.getClientId(),snapshot,sc.getCircleName());
                        isUpdated=true;
                    }
                    else
                    if(snapshot.getState().equals(ShareSnapshot.State.ADDED))
                    {
                        // Only additions set the peer's entry in the shared NEW_FILES map, never
                        // updates or deletions.
                        processFileShare(peerId,deviceid,sc.getCircleId(),sc.getClientId(),snapshot,sc.getCircleName());
                        //mark that this peer has new files
                        FileUtils.NEW_FILES.put(peerId,true);
                        isUpdated=true;
                    }
                    else
                    if(snapshot.getState().equals(ShareSnapshot.State.DELETED))
                    {
                        processFileUnshare(peerId, deviceid, sc.getCircleId(), sc.getClientId(), snapshot,sc.getCircleName());
                        isUpdated=true;
                    }
                }
            }
        }
        return isUpdated;
    }

    /**
     * Deletes by previous version id with no device filter, so matching rows of every device of
     * that contact and circle are removed.
     */
    private void processFileDelete(String uid,int deviceid, int circleId, ShareSnapshot snapshot) {
        DatabaseHandler dbHelper = DatabaseHandler.getInstance(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String where= "uid=? AND circleid=? AND versionid=?";
        db.delete("UserCircleSharedFiles", where, new String[]{uid, String.valueOf(circleId), String.valueOf(snapshot.getPreviousVersionId())});
    }

    /**
     * we will verify here that whether having the circleids that have been deleted from other user's end
     */
    public boolean verifyCircleInSyncWithServer(String peerId, HashSet<Integer> circleids)
    {
        boolean isCircleDeleted=false;
        // A null set means there is no server list to compare, so nothing is deleted. An empty set
        // instead removes every local circle of the peer, apart from the kept LAN or HOTSPOT rows.
        if(circleids==null)
            return isCircleDeleted;
        HashSet<Integer> localCircleIds=getAllCircleIdsContact(peerId);
        if(localCircleIds!=null){
            for (Integer localkey : localCircleIds) {
                // Example: local circles {1, 2, 5} and server circles {1, 5} delete circle 2 and
                // return true.
                if(!circleids.contains(localkey))
                {
                    // This removes the circle for this peer only, except rows with LAN or HOTSPOT
                    // names.
                    deleteCircleShare(peerId, localkey);
                    isCircleDeleted=true;
                }
            }
        }
    return isCircleDeleted;
    }
    /**
     * Returns the top-level entries of each stored tree, not the roots, concatenated in cursor
     * order across the matching rows. Every node carries the given device id.
     */
    public ArrayList<DirectoryNode> getVersionShareInstance(String uid,int deviceid,int circleid,int versionid)
    {
        ArrayList<DirectoryNode> circleshares=new ArrayList<DirectoryNode>();

        DatabaseHandler dbHelper = DatabaseHandler.getInstance(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        try
        {
            String whereClause="uid=? AND deviceid=? AND circleid=? AND versionid=?";
            cursor = db.query("UserCircleSharedFiles", new String[]{"versionshare"}
                    ,whereClause, new String[]{String.valueOf(uid), String.valueOf(deviceid),String.valueOf(circleid),String.valueOf(versionid)}, null, null, null, null);

            //no records in database so return the empty list;
            if(cursor==null || cursor.getCount()==0)
                return circleshares;

            if (cursor.moveToFirst()) {
                do {
                    String circleshare=cursor.getString(cursor.getColumnIndex("versionshare"));
                    Gson gson = new Gson();
                    DirectoryNode rootDirectory = gson.fromJson(circleshare, DirectoryNode.class);
                    if(rootDirectory!=null) {
                        // processFileList stamps descendants only, so the root is set here first.
                        rootDirectory.setDeviceId(deviceid);
                        processFileList(rootDirectory,deviceid);
                        List<DirectoryNode> dns=Arrays.asList(rootDirectory.listFiles());
                        circleshares.addAll(dns);
                    }

                } while (cursor.moveToNext());
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        finally {
        cursor.close();}
        return circleshares;
    }
    /**
     * The four ids are widened to long to fit the shareinfo map. The notification time is the
     * local clock when the snapshot is processed, not the snapshot's share time. New items start
     * unread with single-tick status.
     */
    private void addTimelineData(String uid,int deviceid,int circleid,int clientid,int versionid,String mimetype,String circleName)
    {
        /*
        process this snapshot create an timeline item and add it to the database
         */
        Intent intent2 = new Intent(NavigationActivity2.SHARE_BADGE);
        // LocalBroadcastManager delivers only inside this app process, and it is sent before the
        // item is stored.
        LocalBroadcastManager.getInstance(App.context).sendBroadcast(intent2);
        long notiftime= System.currentTimeMillis();
        String notiffrom = uid;
        String devicename="hello";
        HashMap<String, Long> shareinfo = new HashMap<String, Long>();
        shareinfo.put("circleid", (long) circleid);
        shareinfo.put("versionid", (long) versionid);
        shareinfo.put("deviceid", (long) deviceid);
        shareinfo.put("clientid", (long) clientid);

        TimelineItem Timeline = new TimelineItem();
        Timeline.setDeviceName(devicename);
        Timeline.setNotificationFrom(notiffrom);
        Timeline.setNotificationTime(notiftime);
        Timeline.setNotificationRead(false);
        Timeline.setType(TimelineItem.Type.SHARED_TO_ME);
        Timeline.setShareinfo(shareinfo);
        Timeline.setMimeType(mimetype);
        Timeline.setStatus(TimelineItem.Status.SINGLE_TICK);
        Timeline.setCircleName(circleName);
        TimelineData ts=new TimelineData(App.context);
        ts.addTimelineData(Timeline);
    }
    /**
     * Descends from nodes whose listFiles is non-null and skips the rest. The root's own id is
     * left to the caller.
     */
    private void processFileList(DirectoryNode root,int deviceId) {
        // breadth-first walk that sets the device id on every node of the tree
        Queue<DirectoryNode> queue = new LinkedList<DirectoryNode>();
        queue.add(root);
        Console.log(this, "Processfile list executed started");

        while (!queue.isEmpty()) {
            DirectoryNode node = queue.remove();
            if (node.listFiles() == null)
                continue;
            for (DirectoryNode child : node.listFiles()) {
                child.setDeviceId(deviceId);
                queue.add(child);
            }
        }
        Console.log(this, "Processfile list executed ended");

    }
}
