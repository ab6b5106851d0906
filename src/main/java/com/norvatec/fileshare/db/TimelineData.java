/*
 * Stores timeline notifications in the SQLite table "timeline" and reads them back as TimelineItem
 * objects. The recipient list and the share-info map are kept as Gson JSON text: addTimelineData
 * serializes them, and getTimelineData parses them again. The public updateTimelineData finds a
 * row through getTimelineData, then rewrites only that row's share info through the private
 * overload, keyed by notification id. Each method gets its database from the shared
 * DatabaseHandler instance. The read path hides rows whose sender is on the preference block list.
 */
package com.norvatec.fileshare.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sb.platform.core.TimelineItem;
import com.sb.platform.core.TimelineShareCircle;
import com.sb.platform.core.util.Console;
import com.norvatec.fileshare.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class TimelineData {

	private Context context;

	public TimelineData(Context context) {
		this.context = context;
	}

	public void open() throws SQLException {

	}

	public void close() {

	}

	/**
	 * add timeline data
	 */
	public void addTimelineData(TimelineItem timeline) {
		// A null circle name is stored as an empty string, so this method never writes null to the
		// circlename column.
		if (timeline.getCircleName() == null) {
			timeline.setCircleName("");
		}
		DatabaseHandler dbHelper = DatabaseHandler.getInstance(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String notificationTo = null;
		String shareinfo = null;
		Gson g = new Gson();
		// If Gson throws, the matching column is written as null and the row is still inserted;
		// getTimelineData then leaves that field null too.
		try {
			notificationTo = g.toJson(timeline.getNotificationTo());
			shareinfo = g.toJson(timeline.getShareinfo());
		} catch (Exception e) {
			e.printStackTrace();
		}
		ContentValues values = new ContentValues();
		values.put("notiftime", timeline.getNotificationTime());
		values.put("notiffrom", timeline.getNotificationFromPeerId());
		values.put("notifto", notificationTo);
		values.put("type", timeline.type());
		// getTimelineData reads this back as an integer, where any value above zero means read.
		values.put("notifstatus", timeline.isNotificationRead());
		values.put("devicename", timeline.getDeviceName());

		values.put("shareinfo", shareinfo);
		values.put("mimetype", timeline.getMimeType());
		values.put("status", timeline.status());
		values.put("circlename", timeline.getCircleName());
		db.insert("timeline", null, values);

	}

	/**
	 * update timeline info
	 */
	public void updateTimelineData(String uid, long deviceid, long circleid, long previousVersionId, long versionId) {
		// Rows from blocked senders are filtered out of this list, so this method can never update
		// them.
		ArrayList<TimelineItem> allData = getTimelineData();

		for (TimelineItem it : allData) {
			HashMap<String, Long> data = it.getShareinfo();
			// The Long map values are unboxed for these comparisons, so a null map, or one lacking
			// any of the three keys, throws NullPointerException. Example: a row from "a" with
			// circleid 3, deviceid 12 and versionid 7 gets versionid 8 when called with ("a", 12,
			// 3, 7, 8).
			if (it.getNotificationFromPeerId().equals(uid)
					&& data.get("circleid") == circleid
					&& data.get("versionid") == previousVersionId
					&& data.get("deviceid") == deviceid) {
				data.put("versionid", versionId);
				updateTimelineData(it.getNotificationId(), data);
				// The list is newest first, so only the most recent matching row is changed.
				break;
			}
		}
	}

	/**
	 * update notif version id
	 */
	private void updateTimelineData(int notificationid,
			HashMap<String, Long> shareinfo) {

		DatabaseHandler dbHelper = DatabaseHandler.getInstance(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		ContentValues values = new ContentValues();
		String shareinfostring = null;
		Gson g = new Gson();
		try {
			shareinfostring = g.toJson(shareinfo);

		} catch (Exception e) {
			e.printStackTrace();
		}
		// The whole share-info column is replaced by the JSON of the given map; a serialization
		// failure writes null.
		values.put("shareinfo", shareinfostring);
		String whereClause = "notifid=?";
		db.update("timeline", values, whereClause, new String[] { String.valueOf(notificationid) });

	}

	/**
	 * get timeline data timeline.
	 * 
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<TimelineItem> getTimelineData() {
		DatabaseHandler dbHelper = DatabaseHandler.getInstance(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Gson gson = new Gson();
		// Newest notifications come first, and updateTimelineData relies on this order to pick the
		// most recent match.
		String selectQuery = "SELECT * FROM timeline ORDER BY notiftime DESC";

		Cursor cursor = db.rawQuery(selectQuery, null);
		// A missing block list is treated as empty, so every row is kept.
		HashSet<String> set = PreferenceUtil.getInstance().getBlockListClient();
		if(set==null)
			set = new HashSet<String>();
		ArrayList<TimelineItem> timelineAllItems = new ArrayList<TimelineItem>();
		if (cursor.moveToFirst()) {
			do {
				TimelineItem timelineItem = new TimelineItem();

				int notifid = cursor
						.getInt(cursor.getColumnIndex("notifid"));

				Long notiftime = cursor.getLong(cursor
						.getColumnIndex("notiftime"));

				String notiffrom = cursor.getString(cursor
						.getColumnIndex("notiffrom"));
				String notifto = cursor.getString(cursor
						.getColumnIndex("notifto"));
				// In a do-while, continue jumps to the moveToNext condition, so a blocked row is
				// skipped without ending the loop.
				if(set.contains(notiffrom))
					continue;
				String shareinfo = cursor.getString(cursor
						.getColumnIndex("shareinfo"));
				String type = cursor.getString(cursor
						.getColumnIndex("type"));
				String mimetype = cursor.getString(cursor
						.getColumnIndex("mimetype"));
				Boolean notifstatus = (cursor.getInt(cursor
						.getColumnIndex("notifstatus")) > 0);
				String receivedstatus = cursor.getString(cursor
						.getColumnIndex("status"));
				String circleName = cursor.getString(cursor
						.getColumnIndex("circlename"));
				ArrayList<TimelineShareCircle> tc = null;
				HashMap<String, Long> si = null;
				// On malformed JSON the exception is printed, and whichever of the two values had
				// not been parsed yet stays null on the item.
				try {
					tc = gson.fromJson(notifto,
							new TypeToken<ArrayList<TimelineShareCircle>>() {
									}.getType());
					si = gson.fromJson(shareinfo,
							new TypeToken<HashMap<String, Long>>() {
									}.getType());
				} catch (Exception e) {
					e.printStackTrace();
				}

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
				timelineAllItems.add(timelineItem);

			} while (cursor.moveToNext());
		}
		cursor.close();
		return timelineAllItems;
	}
	
	public void changeAllStatusToSingleTick(){
		Console.log("PlatformUtil changing tick to singletick");
		DatabaseHandler dbHelper = DatabaseHandler.getInstance(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		
		values.put("status","S");
		
		// A null where clause makes this update touch every row, so all timeline entries get
		// status "S".
		db.update("timeline", values, null, null);
	}

}
