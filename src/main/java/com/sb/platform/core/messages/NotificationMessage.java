/*
 * Carries a request flag and a list of strings as a '2' message. After the type byte come the flag
 * byte, a 4-byte count, and each string as a 4-byte length and its bytes. The byte-array
 * constructor reads these back in the same order.
 */
package com.sb.platform.core.messages;

import com.sb.platform.core.util.Utils;

import java.util.Arrays;

public class NotificationMessage extends AbstractMessage {

	private String[] messages;
	private boolean request;

	public NotificationMessage(boolean request, String[] message) {
		this.messages = message;
		this.request = request;
	}

	public NotificationMessage(byte[] byteArray, int offset) {
		// This flag is the reverse of PingMessage's: 0 means request and 1 means reply, matching
		// toByteArray.
		this.request = byteArray[offset] == 0;
		int len = Utils.byteArrayToInteger(byteArray, offset += 1);
		offset += 4;
		messages = new String[len];
		for (int i = 0; i < len; i++) {
			int size = Utils.byteArrayToInteger(byteArray, offset);
			offset += 4;
			byte[] dst = new byte[size];
			System.arraycopy(byteArray, offset, dst, 0, dst.length);
			messages[i] = new String(dst);
			offset += size;
		}
	}

	public boolean isRequest() {
		return request;
	}

	public void setRequest(boolean request) {
		this.request = request;
	}

	public String[] getMessages() {
		return messages;
	}

	public void setMessages(String[] messages) {
		this.messages = messages;
	}

	public byte[] toByteArray() {
		// Each string takes 4 bytes for its length prefix plus its bytes. For {"hi","abc"} that is
		// 8+2+3 = 13, so the buffer is the header plus 1+1+4+13. Both ends use the platform
		// default charset.
		int size = messages.length * 4;
		for (String m : messages) {
			size += m.getBytes().length;
		}
		byte[] out = new byte[getHeaderSize() + 1 + 1 + 4 + size];
		int offset = super.toByteArray(out, 0);
		out[offset++] = '2';
		out[offset++] = (byte) (this.request ? 0 : 1);
		offset = Utils.integerToByteArray(messages.length, out, offset);
		for (String m : messages) {
			byte[] dst = m.getBytes();
			offset = Utils.integerToByteArray(dst.length, out, offset);
			System.arraycopy(dst, 0, out, offset, dst.length);
			offset += dst.length;
		}
		return out;
	}

	@Override
	public String toString() {
		return "NotificationMessage [request=" + request + ", messages=" + Arrays.toString(messages) + "]";
	}

}
