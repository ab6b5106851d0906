/*
 * Carries one SBContactInfo between peers as a Java-serialized object. toByteArray writes the
 * common header, the type byte 'N', a 4-byte length and the serialized contact. The byte-array
 * constructor reads back the last two of these, starting at the length prefix. A contact that
 * serializes to 200 bytes yields an array of getHeaderSize() + 205 bytes.
 */
package com.sb.platform.core.messages;

import com.sb.platform.core.SBContactInfo;
import com.sb.platform.core.util.Utils;

import java.io.IOException;

public class ContactReplyMessage extends AbstractMessage
{
    private SBContactInfo fetchedContact;

    /**
     * @return the fetchedContact
     */
    public SBContactInfo getFetchedContact() {
        return fetchedContact;
    }

    /**
     * @param fetchedContact
     *            the fetchedContact to set
     */
    public void setFetchedContact(final SBContactInfo fetchedContact) {
        this.fetchedContact = fetchedContact;
    }

    public ContactReplyMessage(final SBContactInfo fetchedContact) {
        this.fetchedContact = fetchedContact;
    }

    /**
     * offset must point at the length prefix, the byte right after the 'N' type marker. A
     * ClassNotFoundException or IOException during deserialization becomes an
     * IllegalArgumentException with the cause kept, so callers handle a single exception type.
     */
    public ContactReplyMessage(final byte[] byteArray, int offset) {
        // The length comes first, and the object bytes start 4 bytes after it, hence offset + 4
        // below.
        final int objectByteLength = Utils.byteArrayToInteger(byteArray, offset);
        final byte[] objectBytes = new byte[objectByteLength];
        System.arraycopy(byteArray, offset + 4, objectBytes, 0, objectByteLength);
        try {
            this.fetchedContact = (SBContactInfo) Utils.convertByteArrayToObject(objectBytes);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("Unreadable contact reply data", e);
        } catch (IOException e) {
            throw new IllegalArgumentException("Unreadable contact reply data", e);
        }
    }

    @Override
    public byte[] toByteArray() {
        byte[] fetchedContactByteArray = null;
        try {
            fetchedContactByteArray = Utils.convertObjectToByteArray(this.fetchedContact);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The array holds the header, one type byte, the 4-byte length and the serialized contact.
        final byte[] out = new byte[getHeaderSize() + 1 + 4 + fetchedContactByteArray.length];
        int offset = 0;
        offset = super.toByteArray(out, offset);
        out[offset++] = (byte) 'N';
        offset = Utils.integerToByteArray(fetchedContactByteArray.length, out, offset);
        System.arraycopy(fetchedContactByteArray, 0, out, offset, fetchedContactByteArray.length);
        return out;
    }
}
