/*
 * Replies with a code-match flag and a device id under the tag 'S', laid out as one flag byte
 * followed by a 4-byte id.
 */
package com.sb.platform.core.messages;

import com.sb.platform.core.util.Utils;

public class RegisterReplyMessage extends AbstractMessage {

	private final boolean codeMatch;
	private int deviceId;

	public RegisterReplyMessage(boolean codeMatch, int deviceId) {
		this.codeMatch = codeMatch;
		this.deviceId = deviceId;
	}

	/**
	 * The flag sits at offset and the id starts one byte later; the flag is true only for the
	 * value 1.
	 */
	public RegisterReplyMessage(byte[] byteArray, int offset) {
		codeMatch = byteArray[offset] == 1;
		this.deviceId = Utils.byteArrayToInteger(byteArray, offset + 1);
	}

	@Override
	public byte[] toByteArray() {
		// The 6 is 1 tag byte + 1 flag byte + 4 id bytes.
		byte[] out = new byte[getHeaderSize() + 6];
		int offset = super.toByteArray(out, 0);
		out[offset++] = 'S';

		out[offset++] = (byte) (codeMatch ? 1 : 0);

		Utils.integerToByteArray(deviceId, out, offset);

		return out;
	}

	public boolean iscodeMatch() {
		return codeMatch;
	}

	/**
	 * Overrides the inherited accessor so the id comes from this message's own field.
	 */
	@Override
	public int getDeviceId() {
		return deviceId;
	}

	@Override
	public String toString() {
		return "RegisterReplyMessage [codeMatch=" + codeMatch + ", deviceId="
				+ deviceId + "]";
	}
}
