/*
 * Carries an array of GCMPingHolder objects as a 'T' message. toByteArray converts each holder to
 * bytes with Utils and writes them after the common header as a holder count, then a length and
 * the bytes for each holder. The byte-array constructor walks that same layout back into holders.
 * Nothing but the length prefixes marks where one holder ends and the next begins, so both sides
 * must keep this order.
 */
package com.sb.platform.core.messages;

import com.sb.platform.core.util.Utils;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Arrays;

import net.tomp2p.peers.PeerAddress;

public class GCMPingMessage extends AbstractMessage {

	/**
	 * The order of this array is the order the holders are written to and read from the wire.
	 */
	private GCMPingHolder[] wokenContactGCMPingHolderes;

	public GCMPingMessage(GCMPingHolder gcmPingHolder) {
		this(new GCMPingHolder[]{gcmPingHolder});
	}
	
	public GCMPingMessage(GCMPingHolder[] gcmPingHolder) {
		this.wokenContactGCMPingHolderes = gcmPingHolder;
	}
	
	/**
	 * 
	 * @param byteArray
	 * @param offset
	 *            This must be the offset right after the message type byte
	 */
	public GCMPingMessage(byte[] byteArray, int offset) {
		// The count comes first, then each pass reads a 4-byte length and that many bytes, so
		// offset must land exactly on the next length prefix.
		int len = Utils.byteArrayToInteger(byteArray, offset);
		offset+=4;
		wokenContactGCMPingHolderes = new GCMPingHolder[len];
		for(int i=0;i<len;i++){
			int pSize = Utils.byteArrayToInteger(byteArray, offset);
			offset+=4;
			byte[] dst = new byte[pSize];
			System.arraycopy(byteArray, offset, dst, 0, dst.length);
			try {
				this.wokenContactGCMPingHolderes[i] = (GCMPingHolder) Utils.convertByteArrayToObject(dst);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			offset += pSize;
		}
	}

	public byte[] toByteArray() {
		// The size starts at 4 bytes per holder for the length prefixes, and the loop adds each
		// blob's length. For one 100-byte holder, size is 104, and the buffer is the header plus 1
		// type byte, 4 count bytes and 104.
		int size = wokenContactGCMPingHolderes.length * 4;
		byte[][] toSend = new byte[wokenContactGCMPingHolderes.length][];
		for(int i=0; i<wokenContactGCMPingHolderes.length;i++){
			try {
				toSend[i] = Utils.convertObjectToByteArray(wokenContactGCMPingHolderes[i]);
			} catch (IOException e) {
				e.printStackTrace();
			}
			size += (toSend[i]).length;
		}
		
		byte[] out = new byte[
		       getHeaderSize() + 1 + 4 + size];
		
		int offset = super.toByteArray(out, 0);
		out[offset++] = 'T'; // Has a bunch of Google cloud messaging handlers
		offset = Utils.integerToByteArray(wokenContactGCMPingHolderes.length, out, offset);
		for(int i=0;i<toSend.length;i++){
			offset = Utils.integerToByteArray(toSend[i].length, out, offset);
			System.arraycopy(toSend[i], 0, out, offset, toSend[i].length);
			offset += toSend[i].length;
		}
		return out;
	}

	public GCMPingHolder[] getWokenContactGCMPingHolderes() {
		return wokenContactGCMPingHolderes;
	}

	@Override
	public String toString() {
		return "GCMPingMessage [wokenContactGCMPingHolderes=" + Arrays
				.toString(wokenContactGCMPingHolderes) + "]";
	}
	
	/**
	 * Encodes one holder and decodes it again from just past the type byte, then prints the
	 * result.
	 */
	public static void main(final String[] args) throws UnknownHostException {
		
		String peerId = "0xc1dad6f526161deb9955eaeba68a8b69472be422";
		
		GCMPingHolder[] holder = {new GCMPingHolder(peerId, 2,
				new PeerAddress(new byte[]{8, 32, -63, -38, -42, -11, 38, 22, 29, -21, -103, 
						85, -22, -21, -90, -118, -117, 105, 71, 43, -28, 34, -127, -2, -127, -2,
						106, -41, -87, 49, 19, -120, 19, -120, 54, -87, -81, -93}))};
		
		GCMPingMessage ldrm = new GCMPingMessage(holder);
		ldrm.setPeerId(peerId);
		GCMPingMessage ss = new GCMPingMessage(ldrm.toByteArray(), ldrm.getHeaderSize() + 1);
		
		System.out.println(ss);
	}
	
}
