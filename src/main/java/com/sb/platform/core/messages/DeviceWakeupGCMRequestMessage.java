/*
 * Requests a wake-up for a peer, carrying its tomp2p PeerAddress, an urgency flag, a numeric
 * device id and a peer id string. toByteArray lays these out after the header and type byte 'Q'.
 * The byte-array constructor reads them back in the same order, starting at the address length
 * prefix. A main method runs an encode-and-decode round trip.
 */
package com.sb.platform.core.messages;

import com.sb.platform.core.util.Utils;

import net.tomp2p.peers.PeerAddress;

public class DeviceWakeupGCMRequestMessage extends AbstractMessage {
    private int deviceIdtoWakeUp = 1;
    private PeerAddress peerIdAddressToWakeUp;
    private boolean isUrgent;
    private String peerIdToWakeUp;

    public DeviceWakeupGCMRequestMessage(final PeerAddress peerAddress, final boolean isUrgent, int deviceId,
            String peerId) {
        this.peerIdAddressToWakeUp = peerAddress;
        this.isUrgent = isUrgent;
        this.deviceIdtoWakeUp = deviceId;
        this.peerIdToWakeUp = peerId;
    }

    /**
     * Reads, in order: a 4-byte address length, the address bytes, one urgency byte, a 4-byte
     * device id, a 4-byte peer id length and the peer id bytes.
     */
    public DeviceWakeupGCMRequestMessage(final byte[] byteArray, int offset) {
        final int length = Utils.byteArrayToInteger(byteArray, offset);
        offset += 4;
        final byte[] bytes = new byte[length];
        System.arraycopy(byteArray, offset, bytes, 0, length);
        this.peerIdAddressToWakeUp = new PeerAddress(bytes);
        offset += length;
        // Only the byte value 1 counts as urgent; any other value reads as false.
        this.isUrgent = byteArray[offset++] == 1;
        this.deviceIdtoWakeUp = Utils.byteArrayToInteger(byteArray, offset);
        offset += 4;
        final int peerIdLenght = Utils.byteArrayToInteger(byteArray, offset);
        offset += 4;
        final byte[] peerIdBytes = new byte[peerIdLenght];
        System.arraycopy(byteArray, offset, peerIdBytes, 0, peerIdLenght);
        // Decoded with the platform default charset, matching getBytes() in toByteArray.
        this.peerIdToWakeUp = new String(peerIdBytes);
    }

    /**
     * @return whether the wake-up is urgent
     */
    public boolean isUrgent() {
        return this.isUrgent;
    }

    @Override
    public byte[] toByteArray() {
        final byte[] bytes = this.peerIdAddressToWakeUp.toByteArray();
        byte[] peeridBytes = this.peerIdToWakeUp.getBytes();
        // With a 20-byte address and a 10-byte peer id, the size is getHeaderSize() + 1 + 4 + 20 +
        // 1 + 4 + 4 + 10 = getHeaderSize() + 44.
        final byte[] out = new byte[getHeaderSize() + 1 + 4 + bytes.length + 1 + 4 + 4
                + peeridBytes.length];

        int offset = 0;
        offset = super.toByteArray(out, offset);
        out[offset++] = (byte) 'Q';
        offset = Utils.integerToByteArray(bytes.length, out, offset);
        System.arraycopy(bytes, 0, out, offset, bytes.length);
        offset += bytes.length;
        out[offset++] = (byte) (this.isUrgent ? 1 : 0);
        // integerToByteArray moves the offset past the 4 bytes it writes, so no manual step is
        // needed here, unlike after each arraycopy.
        offset = Utils.integerToByteArray(this.deviceIdtoWakeUp, out, offset);
        offset = Utils.integerToByteArray(peeridBytes.length, out, offset);
        System.arraycopy(peeridBytes, 0, out, offset, peeridBytes.length);
        return out;
    }

    public PeerAddress getPeerIdAddressToWakeUp() {
        return this.peerIdAddressToWakeUp;
    }

    /**
     * Encodes a sample message with the peer id also set on the header, then decodes it starting
     * at getHeaderSize() + 1, just past the header and type byte, and prints the original message.
     */
    public static void main(String[] str) {
        DeviceWakeupGCMRequestMessage p = new DeviceWakeupGCMRequestMessage(new PeerAddress(new byte[] { 8, 32, -63,
                -38, -42, -11, 38, 22, 29, -21, -103, 85, -22, -21, -90, -118, -117, 105, 71, 43, -28, 34, -127, -2,
                -127, -2, 106, -41, -87, 49, 19, -120, 19, -120, 54, -87, -81, -93 }), false, 1,
                "0xc1dad6f526161deb9955eaeba68a8b69472be422");
        p.setPeerId("0xc1dad6f526161deb9955eaeba68a8b69472be422");
        byte[] b = p.toByteArray();
        new DeviceWakeupGCMRequestMessage(b, p.getHeaderSize() + 1);
        System.out.println(p);
    }

    public int getDeviceIdtoWakeUp() {
        return this.deviceIdtoWakeUp;
    }

    public String getPeerIdToWakeUp() {
        return this.peerIdToWakeUp;
    }

    @Override
    public String toString() {
        return "DeviceWakeupGCMRequestMessage [peerIdAddressToWakeUp=" + peerIdAddressToWakeUp + ", peerIdToWakeUp="
                + peerIdToWakeUp + ", isUrgent=" + isUrgent + ", deviceIdtoWakeUp=" + deviceIdtoWakeUp + "]";
    }

}
