/*
 * Sends a device id string after the header and type byte 'Y', written as a 4-byte length followed
 * by the bytes in the platform default charset. The layout matches GCMDesktopMessage apart from
 * the type byte.
 */
package com.sb.platform.core.messages;

import com.sb.platform.core.util.Utils;

public class GCMDeviceRegisterMessage extends AbstractMessage
{
    private String gcmDeviceid;

    public GCMDeviceRegisterMessage(final String deviceId) {
        // Null is stored as an empty string so that toByteArray can encode it as a zero-length
        // field.
        this.gcmDeviceid = deviceId == null ? "" : deviceId;
    }

    /**
     * offset points at the length prefix, and the id starts 4 bytes after it.
     */
    public GCMDeviceRegisterMessage(final byte[] byteArray, int offset) {
        final int localIpLenght = Utils.byteArrayToInteger(byteArray, offset);
        final byte[] localIpBytes = new byte[localIpLenght];
        System.arraycopy(byteArray, offset + 4, localIpBytes, 0, localIpLenght);
        this.gcmDeviceid = new String(localIpBytes);
    }

    @Override
    public byte[] toByteArray() {
        final byte[] localIpBytes = this.gcmDeviceid.getBytes();
        final byte[] out = new byte[getHeaderSize() + 1 + 4 + localIpBytes.length];
        int offset = 0;
        offset = super.toByteArray(out, offset);
        out[offset++] = (byte) 'Y';
        offset = Utils.integerToByteArray(localIpBytes.length, out, offset);
        System.arraycopy(localIpBytes, 0, out, offset, localIpBytes.length);
        return out;
    }

    public String getGCMDeviceId() {
        return this.gcmDeviceid;
    }

    /**
     * Stores the value as given, without the null-to-empty step the constructor applies.
     */
    public void setGCMDeviceId(String deviceId)
    {
        this.gcmDeviceid = deviceId;
    }

    @Override
    public String toString() {
        return "GCMDeviceRegisterMessage [deviceid=" + gcmDeviceid + "]";
    }
}
