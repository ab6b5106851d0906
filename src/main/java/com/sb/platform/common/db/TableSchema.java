/*
 * Holds the database name, table names and column names shared by the table classes as string
 * constants, plus the enum that tags contacts as server or local. Table classes build their SQL
 * from these strings, so a changed value changes every query built from it. Queries that write a
 * name literally do not change with it.
 */
package com.sb.platform.common.db;

public class TableSchema {

	// Database Name
	public static final String DATABASE_NAME = "ShareBoard";

	// Common columns
	public static final String ROW_ID = "rowid";
	/**
	 * Same text as DIRECTORY_NODE_ID.
	 */
	public static final String KEY_ID = "id";
	public static final String TYPE="type";

	// Table Names
	public static final String TABLE_ONLINEUSER = "OnlineUsers";
	/**
	 * OnlineUsersTable's subqueries write devices and sharedDataSize literally instead of using
	 * this constant and SHARED_DATA_SIZE, so changing either value means editing those queries
	 * too.
	 */
	public static final String TABLE_DEVICES = "devices";
	public static final String TABLE_DIRECTORY_NODE = "UserShareFiles";
	public static final String TABLE_MYSHARE_CIRCLEINFO = "MyShareCircleInfo";
	public static final String TABLE_MYSHARE_FILEINFO = "MyShareFileInfo";
	public static final String TABLE_HOMESCREEN_TIMELINE_NOTIFICATION = "timeline";
	public static final String TABLE_CONTACTS_CIRCLE_FILESHARE_INFO = "UserCircleSharedFiles";
	// user table columns
	public static final String USER_NAME = "name";
	/**
	 * Primary key of the OnlineUsers table and the column its subqueries use to join devices.
	 */
	public static final String USER_ID = "uid";
	public static final String USER_PHONE_NUMBER = "phonenumber";
	public static final String USER_FULL_NUMBER = "fullNumber";
	public static final String USER_PHOTO_ID = "photoid";
	public static final String SERVER_CONTACT="servercontact";//defines whether server/local contact
	/**
	 * A constant's toString gives its name, server or local, which is stored in the servercontact
	 * column and compared in SQL.
	 */
	public static enum ServerContact {
		server, local
	}

	// device columns
	public static final String DEVICE_ID = "deviceid";
	public static final String DEVICE_NAME = "devicename";
	public static final String DEVICE_TYPE = "devicetype";
	public static final String TOMP2P_ID = "tomp2pid";
	public static final String OS_TYPE = "ostype";
	public static final String LOCAL_IP = "localip";
	public static final String PEER_ADDRESS = "peeraddress";
	public static final String USER_TAG="usertag";
	// timeline columns
	public static final String NOTIFICATION_ID="notifid";
	public static final String NOTIFICATION_TIME="notiftime";
	public static final String NOTIFICATION_STATUS="notifstatus";
	public static final String NOTIFICATION_FROM="notiffrom";
	public static final String NOTIFICATION_TO="notifto";
	// additional devices columns
	public static final String STATUS="status";
	public static final String LAST_SEEN_TIME = "lastseentime";
	public static final String SHARED_DATA_SIZE ="sharedDataSize";
	
	// DirectoryNode table columns
	public static final String FILE_NAME = "filename";
	public static final String PARENT_ID = "pid";
	public static final String FILE_PATH = "filepath";
	public static final String FILE_TYPE = "filetype";
	public static final String MY_SHARE_TIME = "mysharetime";
	/**
	 * Same string as KEY_ID, just as STATUS and RECEIVED_STATUS share "status".
	 */
	public static final String DIRECTORY_NODE_ID = "id";
	public static final String JSON = "json";
	public static final String SHAREINFO = "shareinfo";
	public static final String SHARE_MIMETYPE="mimetype";
	public static final String VERSION_ID = "versionid";
	public static final String PREV_VERSION_ID="prevversionid";
	public static final String VERSION_SHARE="versionshare";
	public static final String VERSION_SHARE_TIME="versionsharetime";
	// column names of table mysharefileinfo
	public static final String RECEIVED_STATUS = "status";
	// column names of table mysharecircleinfo
	public static final String CIRCLE_ID = "circleid";
	public static final String CIRCLE_NAME = "circlename";
	public static final String CIRCLE_STATE = "state";
	public static final String CIRCLE_PEERS="circlePeers";
	public static final String CIRCLE_OWNER_ID="ownerPeerId";
	public static final String CIRCLE_CLIENT_ID="clientId";
	public static final String CIRCLE_VERSION_ON_SERVER="versionIdSavedOnServer";
	/**
	 * Differs from CIRCLE_NAME only in letter case.
	 */
	public static final String CIRCLETABLE_CIRCLE_NAME="circleName";
}
