/*
 * Stores, per contact (uid), device and circle, the folder trees that contact shared, one row per
 * version, with the JSON tree in versionshare and a link to a timeline notification in notifid.
 * Sync input enters through updateCircleShare, which routes each snapshot to processFileShare or
 * processFileUnshare. Those update the row or insert it, and keep a matching TimelineItem in
 * TimelineDao in step, creating one for a new share and rewriting its versionid when a row moves
 * to a new version. Read methods group shares by contact, device and circle, or parse a share back
 * into DirectoryNode children. verifyCircleInSyncWithServer prunes circles the server no longer
 * reports. Each method opens its own connection and releases it through database.close.
 */
package com.sb.platform.common.db;

import com.google.gson.Gson;
import com.sb.platform.common.DirectoryNode;
import com.sb.platform.common.MimeTypes;
import com.sb.platform.core.ShareCircle;
import com.sb.platform.core.ShareSnapshot;
import com.sb.platform.core.TimelineItem;
import com.sb.platform.core.util.CircleToDeviceMap;
import com.sb.platform.core.util.DeviceIdToVersionIdMap;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;

public class ContactsCircleShareTable extends SBTable{

	/**
	 * Binds this table to the given client database under the name UserCircleSharedFiles.
	 */
	public ContactsCircleShareTable(SBClientDB database) {
		super(database, "UserCircleSharedFiles");
	}

	/**
	 * The key (uid, deviceid, circleid, versionid) allows one row per version of a circle share
	 * from one device, so inserting the same four values twice fails. versionsharetime holds up to
	 * 13 digits, set from the snapshot's long share time.
	 */
	@Override
	protected String getCreateTableQuery() {
		String createTableQuery="CREATE TABLE "+TABLE+"(uid VARCHAR(255)," +
				"circleid INTEGER,"+
				"deviceid INTEGER,"+
				"versionid INTEGER,"+
				"versionshare TEXT,"+
				"versionsharetime NUMERIC(13, 0)," +
				"usertag VARCHAR(255), " +
				"notifid INTEGER, " +
				"circlename VARCHAR(255), " +
				"PRIMARY KEY (uid,deviceid,circleid,versionid))";
		return createTableQuery;
	}
	
	/**
	 * Adds one row whose versionid, versionshare, versionsharetime and usertag come from the
	 * snapshot, linked to the timeline item notificationId. With no connection nothing is written.
	 * A duplicate key or other SQL failure is printed and swallowed, so callers get no signal.
	 */
	public void insertFileSharedDetail(String uid, int deviceid, int circleid, ShareSnapshot snapshot, int notificationId, String circleName)
	{
		String insertQuery="insert into "+TABLE+"(uid, circleid, deviceid, versionid, versionshare, versionsharetime, usertag, notifid, circlename) values(?, ?, ?, ?, ?, ?, ?, ?, ?)";

        Connection conn = database.getConnection();
        if(conn != null)
        {
	        PreparedStatement pstmt=null;
			try {
				pstmt = conn.prepareStatement(insertQuery);
				pstmt.setString(1,uid);
	            pstmt.setInt(2,circleid);
	            pstmt.setInt(3,deviceid);
	            pstmt.setInt(4,snapshot.getVersionId());
	            pstmt.setString(5, snapshot.getVersionShare());
	            pstmt.setLong(6, snapshot.getVersionShareTime());
	            pstmt.setString(7, snapshot.getUserTag() );
	            pstmt.setInt(8, notificationId);
	            pstmt.setString(9, circleName);
				pstmt.executeUpdate();
	        }
			catch (Exception e) {
	            e.printStackTrace();
	        }
	        finally {
			    database.close(conn, pstmt);	
			}
        }
        
	}
	
