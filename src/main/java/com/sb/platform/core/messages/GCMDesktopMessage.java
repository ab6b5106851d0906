/*
 * Sends a sender peer id string after the header and type byte 'w', written as a 4-byte length
 * followed by the bytes in the platform default charset.
 */
package com.sb.platform.core.messages;

import com.sb.platform.core.util.Utils;

public class GCMDesktopMessage extends AbstractMessage
{
    private String senderpeerid;

    public GCMDesktopMessage(final String senderpeerid) {
        // Null is stored as an empty string, so toByteArray always has bytes to encode and sends a
        // zero-length field in that case.
        this.senderpeerid = senderpeerid == null ? "" : senderpeerid;
    }

    /**
     * offset points at the length prefix, and the id bytes start 4 bytes after it.
     */
    public GCMDesktopMessage(final byte[] byteArray, int offset) {
        final int localIpLenght = Utils.byteArrayToInteger(byteArray, offset);
        final byte[] localIpBytes = new byte[localIpLenght];
        System.arraycopy(byteArray, offset + 4, localIpBytes, 0, localIpLenght);
        this.senderpeerid = new String(localIpBytes);
    }

    @Override
    public byte[] toByteArray() {
        final byte[] localIpBytes = this.senderpeerid.getBytes();
        // An 8-byte id gives getHeaderSize() + 1 + 4 + 8 = getHeaderSize() + 13.
        final byte[] out = new byte[getHeaderSize() + 1 + 4 + localIpBytes.length];
        int offset = 0;
        offset = super.toByteArray(out, offset);
        out[offset++] = (byte) 'w';
        offset = Utils.integerToByteArray(localIpBytes.length, out, offset);
        System.arraycopy(localIpBytes, 0, out, offset, localIpBytes.length);
        return out;
    }

    public String getSenderpeerid() {
        return this.senderpeerid;
    }

    @Override
    public String toString() {
        return "GCMDesktopMessage [senderpeerid=" + senderpeerid + "]";
    }
}
