/*
 * Stores and reads the devices of peer contacts in the shared "devices" table, keyed by the pair
 * uid (peer id) and deviceid. addOrUpdate runs inside one transaction: for each device it first
 * tries an update and inserts only when no row matched. Either path pushes the device's share
 * circles through ContactsCircleShareData and may recompute that device's shared-data size. It
 * then sums the shared size over all circle shares of the contact and publishes it in
 * FileUtils.HM_FILESHAREDSize. The read methods rebuild SBDevice objects column by column, and the
 * small update methods change only status or peer address.
 */
package com.norvatec.fileshare.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.sb.platform.common.DirectoryNode;
import com.sb.platform.core.SBDevice;
import com.norvatec.fileshare.utils.FileUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

public class DevicesData {

	private Context context;

	public DevicesData(Context context) {
		this.context=context;
	}


	/**
	 * Expects every device in the collection to belong to the same contact, because the
	 * contact-wide size is computed only for the first device's peer id; contactName is the
	 * fallback display name for devices that arrive without one.
	 */
	public void addOrUpdate(Collection<SBDevice> devices, ContactsCircleShareData dbHelperContactShare, boolean isCircleDeleted, String contactName)
	{
		// Besides skipping needless work, this guard keeps devices.iterator().next() below from
		// throwing on an empty collection.
		if(devices.size()==0)
			return;

		DatabaseHandler dbHelper = DatabaseHandler.getInstance(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		try
		{
			// All per-device writes commit together, and endTransaction in the finally block rolls
			// them back if any step throws before setTransactionSuccessful.
			db.beginTransaction();
			for (SBDevice device : devices) {
				if(device.getName()==null)
					device.setName(contactName);
				// An update count of zero means no row exists yet for this uid and deviceid, so
				// the device is inserted. For a new device, updateCircleShare and the size lookup
				// therefore run twice: once here and again in addDevice.
				int effectedRows=updateDevice(device,dbHelper,db,dbHelperContactShare,isCircleDeleted);
				if(effectedRows==0)
					addDevice(device,dbHelper,db,dbHelperContactShare,isCircleDeleted);
			}

			String peerId=devices.iterator().next().getPeerId();
			LinkedHashMap<Integer, ArrayList<String>> deviceToSharedData = dbHelperContactShare.getAllCircleShareOfContact(peerId);
			// An empty map becomes an empty list so getContactFolderShareSize always receives a
			// non-null collection.
			Collection<ArrayList<String>> sc = deviceToSharedData.size()==0? new ArrayList<ArrayList<String>>() : deviceToSharedData.values();
			long totalFileSize=getContactFolderShareSize(sc,peerId);
			// The total is stored even when it is zero; in that case getContactFolderShareSize has
			// already removed the peer from FileUtils.NEW_FILES.
			FileUtils.HM_FILESHAREDSize.put(peerId,totalFileSize);
			db.setTransactionSuccessful();
		}
		finally {
			db.endTransaction();
		}
	}

	/**
	 * Inserts a full row, including the fields updateDevice never changes (deviceid, devicetype,
	 * ostype); the caller reaches this only after an update matched no row.
	 */
	private void addDevice(SBDevice device, DatabaseHandler dbHelper, SQLiteDatabase db, ContactsCircleShareData dbHelperContactShare, boolean isCircleDeleted) {

		long totalDeviceFileSize = 0;
		boolean isModified = updateCircleShare(device,dbHelperContactShare);
		// The size is recomputed only when the caller reports a deleted circle or the device's own
		// circle list changed the stored shares.
		if(isCircleDeleted | isModified) {
			ArrayList<String> sc = dbHelperContactShare.getAllCircleShareOfDevice(device.getPeerId(), device.getDeviceId());
			totalDeviceFileSize = getFolderShareSize(sc);
		}
		ContentValues values = new ContentValues();
		values.put("name", device.getName());
		values.put("uid", device.getPeerId());
		values.put("status", device.status());
		values.put("peeraddress",device.getPeerAddress().toByteArray());
		values.put("localip", device.getLocalIp());
		values.put("mysharetime",device.getUsershareTime());
		values.put("lastseentime", device.getLastseentime());
		values.put("deviceid",device.getDeviceId());
		values.put("devicetype",device.deviceType());
		values.put("ostype",device.osType());
		values.put("tomp2pid",device.getTomp2pId());
		// Left out otherwise, so the column keeps whatever the table defines for a new row.
		if(isCircleDeleted | isModified)
			values.put("sharedDataSize",totalDeviceFileSize);
		db.insert("devices", null, values);
	}

	/**
	 * Returns the number of rows changed, which addOrUpdate uses to decide whether to insert.
	 * Device type, OS type and device id are never rewritten here.
	 */
	private int updateDevice(SBDevice device, DatabaseHandler dbHelper, SQLiteDatabase db, ContactsCircleShareData dbHelperContactShare, boolean isCircleDeleted ) {
		long totalDeviceFileSize = 0;
		boolean isModified = updateCircleShare(device, dbHelperContactShare);
		if (isCircleDeleted | isModified) {
			ArrayList<String> sc = dbHelperContactShare.getAllCircleShareOfDevice(device.getPeerId(), device.getDeviceId());
			totalDeviceFileSize = getFolderShareSize(sc);
		}

		ContentValues values = new ContentValues();
		values.put("peeraddress", device.getPeerAddress().toByteArray());
		values.put("status", device.status());
		values.put("localip", device.getLocalIp());
		values.put("mysharetime", device.getUsershareTime());
		values.put("lastseentime", device.getLastseentime());
		// A null tomp2p id or an empty name keeps the stored value instead of blanking it.
		if (device.getTomp2pId() != null)
			values.put("tomp2pid", device.getTomp2pId());

		if (device.getName() != null && !device.getName().equals(""))
			values.put("name", device.getName());

		String whereClause = "uid=? AND deviceid=?";
		String[] whereArgs = new String[]{String.valueOf(device.getPeerId()), String.valueOf(device.getDeviceId())};
		// As in addDevice, sharedDataSize is overwritten only when it was just recomputed;
		// otherwise the stored size is kept.
		if (isCircleDeleted | isModified)
			values.put("sharedDataSize", totalDeviceFileSize);
		return db.update("devices", values, whereClause, whereArgs);

	}

	/**
	 * Returns null when no row matches uid and deviceid; otherwise builds the device from the
	 * first matching row.
	 */
	public SBDevice getDevice(String peerid, int deviceid)
	{
		SBDevice device;
		DatabaseHandler dbHelper = DatabaseHandler.getInstance(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query("devices", null, "uid=? AND deviceid=?", new String[]{peerid, String.valueOf(deviceid)}, null, null, null, null);
		if(cursor==null||cursor.getCount()==0) {
			if(cursor!=null)
				cursor.close();
			return null;
		}
		cursor.moveToFirst();
		String name = cursor.getString(cursor.getColumnIndex("name"));
		String uid = cursor.getString(cursor.getColumnIndex("uid"));
		String status = cursor.getString(cursor.getColumnIndex("status"));
		byte[] peerAddress = cursor.getBlob(cursor.getColumnIndex("peeraddress"));
		String localIp = cursor.getString(cursor.getColumnIndex("localip"));
		long time = cursor.getLong(cursor.getColumnIndex("mysharetime"));
		long lastseentime = cursor.getLong(cursor.getColumnIndex("lastseentime"));
		int deviceId = cursor.getInt(cursor.getColumnIndex("deviceid"));
		String deviceType = cursor.getString(cursor.getColumnIndex("devicetype"));
		String osType = cursor.getString(cursor.getColumnIndex("ostype"));
		String deviceuid = cursor.getString(cursor.getColumnIndex("tomp2pid"));
		// The constructor already gets uid, id, address and tomp2p id, and the setters below
		// assign them again together with the remaining columns.
		device = new SBDevice(uid, deviceid, peerAddress, deviceuid);
		device.setName(name);
		device.setPeerId(uid);
		device.setPeerAddress(peerAddress);
		device.setLocalIp(localIp);
		device.setUsershareTime(time);
		device.status(status);
		device.setLastseentime(lastseentime);
		device.setDeviceId(deviceId);
		device.setDeviceType(deviceType);
		device.setOsType(osType);
		device.setTomp2pId(deviceuid);
		cursor.close();
		return device;
	}

	/**
	 * Returns every stored device of one contact in cursor order, or an empty list (never null)
	 * when none exist.
	 */
	public ArrayList<SBDevice> getContactAllDevice(String peerId)
	{
		SBDevice device;
		DatabaseHandler dbHelper = DatabaseHandler.getInstance(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		ArrayList<SBDevice> devices = new ArrayList<>();
		Cursor cursor = db.query("devices", null, "uid=?", new String[]{peerId}, null,null,null,null);
		if(cursor==null||cursor.getCount()==0) {
			if(cursor!=null)
				cursor.close();
			return devices;
		}
		if (cursor.moveToFirst())
		{
			do{
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String uid = cursor.getString(cursor.getColumnIndex("uid"));
				String status = cursor.getString(cursor.getColumnIndex("status"));
				byte[] peerAddress = cursor.getBlob(cursor.getColumnIndex("peeraddress"));
				String localIp = cursor.getString(cursor.getColumnIndex("localip"));
				long time = cursor.getLong(cursor.getColumnIndex("mysharetime"));
				long lastseentime = cursor.getLong(cursor.getColumnIndex("lastseentime"));
				int deviceId = cursor.getInt(cursor.getColumnIndex("deviceid"));
				String deviceType = cursor.getString(cursor.getColumnIndex("devicetype"));
				String osType = cursor.getString(cursor.getColumnIndex("ostype"));
				String deviceuid = cursor.getString(cursor.getColumnIndex("tomp2pid"));
				device = new SBDevice(uid, deviceId, peerAddress, deviceuid);
				device.setName(name);
				device.setPeerId(uid);
				device.setPeerAddress(peerAddress);
				device.setLocalIp(localIp);
				device.setUsershareTime(time);
				device.status(status);
				device.setLastseentime(lastseentime);
				device.setDeviceId(deviceId);
				device.setDeviceType(deviceType);
				device.setOsType(osType);
				device.setTomp2pId(deviceuid);
				devices.add(device);
			}while(cursor.moveToNext());
		}
		cursor.close();
		return devices;
	}


	/**
	 * Returns true only if the device carries a non-empty circle list and ContactsCircleShareData
	 * reports that its stored shares changed; a null or empty list leaves stored shares untouched.
	 */
	private boolean updateCircleShare(SBDevice device, ContactsCircleShareData dbHelperContactShare) {
		boolean isCircleUpdated=false;
		if(device.getShareCircles() !=null && !device.getShareCircles().isEmpty()) {
			isCircleUpdated=dbHelperContactShare.updateCircleShare(device.getPeerId(), device.getDeviceId(), device.getShareCircles());
		}
		return isCircleUpdated;
	}

	/**
	 * Each string is a Gson-serialized DirectoryNode, and the sizes of the root nodes are added
	 * up. For example, two circles holding shares of 300 and 200 bytes give 500.
	 */
	private long getContactFolderShareSize(Collection<ArrayList<String>> sc, String peerid) {
		long totalFileSize=0;
		if(sc != null) {
			for (ArrayList<String> sharelist:sc)
			{
				for (String share : sharelist) {
					Gson gson = new Gson();
					DirectoryNode rootDirectory = gson.fromJson(share, DirectoryNode.class);
					if (rootDirectory != null && !rootDirectory.equals("")) {
						totalFileSize += rootDirectory.getFileSize();
					}
				}
			}
		}

		// A contact with nothing shared loses its entry in FileUtils.NEW_FILES, so callers of that
		// map no longer see it.
		if(totalFileSize==0)
			FileUtils.NEW_FILES.remove(peerid);
		return totalFileSize;
	}

	/**
	 * Same summing as getContactFolderShareSize but for one device's share list, with no side
	 * effect on FileUtils; a null list yields 0.
	 */
	private long getFolderShareSize(List<String> contactShare)
	{
		long totalFileSize=0;

		if(contactShare !=null) {
			for (String share : contactShare) {
				Gson gson = new Gson();
				DirectoryNode rootDirectory = gson.fromJson(share, DirectoryNode.class);
				if (rootDirectory != null && !rootDirectory.equals("")) {
					totalFileSize += rootDirectory.getFileSize();
				}
			}
		}

		return totalFileSize;
	}



	/**
	 * Rewrites only status and peer address for the matching uid and deviceid and returns the
	 * changed-row count, which is 0 for an unknown device.
	 */
	public int updatePeerAddressAndStatus(SBDevice device)
	{
		DatabaseHandler dbHelper = DatabaseHandler.getInstance(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("status",device.status());
		values.put("peeraddress",device.getPeerAddress().toByteArray());
		String whereClause = "uid=? AND deviceid=?";
		String[] whereArgs = new String[]{String.valueOf(device.getPeerId()), String.valueOf(device.getDeviceId())};
		return db.update("devices", values, whereClause, whereArgs);
	}

	public int updateDeviceStatus(SBDevice device)
	{
		DatabaseHandler dbHelper = DatabaseHandler.getInstance(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("status",device.status());
		String whereClause = "uid=? AND deviceid=?";
		String[] whereArgs = new String[]{String.valueOf(device.getPeerId()), String.valueOf(device.getDeviceId())};
		return db.update("devices", values, whereClause, whereArgs);
	}

	/**
	 * Sets status to "Y" on every row of the table, with no filter, and returns how many rows
	 * changed.
	 */
	public int updateAllDeviceStatus()
	{
		DatabaseHandler dbHelper = DatabaseHandler.getInstance(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("status","Y");
		return db.update("devices", values, null, null);
	}

}
