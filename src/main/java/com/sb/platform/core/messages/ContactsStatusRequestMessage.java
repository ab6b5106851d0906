/*
 * Asks a peer for contact status by sending a local IP string, a user share string and a list of
 * SBDevice entries. After the header and type byte 'U', each part is written as a 4-byte length
 * followed by its bytes, in this order: local IP, user share, then the Java-serialized list. The
 * byte-array constructor walks the same layout with a running offset, so the field order in
 * toByteArray and in the constructor must stay in step.
 */
package com.sb.platform.core.messages;

import com.sb.platform.core.SBDevice;
import com.sb.platform.core.util.Utils;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;

public class ContactsStatusRequestMessage extends AbstractMessage {
    /**
     * Empty unless set. The byte-array constructor leaves it empty if the list cannot be
     * deserialized.
     */
    private ArrayList<SBDevice> getOnlineContacts = new ArrayList<SBDevice>();
    private String localIp;
    private String userShare;

    /**
     * Constructor to initilize online contacts list.
     * 
     * @param getOnlineContacts : Arraylist of online contacts.
     */
    public ContactsStatusRequestMessage(ArrayList<SBDevice> getOnlineContacts, final String localIp,
            final String userShare) {
        this.getOnlineContacts = getOnlineContacts;
        this.localIp = localIp;
        this.userShare = userShare;
        // Nulls become empty strings so that toByteArray can call getBytes on both fields, which
        // then go out as zero-length fields.
        if (this.localIp == null)
        {
            this.localIp = "";
        }
        if (this.userShare == null)
        {
            this.userShare = "";
        }
    }

    /**
     * offset points at the local IP length. If deserializing the list fails, the stack trace is
     * printed and the two strings already read stay in place.
     */
    public ContactsStatusRequestMessage(final byte[] byteArray, int offset) {
        int localIpLenght = Utils.byteArrayToInteger(byteArray, offset);
        offset += 4;
        byte[] localIpBytes = new byte[localIpLenght];
        System.arraycopy(byteArray, offset, localIpBytes, 0, localIpLenght);
        // Decoded with the platform default charset to match the plain getBytes() call in
        // toByteArray, while the user share uses UTF-8 on both sides.
        this.localIp = new String(localIpBytes);
        offset += localIpLenght;
        int userShareLenght = Utils.byteArrayToInteger(byteArray, offset);
        offset += 4;
        byte[] userShareBytes = new byte[userShareLenght];
        System.arraycopy(byteArray, offset, userShareBytes, 0, userShareLenght);
        this.userShare = new String(userShareBytes, Charset.forName("UTF-8"));
        offset += userShareLenght;
        final int objectByteLength = Utils.byteArrayToInteger(byteArray, offset);
        final byte[] objectBytes = new byte[objectByteLength];
        // The list bytes start right after their own 4-byte length, hence offset + 4.
        System.arraycopy(byteArray, offset + 4, objectBytes, 0, objectByteLength);
        try {
            this.getOnlineContacts = (ArrayList<SBDevice>) Utils.convertByteArrayToObject(objectBytes);
        } catch (final ClassNotFoundException e) {
            e.printStackTrace();
        } catch (final IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * @return the userShare
     */
    public String getUserShare() {
        return this.userShare;
    }

    /**
     * @param userShare
     *            the userShare to set
     */
    public void setUserShare(final String userShare) {
        this.userShare = userShare;
    }

    /**
     * @return the localIp
     */
    public String getLocalIp() {
        return this.localIp;
    }

    public ArrayList<SBDevice> getOnlineContacts() {
        return getOnlineContacts;
    }

    public void setOnlineContacts(final ArrayList<SBDevice> getOnlineContacts) {
        this.getOnlineContacts = getOnlineContacts;
    }

    @Override
    public byte[] toByteArray() {
        final byte[] localIpBytes = this.localIp.getBytes();
        final byte[] userShareBytes = this.userShare.getBytes(Charset.forName("UTF-8"));
        byte[] getOnlineContactsByteArray = null;
        try {
            getOnlineContactsByteArray = Utils.convertObjectToByteArray(this.getOnlineContacts);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // There are three 4-byte lengths plus the payloads. For example, an 8-byte IP, an empty
        // share and a 120-byte list give getHeaderSize() + 1 + 12 + 8 + 0 + 120 = getHeaderSize()
        // + 141.
        final byte[] out = new byte[getHeaderSize() + 1 + 4 + 4 + 4 + localIpBytes.length
                + userShareBytes.length + getOnlineContactsByteArray.length];
        int offset = 0;
        offset = super.toByteArray(out, offset);
        out[offset++] = (byte) 'U';
        offset = Utils.integerToByteArray(localIpBytes.length, out, offset);
        System.arraycopy(localIpBytes, 0, out, offset, localIpBytes.length);
        offset += localIpBytes.length;
        offset = Utils.integerToByteArray(userShareBytes.length, out, offset);
        System.arraycopy(userShareBytes, 0, out, offset, userShareBytes.length);
        offset += userShareBytes.length;
        offset = Utils.integerToByteArray(getOnlineContactsByteArray.length, out, offset);
        System.arraycopy(getOnlineContactsByteArray, 0, out, offset, getOnlineContactsByteArray.length);
        return out;
    }
}
