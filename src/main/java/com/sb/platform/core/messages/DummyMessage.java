/*
 * A header-only message: toByteArray writes the header and the type byte 'D', and the constructor
 * sets an empty peer id.
 */
package com.sb.platform.core.messages;

public class DummyMessage extends AbstractMessage {
    public DummyMessage() {
        this.setPeerId("");
    }

    @Override
    public byte[] toByteArray() {
        final byte[] out = new byte[getHeaderSize() + 1];
        int offset = 0;
        offset = super.toByteArray(out, offset);
        out[offset++] = (byte) 'D';
        return out;
    }
}
