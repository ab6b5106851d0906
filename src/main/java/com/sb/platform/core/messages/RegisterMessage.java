/*
 * Bundles a contact, an SMS flag, a unique id, an OS type and a device type into a message tagged
 * 'R'. The contact is turned into bytes through Utils object conversion and stored behind a 4-byte
 * length. The flag takes one byte, and each of the three strings is a 4-byte length plus UTF-8
 * bytes. The byte-array constructor reads these in the same order and wraps any conversion failure
 * in IllegalArgumentException, so a malformed payload makes construction fail. Only uniqueId is
 * defaulted from null to empty; osType and deviceType must be non-null before toByteArray is
 * called.
 */
package com.sb.platform.core.messages;

import com.sb.platform.core.SBContactInfo;
import com.sb.platform.core.util.Utils;

import java.io.IOException;
import java.nio.charset.Charset;

public class RegisterMessage extends AbstractMessage {

	SBContactInfo contactToRegister = null;
	private boolean isSms;
	private String uniqueId;
	private String osType;
	private String deviceType;

	public RegisterMessage(SBContactInfo contactToRegister, boolean isSms,
			String uniqueId, String osType,String deviceType) {
		this.contactToRegister = contactToRegister;
		this.isSms = isSms;
		this.uniqueId = uniqueId == null ? "" : uniqueId;
		this.osType = osType;
		this.deviceType=deviceType;
	}

	/**
	 * Field order is the contact length and bytes, then the flag byte, then uniqueId, osType and
	 * deviceType as length-prefixed UTF-8 strings.
	 */
	public RegisterMessage(byte[] byteArray, int offset) {
		int objectByteLength = Utils.byteArrayToInteger(byteArray, offset);

		offset += 4;
		byte[] objectBytes = new byte[objectByteLength];
		System.arraycopy(byteArray, offset, objectBytes, 0, objectByteLength);

		try {
			// Offset advances past the contact bytes only after conversion succeeds; if conversion
			// fails, the remaining fields are not read and the exception is rethrown.
			contactToRegister = (SBContactInfo) Utils
					.convertByteArrayToObject(objectBytes);
			offset += objectByteLength;
			// Any byte other than 1 reads as false.
			isSms = byteArray[offset++] == 1;
			int uniqueIdLenght = Utils.byteArrayToInteger(byteArray, offset);
			offset += 4;
			byte[] uniqueIdBytes = new byte[uniqueIdLenght];
			System.arraycopy(byteArray, offset, uniqueIdBytes, 0,
					uniqueIdLenght);
			offset += uniqueIdLenght;
			uniqueId = new String(uniqueIdBytes, Charset.forName("UTF-8"));

			int osTypeLenght = Utils.byteArrayToInteger(byteArray, offset);
			offset += 4;
			byte[] osTypeBytes = new byte[osTypeLenght];
			System.arraycopy(byteArray, offset, osTypeBytes, 0, osTypeLenght);
			offset += osTypeLenght;
			osType = new String(osTypeBytes, Charset.forName("UTF-8"));
			
			int deviceTypeLenght = Utils.byteArrayToInteger(byteArray, offset);
			offset += 4;
			byte[] deviceTypeBytes = new byte[deviceTypeLenght];
			System.arraycopy(byteArray, offset, deviceTypeBytes, 0, deviceTypeLenght);				
			deviceType = new String(deviceTypeBytes, Charset.forName("UTF-8"));

		} catch (ClassNotFoundException e) {
			// Both ClassNotFoundException and IOException from conversion are rethrown as
			// IllegalArgumentException with the original as cause.
			throw new IllegalArgumentException(e);
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public String getUniqueId() {
		return uniqueId;
	}

	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}

	public boolean isSms() {
		return isSms;
	}

	public void setSms(boolean isSms) {
		this.isSms = isSms;
	}

	public String getDeviceType() {
		return deviceType;
	}
	
	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}
	
	public String getOsType() {
		return osType;
	}

	public void setOsType(String osType) {
		this.osType = osType;
	}

	public SBContactInfo getContactToRegister() {
		return contactToRegister;
	}

	public void setContactToRegister(SBContactInfo contactToRegister) {
		this.contactToRegister = contactToRegister;
	}

	@Override
	public byte[] toByteArray() {
		// The contact bytes are produced first because their length is needed to size the output
		// array.
		byte[] contactToRegisterByteArray = null;
		try {
			contactToRegisterByteArray = Utils
					.convertObjectToByteArray(contactToRegister);
		} catch (IOException e) {
			e.printStackTrace();
		}
		byte[] uniqueIdBytes = uniqueId.getBytes(Charset.forName("UTF-8"));
		byte[] osTypeBytes = osType.getBytes(Charset.forName("UTF-8"));
		byte[] deviceTypeBytes = deviceType.getBytes(Charset.forName("UTF-8"));
		// Example: a 100-byte contact, a 2-byte uniqueId, a 3-byte osType and a 5-byte deviceType
		// give header + 1 + 4 + 100 + 1 + 4 + 2 + 4 + 3 + 4 + 5 = header + 128 bytes.
		byte[] out = new byte[getHeaderSize() + 1 + 4
				+ contactToRegisterByteArray.length + 1 + 4
				+ uniqueIdBytes.length + 4 + osTypeBytes.length+4+deviceTypeBytes.length ];
		int offset = super.toByteArray(out, 0);
		out[offset++] = 'R';

		offset = Utils.integerToByteArray(contactToRegisterByteArray.length,
				out, offset);
		System.arraycopy(contactToRegisterByteArray, 0, out, offset,
				contactToRegisterByteArray.length);
		offset += contactToRegisterByteArray.length;

		// The flag is written as 1 or 0, which matches the decoder's test for == 1.
		out[offset++] = (byte) (isSms() ? 1 : 0);

		offset = Utils.integerToByteArray(uniqueIdBytes.length, out, offset);
		System.arraycopy(uniqueIdBytes, 0, out, offset, uniqueIdBytes.length);
		offset += uniqueIdBytes.length;

		offset = Utils.integerToByteArray(osTypeBytes.length, out, offset);
		System.arraycopy(osTypeBytes, 0, out, offset, osTypeBytes.length);
		offset += osTypeBytes.length;
		
		offset = Utils.integerToByteArray(deviceTypeBytes.length, out, offset);
		// deviceType is the last field, so the returned offset is discarded.
		System.arraycopy(deviceTypeBytes, 0, out, offset, deviceTypeBytes.length);
		
		return out;
	}

	@Override
	public String toString() {
		return "RegisterMessage [contactToRegister=" + contactToRegister
				+ ", isSms=" + isSms + ", uniqueId=" + uniqueId + ", osType="
				+ osType +  ", deviceType=" + deviceType+ "]";
	}
}
