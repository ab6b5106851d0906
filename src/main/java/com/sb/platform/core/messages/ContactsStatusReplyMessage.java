/*
 * Carries a list of SBDevice entries back to a peer. The list is Java-serialized and sent after
 * the header and type byte 'V' as a 4-byte length followed by the bytes. The byte-array
 * constructor reads it back starting at the length prefix.
 */
package com.sb.platform.core.messages;

import com.sb.platform.core.SBDevice;
import com.sb.platform.core.util.Utils;

import java.io.IOException;
import java.util.ArrayList;

public class ContactsStatusReplyMessage extends AbstractMessage
{
    /**
     * Starts as an empty list. The list constructor replaces it, and the byte-array constructor
     * replaces it only when deserialization succeeds.
     */
    private ArrayList<SBDevice> getOnlineContacts = new ArrayList<SBDevice>();

    /**
     * Constructor to initilize online contacts list.
     * 
     * @param getOnlineContacts : Arraylist of online contacts.
     */
    public ContactsStatusReplyMessage(ArrayList<SBDevice> getOnlineContacts) {
        this.getOnlineContacts = getOnlineContacts;
    }

    /**
     * On a ClassNotFoundException or IOException the stack trace is printed and the object keeps
     * the empty list rather than throwing.
     */
    public ContactsStatusReplyMessage(final byte[] byteArray, int offset) {
        final int objectByteLength = Utils.byteArrayToInteger(byteArray, offset);
        final byte[] objectBytes = new byte[objectByteLength];
        System.arraycopy(byteArray, offset + 4, objectBytes, 0, objectByteLength);
        try {
            this.getOnlineContacts = (ArrayList<SBDevice>) Utils.convertByteArrayToObject(objectBytes);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public ArrayList<SBDevice> getOnlineContacts() {
        return getOnlineContacts;
    }

    public void setOnlineContacts(final ArrayList<SBDevice> getOnlineContacts) {
        this.getOnlineContacts = getOnlineContacts;
    }

    @Override
    public byte[] toByteArray() {
        byte[] getOnlineContactsByteArray = null;
        try {
            getOnlineContactsByteArray = Utils.convertObjectToByteArray(this.getOnlineContacts);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The array holds the header, the type byte, the 4-byte length and the serialized list.
        final byte[] out = new byte[getHeaderSize() + 1 + 4 + getOnlineContactsByteArray.length];
        int offset = 0;
        offset = super.toByteArray(out, offset);
        out[offset++] = (byte) 'V';
        offset = Utils.integerToByteArray(getOnlineContactsByteArray.length, out, offset);
        System.arraycopy(getOnlineContactsByteArray, 0, out, offset, getOnlineContactsByteArray.length);
        return out;
    }
}
