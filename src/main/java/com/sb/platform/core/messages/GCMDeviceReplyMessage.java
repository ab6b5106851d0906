/*
 * Reports a success flag as a single byte after the header and type byte 'Z'.
 */
package com.sb.platform.core.messages;

public class GCMDeviceReplyMessage extends AbstractMessage
{
    private final boolean success;

    public GCMDeviceReplyMessage(final boolean request) {
        this.success = request;
    }

    public GCMDeviceReplyMessage(final byte[] byteArray, int offset) {
        // offset points at the flag byte, and only the value 1 reads as true.
        this.success = (byteArray[offset] == 1);
    }

    @Override
    public byte[] toByteArray() {
        // The array holds the header plus two bytes: the type marker and the flag.
        final byte[] out = new byte[getHeaderSize() + 2];
        int offset = 0;
        offset = super.toByteArray(out, offset);
        out[offset++] = (byte) 'Z';
        out[offset++] = (byte) (this.success ? 1 : 0);
        return out;
    }

    public boolean isSuccess() {
        return this.success;
    }

    @Override
    public String toString() {
        return "GCMDeviceReplyMessage [success=" + success + "]";
    }
}
