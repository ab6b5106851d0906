/*
 * Caches contacts found through the server or nearby peers in the OnlineUsers table, with one row
 * per peer id (uid), and reads them back in several shapes. addOrUpdate is the write path: inside
 * one transaction it removes stale peer ids for a phone number, tries an update by uid, and
 * inserts only when no row matched, passing each contact's devices to DevicesData. The read
 * methods turn rows into SBContactInfo objects, and most of them drop peer ids on the preference
 * block list. The two size lookups read the devices table instead.
 */
package com.norvatec.fileshare.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.LocalBroadcastManager;

import com.sb.platform.common.db.TableSchema;
import com.sb.platform.core.SBContactInfo;
import com.sb.platform.core.vicinage.LocalPeerManager;
import com.norvatec.fileshare.fragments.HomeScreenFragment;
import com.norvatec.fileshare.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class OnlineUsersData {

	/**
	 * Used to reach the shared DatabaseHandler singleton on every call; no database handle is kept
	 * between calls.
	 */
	private Context context;
	/**
	 * Receives each contact's device map during addOrUpdate, so device rows are written together
	 * with the contact row.
	 */
	DevicesData deviceDao;
	
	public OnlineUsersData(Context context){
		this.context=context;
		deviceDao=new DevicesData(context);
	}
	
	public void open() throws SQLException {
	}
	
	
	
	/**
	 * A contact with a null phone number or peer id skips the pruning step but still goes through
	 * update-or-insert. The circle check runs once per contact, and its result is passed down to
	 * the device merge.
	 */
	public void addOrUpdate(List<SBContactInfo> contacts,ContactsCircleShareData dbHelperContactShare, TableSchema.ServerContact type){
		

		
		DatabaseHandler dbHelper = DatabaseHandler.getInstance(context);
		SQLiteDatabase db =dbHelper.getWritableDatabase();
		
		try{
			// Every delete, update and insert below shares this transaction, so a throw partway
			// through rolls back the whole batch instead of leaving only some contacts written.
			db.beginTransaction();
		for (final SBContactInfo contact : contacts){
			if(contact.getPhoneNumber()!=null && contact.getPeerId()!=null){
				
				// drop entries of the same number whose peer id has a different length
				HashSet<String> peerids=getPeerIdOfNumber(contact.getPhoneNumber());
				
				// For example, a stored 40-character uid for this number is deleted when the
				// contact arrives with a 64-character one. Uids of equal length are kept, so two
				// same-length ids for one number can remain side by side.
				for (String peerid : peerids){
					if(peerid.length() != contact.getPeerId().length())
						deleteContact(peerid,db);
				}
			}
			

			
			final boolean isCircleDeleted=dbHelperContactShare.verifyCircleInSyncWithServer(contact.getPeerId(), contact.getCircleids());
			
			// Update comes first, so a row is inserted only when no existing row already has this
			// uid.
			int effectedRows=updateContact(contact, dbHelper, db, dbHelperContactShare,isCircleDeleted,type);
			if(effectedRows==0){
				
				addContact(contact, dbHelper, db, dbHelperContactShare,isCircleDeleted,type);
			}
		}
		
			db.setTransactionSuccessful();
		}
		finally {
			// Sent from finally, so the home screen is told to refresh even when the loop throws
			// and the batch is rolled back.
			Intent intent = new Intent(HomeScreenFragment.HOME_SCREEN_REFRESH);
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
			// Commits only if setTransactionSuccessful was reached; otherwise every change since
			// beginTransaction is discarded.
			db.endTransaction();

		}
		
		
		
		
	}
	
	private void addContact(SBContactInfo contact,DatabaseHandler dbHelper, SQLiteDatabase db,ContactsCircleShareData dbHelperContactShare,boolean isCircleDeleted, TableSchema.ServerContact type) {
		// A missing name is built from the number in the form "+<country code> <phone number>", so
		// code 91 and number 5550100 give "+91 5550100". The name is also set on the contact
		// object, so the device merge receives it too.
		if(contact.getName()==null)
			contact.setName("+"+contact.getCountryCode()+" "+contact.getPhoneNumber());
		ContentValues values = new ContentValues();
		values.put("name", contact.getName()); 
		values.put("uid", contact.getPeerId());
		values.put("phonenumber", contact.getPhoneNumber());
		values.put("fullNumber", contact.getFullNumber());
		values.put("photoid", contact.getPhotoId());
		values.put("servercontact", type.toString());

		db.insert("OnlineUsers", null, values);
		
		if(contact.getSbdevices()!=null)
			deviceDao.addOrUpdate(contact.getSbdevices().values(), dbHelperContactShare,isCircleDeleted, contact.getName());
		
	}
	
	/**
	 * Returns the count of rows whose uid matched. addOrUpdate uses this count to choose
	 * insertion, and zero means the peer has no row yet.
	 */
	private int updateContact(SBContactInfo contact,DatabaseHandler dbHelper, SQLiteDatabase db,ContactsCircleShareData dbHelperContactShare,boolean isCircleDeleted, TableSchema.ServerContact type) {
		ContentValues values = new ContentValues();
		values.put("phonenumber", contact.getPhoneNumber());
		
		// The local user's own peer id is always stored under the name MyDevices, replacing
		// whatever name the contact carried.
		if(PreferenceUtil.getInstance().getUidNumber160().toString().equals(contact.getPeerId()))
			contact.setName("MyDevices");	
		
		// Only server-sourced contacts write servercontact. For any other type this column is left
		// alone, so a row once marked server keeps that mark.
		if(type.equals(TableSchema.ServerContact.server))
			values.put("servercontact", type.toString());
		
		// The name is also written only for server contacts, and a null or empty server name
		// leaves the stored name in place.
		if (contact.getName() != null && !contact.getName().equals("") && type.equals(TableSchema.ServerContact.server)) 
			values.put("name", contact.getName());			
		
		String whereClause="uid=?";
		int effectedRows = db.update("OnlineUsers", values, whereClause, new String[]{contact.getPeerId()});
		
		// The devices are merged whenever the contact carries any, whether or not a row matched.
		if(effectedRows>=0 && contact.getSbdevices()!=null)
			deviceDao.addOrUpdate(contact.getSbdevices().values(), dbHelperContactShare, isCircleDeleted, contact.getName());

		return effectedRows;
	}

	/**
	 * Returns the distinct fullNumber values of all rows; the block list is not applied.
	 */
	public Set<String> getDiscoveredContactNumbers(){
		Set<String> numbers = new HashSet<String>();
		DatabaseHandler dbHelper = DatabaseHandler.getInstance(context);
		SQLiteDatabase db =dbHelper.getReadableDatabase();
		String query = "SELECT fullNumber FROM OnlineUsers";
		Cursor cursor = db.rawQuery(query, null);
		if(cursor != null){
			if (cursor.moveToFirst()) {
				do {
					String fullNumber=cursor.getString(cursor.getColumnIndex("fullNumber"));
					numbers.add(fullNumber);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return numbers;
	}
	
	/**
	 * Collects every uid stored against this exact phonenumber value, or an empty set when none
	 * match.
	 */
	public HashSet<String> getPeerIdOfNumber(String phone){
		HashSet<String> peerids = new HashSet<String>();
		DatabaseHandler dbHelper = DatabaseHandler.getInstance(context);
		SQLiteDatabase db =dbHelper.getReadableDatabase();
		
		String[] settingsProjection = { "uid"};		
		String whereClause= "phonenumber=?";
		String[] whereArgs={phone};
		
		Cursor cursor = db.query("OnlineUsers", settingsProjection, whereClause, whereArgs, null, null, null);
		if(cursor != null){
			if (cursor.moveToFirst()) {
				do {
					String peerid=cursor.getString(cursor.getColumnIndex("uid"));
					peerids.add(peerid);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return peerids;
	}

	/**
	 * Keyed by fullNumber, so when two rows share a full number the later row read replaces the
	 * earlier one. Blocked peers are included.
	 */
	public HashMap<String, SBContactInfo> getDiscoveredContactsByFullNumber(){
		HashMap<String, SBContactInfo> lookupMap = new HashMap<String, SBContactInfo>();
		DatabaseHandler dbHelper = DatabaseHandler.getInstance(context);
		SQLiteDatabase db =dbHelper.getReadableDatabase();

		String selectQuery = "SELECT  phonenumber, fullNumber, name, uid, photoid FROM OnlineUsers";

		Cursor cursor = db.rawQuery(selectQuery, null);
		if(cursor != null){
			if (cursor.moveToFirst()) {
				do {
					SBContactInfo contact=new SBContactInfo();
					String number=cursor.getString(cursor.getColumnIndex("phonenumber"));
					String fullNumber=cursor.getString(cursor.getColumnIndex("fullNumber"));
					String name=cursor.getString(cursor.getColumnIndex("name"));
					int photoId=cursor.getInt(cursor.getColumnIndex("photoid"));
					String uidNumber = cursor.getString(cursor.getColumnIndex("uid"));
					contact.setPeerId(uidNumber);
					contact.setName(name);
					contact.setPhotoId(photoId);
					contact.setPhoneNumber(number);
					contact.setFullNumber(fullNumber);
					lookupMap.put(fullNumber, contact);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return lookupMap;
	}
	
	
	/**
	 * Returns one contact per row in cursor order and leaves out peer ids on the block list; a
	 * null block list counts as empty.
	 */
	public ArrayList<SBContactInfo> getContacts() {
		ArrayList<SBContactInfo> contacts = new ArrayList<SBContactInfo>();
		DatabaseHandler dbHelper = DatabaseHandler.getInstance(context);
		SQLiteDatabase db =dbHelper.getReadableDatabase();
		
		HashSet<String> set=PreferenceUtil.getInstance().getBlockListClient();
		if(set==null)
			set=new HashSet<String>();

		// Select All Query
		final String selectQuery = "SELECT  * FROM OnlineUsers";

		final Cursor cursor = db.rawQuery(selectQuery, null);
		if(cursor != null){
			if (cursor.moveToFirst()) {
				do {
					final SBContactInfo contact=new SBContactInfo();
					final String number=cursor.getString(cursor.getColumnIndex("phonenumber"));
					final String fullNumber=cursor.getString(cursor.getColumnIndex("fullNumber"));
					final String name=cursor.getString(cursor.getColumnIndex("name"));
					String uuidPeerId=cursor.getString(cursor.getColumnIndex("uid"));
					
					// continue inside a do-while jumps to the moveToNext condition, so a blocked
					// row is skipped and the loop keeps advancing.
					if(set.contains(uuidPeerId))
						continue;
					
					final int photoId=cursor.getInt(cursor.getColumnIndex("photoid"));
					contact.setPhoneNumber(number);
					contact.setFullNumber(fullNumber);
					contact.setName(name);
					contact.setPeerId(uuidPeerId);
					contact.setPhotoId(photoId);
					contacts.add(contact);


				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return contacts;

	}

	
	/**
	 * Keyed by phonenumber rather than fullNumber, so rows that share a local number collapse to
	 * the last one read. A null peerIdToSkip returns every row that is not blocked; otherwise the
	 * query leaves out that uid.
	 */
	public HashMap<String, SBContactInfo> getAllStatusDetail(String peerIdToSkip) {

		HashMap<String, SBContactInfo> lookupMap = new HashMap<String, SBContactInfo>();
		DatabaseHandler dbHelper = DatabaseHandler.getInstance(context);
		SQLiteDatabase db =dbHelper.getReadableDatabase();
		
		HashSet<String> set=PreferenceUtil.getInstance().getBlockListClient();
		if(set==null)
			set=new HashSet<String>();


		// Select All Query
		String selectQuery="";
		Cursor cursor = null;
		if(peerIdToSkip==null){
			selectQuery = "SELECT  * FROM OnlineUsers";
			cursor = db.rawQuery(selectQuery, null);
		} else {
			selectQuery = "SELECT  * FROM OnlineUsers WHERE uid <> ?";
			cursor = db.rawQuery(selectQuery, new String[]{peerIdToSkip});
		}
		
		
		
		if(cursor != null){
			if (cursor.moveToFirst()) {
				do {
					SBContactInfo contact=new SBContactInfo();
					String number=cursor.getString(cursor.getColumnIndex("phonenumber"));
					String fullNumber=cursor.getString(cursor.getColumnIndex("fullNumber"));
					String name=cursor.getString(cursor.getColumnIndex("name"));
					String uuidPeerId=cursor.getString(cursor.getColumnIndex("uid"));
					
					if(set.contains(uuidPeerId))
						continue;
					
					int photoId=cursor.getInt(cursor.getColumnIndex("photoid"));
					contact.setPhoneNumber(number);
					contact.setFullNumber(fullNumber);
					contact.setName(name);
					contact.setPeerId(uuidPeerId);
					contact.setPhotoId(photoId);
					lookupMap.put(number, contact);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return lookupMap;
	}
	
	/**
	 * Differs from getAllStatusDetail only in its query. With a null peerIdToSkip it keeps rows
	 * whose servercontact is server or unset; with a peer id it drops only that uid and applies no
	 * servercontact filter.
	 */
	public HashMap<String, SBContactInfo> getAllStatusDetailContact(String peerIdToSkip) {

		HashMap<String, SBContactInfo> lookupMap = new HashMap<String, SBContactInfo>();
		DatabaseHandler dbHelper = DatabaseHandler.getInstance(context);
		SQLiteDatabase db =dbHelper.getReadableDatabase();
		
		HashSet<String> set=PreferenceUtil.getInstance().getBlockListClient();
		if(set==null)
			set=new HashSet<String>();


		// Select All Query
		String selectQuery="";
		Cursor cursor = null;
		if(peerIdToSkip==null){
			selectQuery = "SELECT  * FROM OnlineUsers where servercontact = ? or servercontact is null";
			cursor = db.rawQuery(selectQuery, new String[]{TableSchema.ServerContact.server.toString()});
		} else {
			selectQuery = "SELECT  * FROM OnlineUsers WHERE uid <> ?";
			cursor = db.rawQuery(selectQuery, new String[]{peerIdToSkip});
		}
		
		
		
		if(cursor != null){
			if (cursor.moveToFirst()) {
				do {
					SBContactInfo contact=new SBContactInfo();
					String number=cursor.getString(cursor.getColumnIndex("phonenumber"));
					String fullNumber=cursor.getString(cursor.getColumnIndex("fullNumber"));
					String name=cursor.getString(cursor.getColumnIndex("name"));
					String uuidPeerId=cursor.getString(cursor.getColumnIndex("uid"));
					
					if(set.contains(uuidPeerId))
						continue;
					
					int photoId=cursor.getInt(cursor.getColumnIndex("photoid"));
					contact.setPhoneNumber(number);
					contact.setFullNumber(fullNumber);
					contact.setName(name);
					contact.setPeerId(uuidPeerId);
					contact.setPhotoId(photoId);
					lookupMap.put(number, contact);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return lookupMap;
	}
	
	
	/**
	 * Runs on the caller's database handle, so when called from addOrUpdate the delete joins that
	 * transaction.
	 */
	public void deleteContact(String peerId,SQLiteDatabase db) {
		
		db.delete("OnlineUsers", "uid=?", new String[] { peerId });
	}
	
	/**
	 * Empties OnlineUsers without touching the devices table.
	 */
	public void deleteAllStatusDetail(){
		
		
		DatabaseHandler dbHelper = DatabaseHandler.getInstance(context);
		SQLiteDatabase db =dbHelper.getReadableDatabase();
		
		String deleteQuery = "DELETE FROM OnlineUsers";
		db.execSQL(deleteQuery);
	}
	
	
	/**
	 * Returns null when no row has this uid; if several rows match, only the first is read.
	 */
	public SBContactInfo getContact(String peerId) {

		DatabaseHandler dbHelper = DatabaseHandler.getInstance(context);
		SQLiteDatabase db =dbHelper.getReadableDatabase();

		final Cursor cursor = db.query("OnlineUsers", null, "uid=?", new String[]{peerId},null, null, null,null);
		SBContactInfo contact = null;
		if (cursor != null && cursor.getCount()!=0) {
			cursor.moveToFirst();
			contact=new SBContactInfo();
			String number=cursor.getString(cursor.getColumnIndex("phonenumber"));
			String fullNumber=cursor.getString(cursor.getColumnIndex("fullNumber"));
			String name=cursor.getString(cursor.getColumnIndex("name"));
			String uuidPeerId=cursor.getString(cursor.getColumnIndex("uid"));
			int photoId=cursor.getInt(cursor.getColumnIndex("photoid"));
			contact.setPhoneNumber(number);
			contact.setFullNumber(fullNumber);
			contact.setName(name);
			contact.setPeerId(uuidPeerId);
			contact.setPhotoId(photoId);
		}
		if (cursor != null)
			cursor.close();
		return contact;
	}
	
	/**
	 * Reads the devices table, not OnlineUsers. The map is keyed by uid, so for a peer with
	 * several devices it keeps the sharedDataSize of whichever device row comes last. SQL NULL
	 * sizes read as 0.
	 */
	public 	ConcurrentHashMap<String, Long> getAllUserShareSize(){
		ConcurrentHashMap<String, Long> hm = new ConcurrentHashMap<String, Long>();
		
		DatabaseHandler dbHelper = DatabaseHandler.getInstance(context);
		SQLiteDatabase db =dbHelper.getReadableDatabase();
		String selectQuery = "SELECT  uid, sharedDataSize FROM devices";
		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			do {
				String phNo = cursor.getString(cursor.getColumnIndex("uid"));
				Long shrdSize=cursor.getLong(cursor.getColumnIndex("sharedDataSize"));
				if(shrdSize==null)
					shrdSize = (long) 0;
				hm.put(phNo,shrdSize);
				
			} while (cursor.moveToNext());
		}
		cursor.close();
		return hm;
	}
	

	/**
	 * Answers from LocalPeerManager rather than from either table.
	 */
	public SBContactInfo getContactWithDevices(String peerid){
		return LocalPeerManager.getInstance().getContactWithDevices(peerid);
	}
	
	/**
	 * Sums sharedDataSize over the rows that match both uid and deviceid; for example, a single
	 * row of 2048 gives 2048, and no match gives 0.
	 */
	public long getDeviceSize(String uid,int deviceId){
		Long size = (long) 0;
		DatabaseHandler dbHelper = DatabaseHandler.getInstance(context);
		SQLiteDatabase db =dbHelper.getReadableDatabase();
		String[] settingsProjection = { "sharedDataSize","uid","deviceid"};

		Cursor cursor = db.query("devices", settingsProjection, "uid=? and deviceid=?", new String[]{uid,String.valueOf(deviceId)}, null, null, null, null);
		Long shrdSize=(long) 0;
		if (cursor.moveToFirst()) {
			do {
				shrdSize=cursor.getLong(cursor.getColumnIndex("sharedDataSize"));
				if(shrdSize==null)
					shrdSize = (long) 0;
				size +=shrdSize;
			} while (cursor.moveToNext());
		}
		cursor.close();
		return size;
	}
}