	/**
	 * Handles a share of a given version: first tries to overwrite versionshare on the row with
	 * the same key and version. Returns the number of rows updated, so 0 means a new row was
	 * inserted instead.
	 */
	public int processFileShare(String uid, int deviceid, int circleid, int clientid, ShareSnapshot snapshot, String circlename)
	{
		String updateQuery="update "+TABLE+" set versionshare=? where uid=? and deviceid=? and circleid=? and versionid=?";
		int rowsAffected = 0;
        Connection conn = database.getConnection();
        PreparedStatement pstmt=null;
        if(conn != null)
		{
        	try {
        		pstmt = conn.prepareStatement(updateQuery);
        		pstmt.setString(1,snapshot.getVersionShare());
        		pstmt.setString(2,uid);
        		pstmt.setInt(3,deviceid);
        		pstmt.setInt(4,circleid);
        		pstmt.setInt(5,snapshot.getVersionId());
        		rowsAffected=pstmt.executeUpdate();
        		pstmt.close();
        		conn.close();
        	} catch (Exception e) {
        		e.printStackTrace();
        	} finally {
        		database.close(conn, pstmt);
        	}
		}
        
        TimelineDao timelineDao = new TimelineDao(database);
		// Zero rows also results when there is no connection or the update throws, so those cases
		// fall into the insert path too. The timeline item is added first because its returned id
		// is stored as notifid on the new row.
		if(rowsAffected == 0) {
			TimelineItem timeline = this.getTimeline(uid, deviceid, circleid, clientid, snapshot.getVersionId(), snapshot.getVersionShare(), circlename);
			int notificationId = timelineDao.addOrUpdate(timeline);
			insertFileSharedDetail(uid, deviceid, circleid, snapshot, notificationId, circlename);
		} else {
			// The row already exists, so its stored notifid locates the timeline item, and that
			// item's shareinfo versionid is rewritten. If the item is missing or has no shareinfo,
			// the timeline is left unchanged.
			int notificationId = getNotificationId(uid, deviceid, circleid, snapshot.getVersionId());
			TimelineItem timeline = timelineDao.getTimelineByNotificationId(notificationId);
			if(timeline != null && timeline.getShareinfo() != null) {
				timeline.getShareinfo().put("versionid", (long)snapshot.getVersionId());
				timelineDao.addOrUpdate(timeline);
			}
		}
		
		return rowsAffected;
    }

	/**
	 * Looks up notifid for one exact key. Returns 0 when no row matches, there is no connection,
	 * or the query fails, and 0 is then passed on to the timeline lookup as is.
	 */
	private int getNotificationId(String uid, int deviceid, int circleid, int versionId) {
		int notificationId = 0;
		String query = "select notifid from "+ TABLE +" where uid=? and deviceid=? and circleid=? and versionid=?";

		Connection conn = database.getConnection();
		PreparedStatement pstmt=null;
		if(conn != null) {
			try {
				pstmt = conn.prepareStatement(query);
				pstmt.setString(1,uid);
				pstmt.setInt(2,deviceid);
				pstmt.setInt(3,circleid);
				pstmt.setInt(4,versionId);
				ResultSet rs = pstmt.executeQuery();
				if(rs.next()) {
					notificationId = rs.getInt(1);
				}
				rs.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				database.close(conn, pstmt);
			}
		}
		return notificationId;
	}

	/**
	 * Builds an unsaved SHARED_TO_ME timeline item for a new share. mimetype is derived from the
	 * parsed JSON tree: it stays "file" when the tree is null or has no children, and becomes
	 * "folder" when the first child is a directory.
	 */
	private TimelineItem getTimeline(String uid, int deviceid, int circleid, int clientid, int versionid, String versionShare, String circlename) {
		String mimetype = "file";
        Gson gson=new Gson();
        DirectoryNode rootDirectory=gson.fromJson(versionShare, DirectoryNode.class);
        if(rootDirectory != null) {
        	if(rootDirectory.listFiles() != null && rootDirectory.listFiles().length > 0) {
        		int size = rootDirectory.listFiles().length;
        		DirectoryNode dn = rootDirectory.listFiles()[0];
        		if(dn.isDirectory()) {
        			mimetype = "folder";
        		} else {
        			// Only the first child decides the type. For example, with two children whose
        			// first is a file, and getFileTypeString returning T for its name, the result
        			// is T followed by "s".
        			mimetype = MimeTypes.getFileTypeString(dn.getName());
        			if(size > 1) {
        				mimetype ="" + mimetype + "s";
        			}
        		}
        	}
        }
        		
		long notiftime = System.currentTimeMillis();
		String notiffrom= uid;
		String devicename ="hello";
		
		// Ids are widened to long because shareinfo is a String-to-Long map. processFileShare and
		// processFileUnshare later replace the "versionid" entry in it.
		HashMap<String, Long> shareinfo  = new HashMap<String, Long>();
		shareinfo.put("circleid", (long)circleid);
		shareinfo.put("versionid", (long)versionid);
		shareinfo.put("deviceid", (long)deviceid);
		shareinfo.put("clientid", (long)clientid);
		
		TimelineItem timeline = new TimelineItem();
		timeline.setDeviceName(devicename);
		timeline.setNotificationFrom(notiffrom);
		timeline.setNotificationTime(notiftime);
		timeline.setNotificationRead(false);
		timeline.setType(TimelineItem.Type.SHARED_TO_ME);
		timeline.setShareinfo(shareinfo);
		timeline.setStatus(TimelineItem.Status.SINGLE_TICK);
		timeline.setMimeType(mimetype);
		timeline.setCircleName(circlename);
		
		return timeline;

	}

