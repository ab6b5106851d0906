/*
 * Opens and versions the app's SQLite database through one process-wide SQLiteOpenHelper. onCreate
 * builds the six tables at the current schema for fresh installs. onUpgrade brings older databases
 * forward: anything below version 57 is wiped and rebuilt, and later versions get step-by-step
 * changes.
 */
package com.norvatec.fileshare.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norvatec.fileshare.utils.PreferenceUtil;

public class DatabaseHandler extends SQLiteOpenHelper {
    public Context context;
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version. Each schema
     * change therefore needs both an onCreate change and a matching oldVersion check.
     */
    private static final int DATABASE_VERSION = 60;

    /**
     * Shared by onCreate and the version-58 upgrade step, so both build the same devices table.
     */
    private static final String DEVICE_TABLE_STRING = "CREATE TABLE devices(name TEXT,uid VARCHAR(255),tomp2pid VARCHAR(255),deviceid INTEGER,devicetype CHAR(1),peeraddress BLOB,status CHAR(1),localip VARCHAR(60),lastseentime INTEGER,mysharetime INTEGER,sharedDataSize INTEGER,ostype CHAR(1))";

    private static DatabaseHandler instance;

    private DatabaseHandler(Context context) {
        super(context, "ShareBoard", null, DATABASE_VERSION);
        this.context=context;
    }

    /**
     * Synchronized so concurrent first calls create a single helper. The Context of the first call
     * is kept, and later contexts are ignored.
     */
    public static synchronized DatabaseHandler getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHandler(context);
        }
        return instance;
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        String CREATE_MYSHARE_CIRCLEINFO_TABLE = "CREATE TABLE MyShareCircleInfo(rowid INTEGER PRIMARY KEY, circleid INTEGER,prevversionid INTEGER DEFAULT -1,versionid INTEGER,usertag TEXT)";

        String CREATE_MYSHARE_FILEINFO_TABLE = "CREATE TABLE MyShareFileInfo(rowid INTEGER, filename TEXT,filepath TEXT,filetype TEXT)";

        String CREATE_CONTACT_TABLE = "CREATE TABLE OnlineUsers(name TEXT,uid VARCHAR(255) PRIMARY KEY,phonenumber TEXT, fullNumber TEXT,photoid INTEGER, servercontact VARCHAR(255)  )";

        // No key or unique constraint, so only processFileShare's update-before-insert keeps one
        // row per uid, circle, version and device.
        String CREATE_CONTACTS_CIRCLE_FILESHARE_INFO = "CREATE TABLE UserCircleSharedFiles(uid VARCHAR(255),circleid INTEGER,deviceid INTEGER,versionid INTEGER,versionshare TEXT,versionsharetime INTEGER,usertag VARCHAR(255),circlename VARCHAR(255))";

        String CREATE_HOMESCREEN_TIMELINE_NOTIFICATION = "CREATE TABLE timeline(notifid INTEGER PRIMARY KEY,notiftime INTEGER,notiffrom TEXT,notifto TEXT,type CHAR(1),notifstatus INTEGER,shareinfo TEXT,devicename TEXT,status CHAR(1),mimetype VARCHAR(50),circlename VARCHAR(255))";

        db.execSQL(CREATE_MYSHARE_FILEINFO_TABLE);
        db.execSQL(CREATE_CONTACT_TABLE);
        db.execSQL(CREATE_MYSHARE_CIRCLEINFO_TABLE);
        db.execSQL(CREATE_CONTACTS_CIRCLE_FILESHARE_INFO);
        db.execSQL(DEVICE_TABLE_STRING);
        db.execSQL(CREATE_HOMESCREEN_TIMELINE_NOTIFICATION);
    }



    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        if(oldVersion<57)
        {
            // Besides dropping every table, this clears the stored circle set and resets the
            // device id to 1, so preferences match the empty database.
            SharedPreferences.Editor editor =PreferenceUtil.getInstance().getEditor();
            editor.putStringSet("Circles",null);
            editor.commit();
            PreferenceUtil.getInstance().setDeviceid(1);

            db.execSQL("DROP TABLE IF EXISTS MyShareFileInfo");
            db.execSQL("DROP TABLE IF EXISTS OnlineUsers");
            db.execSQL("DROP TABLE IF EXISTS MyShareCircleInfo");
            db.execSQL("DROP TABLE IF EXISTS UserCircleSharedFiles");
            db.execSQL("DROP TABLE IF EXISTS devices");
            db.execSQL("DROP TABLE IF EXISTS timeline");
            onCreate(db);
        }
        else
        {
            // These checks are not exclusive: a database at version 57 runs the 58, 59 and 60
            // steps in order.
            if(oldVersion<58) {
                //recreate the devices table
                db.execSQL("DROP TABLE IF EXISTS devices");
                onCreateTableDevices(db);
            }
            if(oldVersion<59) {
                //add_columns
                try {
                    // Errors such as an already existing column are swallowed so that the
                    // remaining steps still run.
                    db.execSQL("ALTER TABLE UserCircleSharedFiles ADD circlename VARCHAR(255)");
                }
                catch (Exception ex)
                {
                    //ignore the exception to continue db upgrade
                }
                try {
                    db.execSQL("ALTER TABLE OnlineUsers ADD servercontact VARCHAR(255)");
                }
                catch (Exception ex)
                {
                    //ignore the exception to continue db upgrade
                }
            }
            if(oldVersion<60) {
                // Unlike the version-59 steps, an error here is not caught and ends the upgrade.
                db.execSQL("ALTER TABLE timeline ADD circlename VARCHAR(255)");
            }
        }
    }

    private void onCreateTableDevices(SQLiteDatabase db)
    {

        db.execSQL(DEVICE_TABLE_STRING);
    }

}
