package com.norvatec.fileshare.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.sb.platform.core.ShareCircle;
import com.sb.platform.core.ShareSnapshot;
import com.sb.platform.core.util.Console;
import com.norvatec.fileshare.utils.CircleUtils;

import java.util.ArrayList;
import java.util.List;

/*
 * maintains database of MyShareCircleInfo current version id and previous version id.
 */
public class MyShareCircleData {
	
	private Context context;
	
	public MyShareCircleData(Context context){
		this.context = context;
	}
	
	/**
	 * Left empty because every method below fetches its database from DatabaseHandler.getInstance
	 * on each call, so there is nothing to open or close here.
	 */
	public void open() throws SQLException {
    }
	
	public void close() {
    }
	
	/* returns the maximum version Id of the Circle*/
	public int getMaxVersionIdOfCircle(int circleid){
		int versionid =0;
	
		DatabaseHandler dbHelper = DatabaseHandler.getInstance(context);
		SQLiteDatabase db =dbHelper.getReadableDatabase();
		Cursor cursor = null;
		try{
			cursor = db.query("MyShareCircleInfo", new String[]{"MAX(versionid)"},
					"circleid=?", new String[]{String.valueOf(circleid)}, null, null, null, null);
			
			if (cursor.moveToFirst()) {
				versionid = cursor.getInt(0);
			}  
		} catch(Exception e){
			// On a failed query, versionid stays at its initial 0.
			e.printStackTrace();
		} finally {
			cursor.close(); 
		} 
		return versionid;
	}
	
	/* returns the version of the given rowid(acts like primary key, returns at index 0 is prevversionid
	 * returns at index 1 is current versionid)*/
	public Integer[] getVersionsOfRow(int rowid){
		// Both entries stay null when no row has this rowid.
		Integer prevAndCurrentVersion[] = new Integer[2];
		
		DatabaseHandler dbHelper = DatabaseHandler.getInstance(context);
		SQLiteDatabase db =dbHelper.getReadableDatabase();
		Cursor cursor = null;
		try{
			cursor = db.query("MyShareCircleInfo", new String[]{"prevversionid","versionid"},
					"rowid=?", new String[]{String.valueOf(rowid)}, null, null, null, null);
			
			if (cursor.moveToFirst()) {
				prevAndCurrentVersion[0] = cursor.getInt(0);
				prevAndCurrentVersion[1] = cursor.getInt(1);
				
			}  
		} catch(Exception e){
			e.printStackTrace();
		} finally {
			cursor.close(); 
		} 
		return prevAndCurrentVersion;
	}

	
	/* adds a new row for the circle with versionid increased from the
	 * maximum versionid known for that circle*/
	public long insertVersionDetails(int circleid, String usertag){
		DatabaseHandler dbHelper = DatabaseHandler.getInstance(context);
		SQLiteDatabase db =dbHelper.getWritableDatabase();

		int versionid = getMaxVersionIdOfCircle(circleid);
		
		//Version saved on server may be higher than the local one
		ShareCircle c = CircleUtils.getCircleWithClientId(circleid);
		if(c!=null && (c.getVersionIdSavedOnServer()>versionid))
			versionid = c.getVersionIdSavedOnServer();
		
		
		ContentValues values = new ContentValues();
		values.put("circleid", circleid);
		// Next version is one past the larger of the local maximum and the server's saved version.
		// For example, local max 4 and server 7 give 8.
		values.put("versionid", versionid+1);
		values.put("usertag", usertag);
		// The new row id, or -1 if SQLiteDatabase.insert fails.
		long  primarykey = db.insert("MyShareCircleInfo", null, values);
		return primarykey;
		
	}

