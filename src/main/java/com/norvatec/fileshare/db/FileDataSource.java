/*
 * Keeps the files shared by this user in the MyShareFileInfo table, where each row links a file
 * path to a rowid taken from the snapshot rows that MyShareCircleData manages. Every read drops
 * paths that no longer exist on disk, so results reflect the current file system rather than the
 * stored list. For unsaved snapshots it loads each snapshot's files and stores a JSON directory
 * tree built by BuildDirectoryTree as the snapshot's version share. Removing a file goes through
 * every rowid of a circle and asks MyShareCircleData to adjust the version of any row it touched.
 */
package com.norvatec.fileshare.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.sb.platform.common.DirectoryNode;
import com.sb.platform.common.FileDetailHolder;
import com.sb.platform.core.ShareSnapshot;
import com.sb.platform.core.util.Console;
import com.norvatec.fileshare.file.BuildDirectoryTree;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileDataSource {

	// Database fields
	private SQLiteDatabase database;
	private Context context;



	public FileDataSource(Context context) {
		this.context=context;
	}

	public void open() throws SQLException {
	}

	public void close() {
	}

	/**
	 * Adds one file under the given rowid; a constraint error is logged and ignored, so adding a
	 * path a second time leaves the earlier row in place.
	 */
	public void addFile(FileDetailHolder file, long rowid) {
		DatabaseHandler dbHelper = DatabaseHandler.getInstance(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("filename", file.getName());
		values.put("filepath", file.getPath());
		values.put("filetype", file.getType());
		values.put("rowid", rowid);
		try {
			db.insert("MyShareFileInfo", null, values);
		}
		catch (SQLiteConstraintException ex) {
			Console.log("GOT EXCEPTION:::Same path trying to add again");
		}
	}

	/**
	 * Builds DirectoryNode entries whose file flag and size come from the live file, not from
	 * stored values.
	 */
	public ArrayList<DirectoryNode> getAllFilesForRowId(long rowid)
	{
		ArrayList<DirectoryNode> fileList= new ArrayList<>();
		DatabaseHandler dbHelper = DatabaseHandler.getInstance(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.query("MyShareFileInfo", new String[] { "filename",
						"filepath", "filetype" }, "rowid"
						+ " = ?",
				new String[] { String.valueOf(rowid) }, null, null, null, null);

		if (cursor.moveToFirst()) {
			do {
				String filepath = cursor.getString(cursor.getColumnIndex("filepath"));
				File f=new File(filepath);
				if(f.exists())
				{
					String name = cursor.getString(cursor.getColumnIndex("filename"));
					DirectoryNode dn = new DirectoryNode(name, f.isFile(), f.length(), filepath );
					fileList.add(dn);
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		return fileList;

	}

	/**
	 * Gets the snapshots after lastSavedVersionId from MyShareCircleData without their share
	 * content, then fills each one's version share with a JSON tree of its files that still exist.
	 */
	public ArrayList<ShareSnapshot> getUnsavedSnapshotWithShare(int circleId, int lastSavedVersionId)
	{
		DatabaseHandler dbHelper = DatabaseHandler.getInstance(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		MyShareCircleData mscd=new MyShareCircleData(context);
		ArrayList<ShareSnapshot> snapshots = mscd.getUnsavedSnapshotsWithoutShare(circleId, lastSavedVersionId);
		Console.log("snapshot", "getUnsavedSnapshotWithShare---return from mscd", snapshots + "[" + snapshots.size());
		for (ShareSnapshot sharesnapshot : snapshots){
			Cursor cursor = db.query("MyShareFileInfo", new String[] { "filename",
							"filepath", "filetype" }, "rowid"
							+ " = ?",
					new String[] { String.valueOf(sharesnapshot.getRowid()) }, null, null, null, null);

			List<FileDetailHolder> fileList = new ArrayList<>();
			if (cursor.moveToFirst()) {
				do {
					String filepath = cursor.getString(cursor.getColumnIndex("filepath"));
					File sourcefile=new File(filepath);
					if(sourcefile.exists()){
						FileDetailHolder fileDetailHolder = new FileDetailHolder();
						fileDetailHolder.setName(cursor.getString(cursor.getColumnIndex("filename")));
						fileDetailHolder.setPath(filepath);
						fileDetailHolder.setType(cursor.getString(cursor.getColumnIndex("filetype")));
						fileList.add(fileDetailHolder);
					}
				} while (cursor.moveToNext());
			}

			cursor.close();
			Console.log("snapshot", "getUnsavedSnapshotWithShare>> file list is", "" + fileList);
			// A snapshot with no existing files still receives whatever JSON BuildDirectoryTree
			// produces for an empty list, so every returned snapshot has its version share set.
			String json = new BuildDirectoryTree(context).getJsonNode(fileList);
			Console.log("snapshot", "getUnsavedSnapshotWithShare-- json is" + json);
			sharesnapshot.setVersionShare(json);
		}

		return snapshots;


	}

	/**
	 * A circleId of -1 selects every stored file; any other id limits the query to the rowids
	 * MyShareCircleData lists for that circle.
	 */
	public List<FileDetailHolder> getAllFilesOfCircle(int circleId) {
		List<FileDetailHolder> fileList=new ArrayList<>();
		DatabaseHandler dbHelper = DatabaseHandler.getInstance(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor;
		if (circleId == -1) {
			String selectQuery = "SELECT  * FROM MyShareFileInfo";
			cursor = db.rawQuery(selectQuery, null);
		}

		else {
			List<Integer> rowids = new MyShareCircleData(context).getAllRowIdOfCircle(circleId);
			// The rowids are joined into a literal list for the IN clause; for example [3, 7]
			// becomes "3, 7", giving "rowid IN (3, 7)".
			String csvrowids = TextUtils.join(", ", rowids);
			Console .log(this,"myshare","csvrowids",csvrowids);
			cursor = db.query("MyShareFileInfo", new String[]{"filename",
							"filepath", "filetype"}, "rowid" + " IN (" + csvrowids
							+ ")",
					null, null, null, null, null);
		}

		if (cursor.moveToFirst()) {
			do {
				String filepath = cursor.getString(cursor.getColumnIndex("filepath"));
				File f=new File(filepath);
				if(f.exists())
				{
					FileDetailHolder fdh=new FileDetailHolder();
					fdh.setName(cursor.getString(cursor.getColumnIndex("filename")));
					fdh.setPath(cursor.getString(cursor.getColumnIndex("filepath")));
					fdh.setType(cursor.getString(cursor.getColumnIndex("filetype")));
					fileList.add(fdh);
				}
			} while (cursor.moveToNext());
		}

		cursor.close();

		Console .log(this, "myshare", " snapshot", "" + fileList);
		return fileList;
	}



	/**
	 * Checks the MyShare table, not MyShareFileInfo, and returns true when at least one row has
	 * exactly this path.
	 */
	public boolean isExists(String path) {
		SQLiteDatabase db = DatabaseHandler.getInstance(context).getWritableDatabase();
		Cursor cursor = db.rawQuery("select 1 from MyShare where path=?",
				new String [] {path});
		boolean exists = (cursor.getCount() > 0);
		cursor.close();
		return exists;
	}



	/**
	 * A path is deleted once per rowid of the circle, and only rowids that actually lost a row
	 * have their version updated.
	 */
	public void removeFile(String filePath, int circleid) {
		DatabaseHandler dbHelper = DatabaseHandler.getInstance(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		MyShareCircleData mscd=new MyShareCircleData(context);
		List<Integer> rowids = mscd.getAllRowIdOfCircle(circleid);
		Console.log("rowids",""+rowids);
		for (int rowid:rowids){
			String whereClause = "filepath=? and rowid=?";
			int count = db.delete("MyShareFileInfo", whereClause, new String[]{filePath, String.valueOf(rowid)});
			if (count>0){
				mscd.updateVersionIdOnDelete(rowid, circleid);
			}
		}
	}

}
