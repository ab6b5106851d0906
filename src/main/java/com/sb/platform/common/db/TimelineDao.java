/*
 * Stores timeline items in the timeline table and writes the recipient circles and share info as
 * JSON text through Gson. addOrUpdate first runs an UPDATE keyed by the item's notification id.
 * When no row matches, it falls back to an INSERT that returns the id the database generates.
 * Reads rebuild items through getTimeline, which parses the JSON columns back into a list of
 * TimelineShareCircle and a map of string to long. Each method takes its own connection from the
 * database object and returns it through database.close in a finally block.
 */
package com.sb.platform.common.db;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sb.platform.core.TimelineItem;
import com.sb.platform.core.TimelineShareCircle;
import com.sb.platform.core.util.Console;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

public class TimelineDao extends SBTable {

	public TimelineDao(SBClientDB database) {
		super(database, "timeline");
	}

	/**
	 * Returns the item's own notification id when the update changed a row. Otherwise it returns
	 * the generated id of the newly inserted row, or -1 if the insert also failed.
	 */
	public int addOrUpdate(TimelineItem timeline) {
		int notificationId = -1;
		String notificationTo = null;
		String shareinfo = null;
		Gson g = new Gson();
		// If serialization throws, the JSON strings stay null and both columns are written as
		// null.
		try{
			notificationTo = g.toJson(timeline.getNotificationTo());		
			shareinfo = g.toJson(timeline.getShareinfo());
		}catch(Exception e){e.printStackTrace();	}
		int effectedRows = update(timeline, notificationTo, shareinfo);
		// An update that returns 0 because there was no connection or the statement failed also
		// leads to an insert, not just a missing row.
		notificationId = effectedRows == 0 ? insert(timeline, notificationTo, shareinfo) : timeline.getNotificationId();
		return notificationId;
	}
	
	/**
	 * Rewrites only notifto, shareinfo and status; time, sender, type, circle name and the other
	 * columns keep their stored values. Returns the affected row count, or 0 when there is no
	 * connection or the statement throws.
	 */
	private int update(TimelineItem timeline, String notificationTo, String shareinfo){
			String query = "UPDATE "+TABLE+" SET notifto=?, shareinfo=?, status=? WHERE notifid=?";
			Connection conn = database.getConnection();
			PreparedStatement pstmt=null;
			int effectedRows = 0;	
			if(conn != null){
				try{
					pstmt = conn.prepareStatement(query);
					pstmt.setString(1, notificationTo);
					pstmt.setString(2, shareinfo);
					// A null status makes this line throw; the exception is caught and the method
					// returns 0.
					pstmt.setString(3, timeline.getStatus().toString());
					pstmt.setInt(4, timeline.getNotificationId());	
					effectedRows = pstmt.executeUpdate();
					return effectedRows;
				}catch(Exception e){
					e.printStackTrace();
				}finally{
					database.close(conn, pstmt);
				}
			}
		return 0;
	}
	
	private int insert(TimelineItem timeline, String notificationTo, String shareinfo) {
		// The empty-string default is set on the caller's item itself, so the passed object
		// changes as well as the row.
		if(timeline.getCircleName() == null)
			timeline.setCircleName("");
		String insertQuery = "insert into "+TABLE+"(notiftime, notiffrom, notifto, type, notifstatus, devicename, shareinfo, mimetype, status, circlename) values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		Connection conn = database.getConnection();		
		PreparedStatement pstmt=null;
		if(conn != null){
			try{
				// RETURN_GENERATED_KEYS lets getGeneratedKeys below read the AUTO_INCREMENT
				// notifid, since the insert omits that column.
				pstmt = conn.prepareStatement(insertQuery, Statement.RETURN_GENERATED_KEYS);
	            pstmt.setLong(1, timeline.getNotificationTime());
	            pstmt.setString(2, timeline.getNotificationFromPeerId());
	            pstmt.setString(3, notificationTo);
	            pstmt.setString(4, timeline.type());
	            pstmt.setBoolean(5, timeline.isNotificationRead());
	            pstmt.setString(6, timeline.getDeviceName());
	            pstmt.setString(7, shareinfo);
	            pstmt.setString(8, timeline.getMimeType());
	            pstmt.setString(9, timeline.status());
	            pstmt.setString(10, timeline.getCircleName());
	            pstmt.executeUpdate();
				ResultSet rs = pstmt.getGeneratedKeys();
				if(rs != null && rs.next())
					return rs.getInt(1);
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				database.close(conn, pstmt);
			}
		}
		return -1;
    }

