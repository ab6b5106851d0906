/*
 * Carries a uid and a code as a message tagged 'W', each written as a 4-byte length followed by
 * its bytes, with the uid first. The uid is encoded and decoded as UTF-8, while the code uses the
 * platform default charset on both sides. The constructor turns null arguments into empty strings
 * so toByteArray can take their bytes; the setters do not apply that substitution.
 */
package com.sb.platform.core.messages;

import com.sb.platform.core.util.Utils;

import java.nio.charset.Charset;

public class RegisterCodeConfirmMessage extends AbstractMessage {

	private String uid;

	/**
	 * @return the code
	 */
	public String getCode() {
		return code;
	}

	/**
	 * @param code the code to set
	 */
	public void setCode(String code) {
		this.code = code;
	}

	private String code;
	
	public RegisterCodeConfirmMessage(String uid,String code)
	{
		this.uid = uid == null ? "" : uid;
		this.code=code == null ? "" : code;
		
	}

	/**
	 * Reads the uid length and its UTF-8 bytes, then the code length and its bytes, starting just
	 * after the tag byte.
	 */
	public RegisterCodeConfirmMessage(byte[] byteArray, int offset)
	{
		int uidLenght = Utils.byteArrayToInteger(byteArray, offset);
		offset += 4;
		byte[] uidBytes = new byte[uidLenght];
		System.arraycopy(byteArray, offset, uidBytes, 0 , uidLenght);	
		offset += uidLenght;
		uid = new String(uidBytes,Charset.forName("UTF-8"));
		
		int codeLenght = Utils.byteArrayToInteger(byteArray, offset);
		offset += 4;
		byte[] codeBytes = new byte[codeLenght];
		System.arraycopy(byteArray, offset, codeBytes, 0 , codeLenght);
		code = new String(codeBytes);
	}

	@Override
	public byte[] toByteArray() {
		byte[] uidBytes = uid.getBytes(Charset.forName("UTF-8"));
		byte[] codeBytes = code.getBytes();
		// Example: uid "ab" and code "123" give header + 1 + 4 + 2 + 4 + 3 = header + 14 bytes.
		byte[] out = new byte[getHeaderSize() + 1 + 4 + uidBytes.length
		        + 4 + codeBytes.length];
		int offset = super.toByteArray(out, 0);
		out[offset++] = 'W';
		
		offset = Utils.integerToByteArray(uidBytes.length, out, offset);
		System.arraycopy(uidBytes, 0, out, offset, uidBytes.length);
		offset += uidBytes.length;
		
		offset = Utils.integerToByteArray(codeBytes.length, out, offset);
		System.arraycopy(codeBytes, 0, out, offset, codeBytes.length);
		
		return out;
	}


	public String getuid() {
		return uid;
	}

	public void setuid(String uid) {
		this.uid = uid;
	}

	@Override
	public String toString() {
		// Only the uid appears in the text; the code is left out.
		return "RegisterCodeConfirm [uid=" + uid + "]";
	}
}