	/**
	 * Returns, for every contact, a list with one entry per circle, each holding the highest
	 * version per device. The distinct (uid, circleid) pairs drive the loop, and each pair runs a
	 * second query on its own connection while this result set is still open.
	 */
	public HashMap<String, ArrayList<CircleToDeviceMap>> getUserCircleToMaxVersionMap()
    {
        HashMap<String, ArrayList<CircleToDeviceMap>> usercircleversionmap=new HashMap<>();
        String query="select distinct uid,circleid from "+TABLE;

        Connection conn = database.getConnection();
        Statement stmt=null;
        
        if(conn != null)
		{
        	try {
        		stmt = conn.createStatement();
        		ResultSet rs=stmt.executeQuery(query);
        		while(rs.next())
        		{
        			String userid=rs.getString("uid");
        			int circleid=rs.getInt("circleid");
        			ArrayList<DeviceIdToVersionIdMap>deviceToVersionList=getDeviceToMaxVersionIdOfSnapshot(userid, circleid);
        			CircleToDeviceMap circleToVersionMap=new CircleToDeviceMap(circleid, deviceToVersionList);
        			ArrayList<CircleToDeviceMap>circleToDevice;
        			// The first circle seen for a contact creates its list. Later pairs for the
        			// same contact append to that same list, so re-putting it is harmless.
        			if(!usercircleversionmap.containsKey(userid))
        			{
        				circleToDevice=new ArrayList<CircleToDeviceMap>();
        				circleToDevice.add(circleToVersionMap);
        			}
        			else
        			{
        				circleToDevice=usercircleversionmap.get(userid);
        				circleToDevice.add(circleToVersionMap);
        			}
        			usercircleversionmap.put(userid, circleToDevice);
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
        
        return usercircleversionmap;
    }
	
	/**
	 * Groups the contact's rows in one circle by device and keeps max(versionid). For example,
	 * device 3 holding versions 1 and 4 yields (3, 4). An empty list means no rows, no connection
	 * or a failed query.
	 */
	public ArrayList<DeviceIdToVersionIdMap> getDeviceToMaxVersionIdOfSnapshot(String uid,int circleid)
    {
	    ArrayList<DeviceIdToVersionIdMap>deviceToVersionList=new ArrayList<DeviceIdToVersionIdMap>();  
        String query="select deviceid,max(versionid) from "+TABLE+" where uid=? and circleid=? group by deviceid";

        Connection conn = database.getConnection();
        PreparedStatement pstmt=null;
        if(conn != null)
		{
        	try { 
        		pstmt = conn.prepareStatement(query); 
        		pstmt.setString(1, uid);
        		pstmt.setInt(2, circleid);
        		ResultSet rs=pstmt.executeQuery();
        		while(rs.next())
        		{
        			int deviceid=rs.getInt(1);
        			int versionid=rs.getInt(2);
        			DeviceIdToVersionIdMap deviceToVersionMap=new DeviceIdToVersionIdMap(deviceid, versionid);
        			deviceToVersionList.add(deviceToVersionMap);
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
        return deviceToVersionList;
    }

	/**
	 * Collects every stored share JSON of a contact, keyed by device id. The LinkedHashMap keeps
	 * devices in the order they first appear under the versionshare-descending sort, while each
	 * device's HashSet drops identical JSON strings and keeps no order of its own.
	 */
	public LinkedHashMap<Integer,Set<String>> getAllCircleShareOfContact(String uid) {
		LinkedHashMap<Integer,Set<String>> circleshares=new LinkedHashMap<>();
		String query= "select versionshare , deviceid from "+TABLE+" where uid=? order by versionshare desc";

		Connection conn = database.getConnection();
		PreparedStatement pstmt=null;
		if(conn != null)
		{
			try { 
				pstmt = conn.prepareStatement(query);
				pstmt.setString(1,uid);
				ResultSet rs = pstmt.executeQuery();
				while(rs.next()) {
					String circleshare=rs.getString("versionshare");
					int deviceId = rs.getInt("deviceid");
					
					Set<String> share = circleshares.get(deviceId);
					if(share == null) {
						share = new HashSet<String>();
						circleshares.put(deviceId, share);
					}
					share.add(circleshare);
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
		return circleshares;
	}

	/**
	 * Returns the contact's share JSON strings for one device, across all circles and versions,
	 * sorted by the JSON text in descending order. Duplicates are kept.
	 */
	public ArrayList<String> getAllCircleShareOfDevice(String uid, int deviceid) {
		ArrayList<String> circleshares = new ArrayList<>();
		String query= "select versionshare from "+TABLE+" where uid=? and deviceid=? order by versionshare desc";

		Connection conn = database.getConnection();
		PreparedStatement pstmt=null;
		if(conn != null)
		{
			try { 
				pstmt = conn.prepareStatement(query);
				pstmt.setString(1,uid);
				pstmt.setInt(2,deviceid);
				ResultSet rs = pstmt.executeQuery();
				while(rs.next()) {
					String circleshare=rs.getString("versionshare");
					circleshares.add(circleshare);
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
		return circleshares;
	}
	
	/**
	 * Distinct circle ids stored for a contact. The set collapses the many rows per circle, and it
	 * is empty rather than null on failure.
	 */
	public HashSet<Integer> getAllCircleIdsContact(String uid) {
		HashSet<Integer> hm = new HashSet<>();
		String query="select circleid from "+TABLE+" where uid=?";

		Connection conn = database.getConnection();
		PreparedStatement pstmt=null;
		if(conn != null)
		{
			try { 
				pstmt = conn.prepareStatement(query);
				pstmt.setString(1,uid);
				ResultSet rs=pstmt.executeQuery();
				while(rs.next())
				{
					Integer circleid=rs.getInt("circleid");
					hm.add(circleid);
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
		return hm;
	}
	
	/**
	 * Handles a changed share. The row stored under the snapshot's previous version id is moved to
	 * the new version id and JSON in place, so the key changes while notifid stays with the row.
	 */
	public void processFileUnshare(String uid, int deviceid, int circleid, int clientid, ShareSnapshot snapshot, String circlename) {
		int rowsAffected = 0;
		String updateQuery="Update "+TABLE+" set versionshare= ?,versionid=? ";
		String whereClause="uid=? AND circleid=? AND versionid=?  AND deviceid=?";
		String query = updateQuery+ " where "+ whereClause;

		Connection conn = database.getConnection();
		PreparedStatement pstmt=null;
		if(conn != null)
		{
			try { 
				pstmt = conn.prepareStatement(query);
				pstmt.setString(1,snapshot.getVersionShare());
				pstmt.setInt(2,snapshot.getVersionId());
				pstmt.setString(3,uid);
				pstmt.setInt(4,circleid);
				pstmt.setInt(5,snapshot.getPreviousVersionId());
				pstmt.setInt(6,deviceid);
				rowsAffected=pstmt.executeUpdate();
				pstmt.close();
				conn.close();
			} catch (Exception e) {
	            e.printStackTrace();
	        }
	        finally {
	        	database.close(conn, pstmt);
	        }
		}

		// No row for the previous version: treat it as a new share
		if(rowsAffected==0)
		{
			// processFileShare first updates by the new version id and otherwise inserts a fresh
			// row with a new timeline item.
			processFileShare(uid, deviceid, circleid, clientid, snapshot, circlename);
		} else {
			TimelineDao timelineDao = new TimelineDao(database);
			// The lookup uses the new version id because the update above has already rewritten
			// versionid on the row.
			int notificationId = this.getNotificationId(uid, deviceid, circleid, snapshot.getVersionId());
			TimelineItem timeline = timelineDao.getTimelineByNotificationId(notificationId);
			if(timeline != null && timeline.getShareinfo() != null) {
				timeline.getShareinfo().put("versionid", (long)snapshot.getVersionId());
				timelineDao.addOrUpdate(timeline);
			}
		}
		
	}

	/**
	 * Applies one sync batch for a peer's device. UPDATED and DELETED snapshots both go through
	 * processFileUnshare, ADDED goes through processFileShare, and any other state or a circle
	 * without a snapshot list is skipped. Directory nodes are reprocessed once per call, and only
	 * if at least one snapshot was applied.
	 */
	public boolean updateCircleShare(String peerId, int deviceid, ArrayList<ShareCircle> circles) {
		boolean isUpdated = false;
		for(ShareCircle sc : circles) {
			if(sc.getShareSnapshots() != null) {
				for(ShareSnapshot snapshot : sc.getShareSnapshots()) {
					if(snapshot.getState().equals(ShareSnapshot.State.UPDATED)) {
						processFileUnshare(peerId, deviceid, sc.getCircleId(), sc.getClientId(), snapshot, sc.getCircleName());
						isUpdated = true;
					} else if (snapshot.getState().equals(ShareSnapshot.State.ADDED)) {
						processFileShare(peerId, deviceid, sc.getCircleId(), sc.getClientId(), snapshot, sc.getCircleName());
						isUpdated = true;
					} else if (snapshot.getState().equals(ShareSnapshot.State.DELETED)) {
						processFileUnshare(peerId, deviceid, sc.getCircleId(), sc.getClientId(), snapshot, sc.getCircleName());
						isUpdated = true;
					}
				}
			}
		}
		
		if(isUpdated) {
			DirectoryNodeProcessor.getInstance().processDirectoryNodes(peerId, database);
		}
		return isUpdated;
	}

	/**
	 * Removes local circles of the peer that are absent from the server's set of circle ids. A
	 * null set skips the check and returns false. The flag becomes true whenever a delete is
	 * issued, even if the name filter in deleteCircleShare keeps every row.
	 */
	public boolean verifyCircleInSyncWithServer(String peerId, HashSet<Integer> circleids) {
		boolean isCircleDeleted = false;
		if(circleids == null) {
			return isCircleDeleted;
		}
		HashSet<Integer> localCircleIds = getAllCircleIdsContact(peerId);
		if(localCircleIds != null) {
			for(int localkey : localCircleIds) {
				if(!circleids.contains(localkey)) {
					deleteCircleShare(peerId, localkey);
					isCircleDeleted = true;
				}
			}
		}
		return isCircleDeleted;
	}

	// Only the given contact's rows go; LAN and hotspot circles are kept
	private void deleteCircleShare(String uid, int localkey) {
		// In SQL LIKE, % matches any run of characters and _ matches exactly one, so '%_LAN%'
		// matches names containing "lan" after at least one character, case-insensitively. For
		// example, "Home_LAN" is kept, while a null circlename is always deleted.
		String query = "delete from "+TABLE+" where uid=? and circleid=? and ( (LOWER(circlename) <> LOWER('LAN') and LOWER(circlename)  <> LOWER('HOTSPOT') and LOWER(circlename) NOT LIKE LOWER('%_LAN%')) or circlename is null )";

		Connection conn = database.getConnection();
		PreparedStatement pstmt=null;
		if(conn != null) {
			try { 
				pstmt = conn.prepareStatement(query);
				pstmt.setString(1,uid);
				pstmt.setInt(2,localkey);
				pstmt.executeUpdate();
				pstmt.close();
				conn.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				database.close(conn, pstmt);
			}

		}
	    
	}
	
	/**
	 * Rebuilds the top-level entries of the share linked to a notification. Only the first
	 * matching row is read. Each child is stamped with that row's device id and has its parent and
	 * children cleared, so the returned nodes hold no links into the rest of the parsed tree.
	 * Unparsable or missing data yields an empty list.
	 */
	public ArrayList<DirectoryNode> getVersionShareByNotificationId(int notificationId) {
		ArrayList<DirectoryNode> share = new ArrayList<DirectoryNode>();
		String query="SELECT versionshare, deviceid FROM "+TABLE+" WHERE notifid=?";

		Connection conn = database.getConnection();
		PreparedStatement pstmt=null;
		if(conn != null) {
			try { 
				pstmt = conn.prepareStatement(query);
				pstmt.setInt(1,notificationId);
				ResultSet rs=pstmt.executeQuery();
				if(rs.next()) {
					String circleshare = rs.getString(1);
					int deviceid = rs.getInt(2);
					Gson gson=new Gson();
					DirectoryNode rootDirectory=gson.fromJson(circleshare, DirectoryNode.class);
					if(rootDirectory != null) {
						DirectoryNode []childs = rootDirectory.listFiles();
						if(childs != null) {
							for(DirectoryNode child : childs) {
								child.setDeviceId(deviceid);
								child.setParent(null);
								child.setChilds(null);
								share.add(child);
							}
						}
					}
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
		return share;
	}

	/**
	 * Prints the delete statement text. The pattern here is '_LAN' without %, so under LIKE it
	 * would match only four-character names ending in "lan".
	 */
	public static void main(String[] args) {
		String query = "delete from USERCIRCLESHAREDFILES  where circleid=? and ( (LOWER(circlename) <> LOWER('LAN') and LOWER(circlename)  <> LOWER('HOTSPOT') and LOWER(circlename) NOT LIKE LOWER('_LAN')) or circlename is null )";
		System.out.println(query);
	}

}
