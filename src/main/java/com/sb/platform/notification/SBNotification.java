/*
 * Mutable value holder for one notification: its kind, a peer id string, a device id, an optional
 * file path and message, and whether it has been sent. The three constructors fill different
 * subsets of fields, and anything left out stays null, or 0 for deviceId. There is no setter for
 * the file path, so only a constructor can set it. equals and hashCode both cover all six fields,
 * so changing any field of an instance held in a hash set or map moves it to a different bucket.
 */
package com.sb.platform.notification;

public class SBNotification {
    private int deviceId;
    private String filepath;

    /**
     * The details argument is stored as the peer id; filepath and notificationMessage remain null.
     */
    public SBNotification(NotificationType type, String details, boolean notificationSent, int deviceid) {
        this.type = type;
        this.fromPeerId = details;
        this.notificationSent = notificationSent;
        this.deviceId = deviceid;
    }

    /**
     * Leaves deviceId at 0 and the peer id, file path and message null.
     */
    public SBNotification(NotificationType type, boolean notificationSent) {
        this.type = type;
        this.notificationSent = notificationSent;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public NotificationType getType() {
        return type;
    }

    public void setType(NotificationType type) {
        this.type = type;
    }

    public String getFromPeerId() {
        return fromPeerId;
    }

    public void setFromPeerId(String details) {
        this.fromPeerId = details;
    }

    public boolean isNotificationSent() {
        return notificationSent;
    }

    public void setNotificationSent(boolean notificationSent) {
        this.notificationSent = notificationSent;
    }

    /**
     * Same as the four-argument constructor but also records the file path.
     */
    public SBNotification(NotificationType type, String details, boolean notificationSent, String filepath, int deviceid) {
        this.type = type;
        this.fromPeerId = details;
        this.notificationSent = notificationSent;
        this.filepath = filepath;
        this.deviceId = deviceid;

    }

    public String getNotificationMessage() {
        return notificationMessage;
    }

    public void setNotificationMessage(String notificationMessage) {
        this.notificationMessage = notificationMessage;
    }

    private NotificationType type;
    private String fromPeerId;
    private String notificationMessage;
    private boolean notificationSent = false;

    @Override
    public String toString() {
        // Leaves out deviceId, filepath and notificationMessage, so two unequal notifications can
        // print identically.
        return "SBNotification [type=" + type + ", fromPeerId=" + fromPeerId + ", notificationSent=" + notificationSent + "]";
    }

    public String getFilePath() {

        return filepath;
    }

    @Override
    public int hashCode() {
        // Uses the usual 31-multiplier hash over the same six fields that equals compares; a null
        // field adds 0 and the boolean adds 1231 for true or 1237 for false.
        final int prime = 31;
        int result = 1;
        result = prime * result + deviceId;
        result = prime * result + ((filepath == null) ? 0 : filepath.hashCode());
        result = prime * result + ((fromPeerId == null) ? 0 : fromPeerId.hashCode());
        result = prime * result + ((notificationMessage == null) ? 0 : notificationMessage.hashCode());
        result = prime * result + (notificationSent ? 1231 : 1237);
        result = prime * result + ((type == null) ? 0 : type.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (SBNotification.this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires the exact same class rather than instanceof, so an instance of a subclass never
        // equals a plain SBNotification.
        if (getClass() != obj.getClass())
            return false;
        SBNotification other = (SBNotification) obj;
        if (deviceId != other.deviceId)
            return false;
        if (filepath == null) {
            if (other.filepath != null)
                return false;
        } else if (!filepath.equals(other.filepath))
            return false;
        if (fromPeerId == null) {
            if (other.fromPeerId != null)
                return false;
        } else if (!fromPeerId.equals(other.fromPeerId))
            return false;
        if (notificationMessage == null) {
            if (other.notificationMessage != null)
                return false;
        } else if (!notificationMessage.equals(other.notificationMessage))
            return false;
        if (notificationSent != other.notificationSent)
            return false;
        // Identity comparison is enough for an enum because each constant is a single instance.
        if (type != other.type)
            return false;
        return true;
    }

}
