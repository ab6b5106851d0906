/*
 * Fixed set of five notification kinds, stored in SBNotification's type field.
 */
package com.sb.platform.notification;

public enum NotificationType {

    SHARE_CHANGED, UPDATE_APP, DOWNLOAD_COMPLETE, NEW_CAMERA_FILES, HOTSPOT;


}
