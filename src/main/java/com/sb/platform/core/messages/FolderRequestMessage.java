/*
 * A header-only request with type byte 'F'. Its byte-array constructor reads nothing from its
 * arguments.
 */
package com.sb.platform.core.messages;

public class FolderRequestMessage extends AbstractMessage {
    public FolderRequestMessage() {
    }

    // The request carries no payload beyond the header.
    public FolderRequestMessage(final byte[] byteArray, final int offset) {
    }

    @Override
    public byte[] toByteArray() {
        // One byte beyond the header holds the type marker.
        final byte[] out = new byte[getHeaderSize() + 1];
        int offset = 0;
        offset = super.toByteArray(out, offset);
        out[offset++] = (byte) 'F';
        return out;
    }
}
