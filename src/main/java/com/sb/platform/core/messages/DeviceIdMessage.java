/*
 * Sends a device id string after the header and type byte 'h', with no length prefix, using the
 * platform default charset in both directions.
 */
package com.sb.platform.core.messages;

/**
 * This class sends device id to the other peer to identify the device.
 * 
 */
public class DeviceIdMessage extends AbstractMessage {
    private String deviceID;

    public DeviceIdMessage(final String deviceID) {
        this.deviceID = deviceID;
    }

    /**
     * The id runs from offset to the end of the array, so the array must end where the message
     * ends, or any trailing bytes become part of the id.
     */
    public DeviceIdMessage(final byte[] byteArray, final int offset) {

        final byte[] deviceIDBytes = new byte[byteArray.length - offset];
        System.arraycopy(byteArray, offset, deviceIDBytes, 0, deviceIDBytes.length);
        this.deviceID = new String(deviceIDBytes);
    }

    @Override
    public byte[] toByteArray() {
        final byte[] deviceIDBytes = this.deviceID.getBytes();
        final byte[] out = new byte[getHeaderSize() + 1 + deviceIDBytes.length];
        int offset = 0;
        offset = super.toByteArray(out, offset);
        out[offset++] = (byte) 'h';
        System.arraycopy(deviceIDBytes, 0, out, offset, deviceIDBytes.length);
        return out;
    }

    public String getUniqueId() {
        return this.deviceID;
    }
}
