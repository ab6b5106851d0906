/*
 * Asks a peer for a contact by sending a peer id and a map from string keys to lists of
 * CircleToDeviceMap. Both values are Java-serialized and written as length-prefixed blocks after
 * the header and type byte 'M', with the peer id first. The byte-array constructor reads them back
 * in the same order. The peer id is returned by getContactUid.
 */
package com.sb.platform.core.messages;

import com.sb.platform.core.util.CircleToDeviceMap;
import com.sb.platform.core.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class ContactRequestMessage extends AbstractMessage {
    private String peerId = null;
    private HashMap<String, ArrayList<CircleToDeviceMap>> userCircleVersionMap;

    public ContactRequestMessage(String peerId, HashMap<String, ArrayList<CircleToDeviceMap>> userCircleVersionMap) {
        this.peerId = peerId;
        this.userCircleVersionMap = userCircleVersionMap;
    }

    /**
     * offset starts at the first length prefix. It moves forward by 4 after each length and by the
     * block size after each block, so any change to the field order here must match toByteArray.
     * Either kind of deserialization failure becomes an IllegalArgumentException.
     */
    public ContactRequestMessage(final byte[] byteArray, int offset) {
        int length = Utils.byteArrayToInteger(byteArray, offset);
        offset += 4;
        byte[] objectBytes = new byte[length];
        System.arraycopy(byteArray, offset, objectBytes, 0, length);
        try {
            this.peerId = (String) Utils.convertByteArrayToObject(objectBytes);
            offset += length;
            length = Utils.byteArrayToInteger(byteArray, offset);
            offset += 4;
            objectBytes = new byte[length];
            System.arraycopy(byteArray, offset, objectBytes, 0, length);
            // This cast is unchecked: only HashMap is verified at runtime, not the key and element
            // types.
            this.userCircleVersionMap = (HashMap<String, ArrayList<CircleToDeviceMap>>) Utils
                    .convertByteArrayToObject(objectBytes);
        } catch (final ClassNotFoundException e) {
            throw new IllegalArgumentException("Unreadable contact request message", e);
        } catch (final IOException e) {
            throw new IllegalArgumentException("Unreadable contact request message", e);
        }
    }

    @Override
    public byte[] toByteArray() {
        byte[] contactToGetByteArray = null;
        byte[] userCircleVersionMapping = null;
        try {
            contactToGetByteArray = Utils.convertObjectToByteArray(this.peerId);
            userCircleVersionMapping = Utils.convertObjectToByteArray(this.userCircleVersionMap);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // With a 10-byte serialized peer id and a 50-byte serialized map, the size is
        // getHeaderSize() + 1 + 4 + 10 + 4 + 50 = getHeaderSize() + 69.
        final byte[] out = new byte[getHeaderSize() + 1 + 4 + contactToGetByteArray.length + 4
                + userCircleVersionMapping.length];
        int offset = 0;
        offset = super.toByteArray(out, offset);
        out[offset++] = (byte) 'M';
        offset = Utils.integerToByteArray(contactToGetByteArray.length, out, offset);
        System.arraycopy(contactToGetByteArray, 0, out, offset, contactToGetByteArray.length);
        // integerToByteArray returns the offset past the length it wrote, but arraycopy does not
        // move the offset, so the block size is added by hand before the second length.
        offset += contactToGetByteArray.length;
        offset = Utils.integerToByteArray(userCircleVersionMapping.length, out, offset);
        System.arraycopy(userCircleVersionMapping, 0, out, offset, userCircleVersionMapping.length);
        return out;
    }

    /**
     * @return the peerId
     */
    public String getContactUid() {
        return peerId;
    }

    /**
     * @return the userCircleVersionMap
     */
    public HashMap<String, ArrayList<CircleToDeviceMap>> getUserCircleVersionMap() {
        return userCircleVersionMap;
    }
}