   /**
    * Returns null when no row has this id, when there is no connection or when the query throws.
    */
   public TimelineItem getTimelineByNotificationId(int nid){
	  TimelineItem timeline = null;
	   String selectQuery = "SELECT  * FROM " +
		       TABLE + " WHERE notifid=" + nid;
	   Connection conn = database.getConnection();
	   Statement stmt=null;
	   if(conn != null){
		   try{
			   stmt = conn.createStatement();
			   ResultSet rs = stmt.executeQuery(selectQuery);
			   if(rs.next()){
					Gson gson = new Gson();
					timeline = getTimeline(rs, gson);
				}
			   rs.close(); stmt.close(); conn.close();
		   }catch(Exception e){e.printStackTrace();}
		  finally{
			  database.close(conn, stmt);
		  }
	   }
	   return timeline;
   }
    
   
    /**
     * Maps the row under the cursor to a new item without moving the cursor. If the JSON fails to
     * parse, the circle list or share map stays null while the other fields are still filled.
     * notifstatus is read as an int, so any positive value counts as read.
     */
    private TimelineItem getTimeline(ResultSet rs, Gson gson) throws SQLException {
    	TimelineItem timelineItem = new TimelineItem();
    	int notifid =rs .getInt("notifid");
		Long notiftime =rs.getLong("notiftime");
		String notiffrom =rs.getString("notiffrom");
		String notifto =rs.getString("notifto");
		String shareinfo =rs.getString("shareinfo");
		String type = rs.getString("type");
		String mimetype =rs. getString("mimetype");
		Boolean notifstatus =rs. getInt("notifstatus") > 0;
		String receivedstatus = rs.getString("status");
		String circleName = rs.getString("circlename");
		ArrayList<com.sb.platform.core.TimelineShareCircle> tc = null;
		HashMap<String,Long> si = null;
		try{
			tc = gson.fromJson(notifto, new TypeToken<ArrayList<TimelineShareCircle>>() {}.getType());  
			si = gson.fromJson(shareinfo, new TypeToken<HashMap<String,Long>>() {}.getType());  
		}catch(Exception e){e.printStackTrace();	}
		timelineItem.setNotificationId(notifid);
		timelineItem.setNotificationFrom(notiffrom);
		timelineItem.setNotificationTo(tc);
		timelineItem.setNotificationRead(notifstatus);
		timelineItem.setNotificationTime(notiftime);
		timelineItem.setNotificationRead(notifstatus);
		timelineItem.setDeviceName("test device name");
		timelineItem.setType(type);
		timelineItem.setShareinfo(si);
		timelineItem.setMimeType(mimetype);
		timelineItem.setStatus(receivedstatus);
		timelineItem.setCircleName(circleName);
		return timelineItem;
	}
	
	/**
	 * Ids come highest first because of the descending sort on the AUTO_INCREMENT key. The list is
	 * empty when there is no connection or the query throws.
	 */
	public ArrayList<Integer> getTimelineIds() {
        ArrayList<Integer> timelineIds = new ArrayList<Integer>();
        String selectQuery = "SELECT notifid FROM " + TABLE + " ORDER BY notifid DESC";
        Connection conn = database.getConnection();
        Statement stmt=null;
        if(conn != null){
        	try{
	            stmt = conn.createStatement();
	            ResultSet rs = stmt.executeQuery(selectQuery);
		        while (rs.next()) {
		        	timelineIds.add(rs.getInt(1));
		        }
	            rs.close(); stmt.close(); conn.close();
           	}catch(Exception e){e.printStackTrace();}
	        finally{
				database.close(conn, stmt);
			}
        }
        return timelineIds;
    }
    
    public void removeNotification(int notificationId) {
    	String query = "DELETE FROM " + TABLE + " WHERE notifid=" + notificationId;
    	 // The delete runs through database.execute, which takes care of the connection itself.
    	 database.execute(query);
    }
    
    public void changeAllStatusToSingleTick(){
    	Console.log("Timeline Dao changing tick to singletick");
    	String status = "S";
    	// The UPDATE has no WHERE clause, so every row in the table gets status S.
    	String query = "UPDATE " + TABLE + " SET status='" + status + "'" ;
    	database.execute(query);
    }

	@Override
	protected String getCreateTableQuery() {
		// notifid is AUTO_INCREMENT, and insert depends on that for the key it returns. Column
		// names here must match those used by the update, insert and getTimeline.
		String createTimelineTableQuery = "CREATE TABLE " + TABLE
				+ " (notifid INTEGER AUTO_INCREMENT PRIMARY KEY, notiftime BIGINT, notiffrom TEXT,notifto TEXT, "
				+"circlename VARCHAR(255), "
				+ "type VARCHAR(24), "
				+ "notifstatus TINYINT(1),shareinfo TEXT, devicename TEXT,"
				+ "status VARCHAR(30),mimetype VARCHAR(50))";
		return createTimelineTableQuery;
	}
}