	/* when a file is deleted and its row is already saved on server with prevversionid -1,
	 * the current versionid becomes prevversionid and a new versionid is given to that row
	 * */
	public void updateVersionIdOnDelete(int rowid, int circleid){
		DatabaseHandler dbHelper = DatabaseHandler.getInstance(context);
		SQLiteDatabase db =dbHelper.getWritableDatabase();
		
		ShareCircle sc = CircleUtils.getCircleWithClientId(circleid);
		
		ContentValues values = new ContentValues();
		Integer prevAndCurrentVersion[] = getVersionsOfRow(rowid);	
		// Only a row with no earlier version pending, and whose current version the server already
		// holds, is moved. Any other row is still unsaved and keeps its versions for the next
		// sync. For example, prev -1, version 5, server at 6 and circle max 9 make the row prev 5,
		// version 10.
		if(prevAndCurrentVersion[0]==-1 && prevAndCurrentVersion[1]<=sc.getVersionIdSavedOnServer()){
			values.put("prevversionid", prevAndCurrentVersion[1]);
			values.put("versionid", getMaxVersionIdOfCircle(circleid)+1);
			String whereClause="rowid=?";
			db.update("MyShareCircleInfo", values, whereClause, 
					new String[]{String.valueOf(rowid)});
		}
	}
	
	/* Returns all the rows of a circle with a versionid above the last saved one;
	 * rows with prevversionid -1 are marked as added, the others as updated
	 * */
	
	public ArrayList<ShareSnapshot> getUnsavedSnapshotsWithoutShare(int circleId, int lastSavedVersionId){
		ArrayList<ShareSnapshot> snapshots = new ArrayList<ShareSnapshot>();
		
		DatabaseHandler dbHelper = DatabaseHandler.getInstance(context);
		SQLiteDatabase db =dbHelper.getWritableDatabase();
		
		// Strictly greater, so a row at exactly lastSavedVersionId counts as already on the
		// server.
		Cursor cursor = db.query("MyShareCircleInfo", new String[]{"rowid","versionid","prevversionid","usertag"},
				"circleid= ? and versionid> ?", new String[]{String.valueOf(circleId),
				String.valueOf(lastSavedVersionId)}, null, null, null, null);
		if (cursor.moveToFirst()) {
			do {
				
				ShareSnapshot sc=new ShareSnapshot();
				sc.setRowid(cursor.getInt(cursor.getColumnIndex("rowid")));
				sc.setVersionId(cursor.getInt(cursor.getColumnIndex("versionid")));
				sc.setPreviousVersionId(cursor.getInt(cursor.getColumnIndex("prevversionid")));
				sc.setUserTag(cursor.getString(cursor.getColumnIndex("usertag")));
				Console.log(new String[] {"snapshot","previousversion id",sc.getPreviousVersionId()+""});
				// prevversionid -1 marks a row with no earlier version, so it is reported as new
				// rather than changed.
				if(sc.getPreviousVersionId()!=-1)
					sc.setState(ShareSnapshot.State.UPDATED);
				else 
					sc.setState(ShareSnapshot.State.ADDED);
				snapshots.add(sc);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return snapshots;
		}
	
	/* returns all the rowids of files of a circle*/
	public List<Integer> getAllRowIdOfCircle(int circleId){
		List<Integer> rowids=new ArrayList<Integer>();
		
		DatabaseHandler dbHelper = DatabaseHandler.getInstance(context);
		SQLiteDatabase db =dbHelper.getWritableDatabase();
		
		Cursor cursor = db.query("MyShareCircleInfo", new String[]{"rowid"},
		"circleid=?", new String[]{String.valueOf(circleId)}, null, null, null, null);
		if (cursor.moveToFirst()) {
			do {
				int rowid=cursor.getInt(cursor.getColumnIndex("rowid"));
				rowids.add(rowid);
			}while(cursor.moveToNext());
		}
			cursor.close();
		return rowids;
	}
	

	/*set all the prev version ids to -1*/
	public void updatePreviousVersionIdToNull(){
		DatabaseHandler dbHelper = DatabaseHandler.getInstance(context);
		SQLiteDatabase db =dbHelper.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put("prevversionid", -1);
		
		db.update("MyShareCircleInfo", values,null, null);
	}
}
