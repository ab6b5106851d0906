/*
 * Turns received bytes into a message object. message() checks the leading 0x15 marker and a
 * version byte of at most 1, then reads the 4-byte device id and the length-prefixed peer id. It
 * dispatches on the next byte, the type code, to the matching class, whose byte-array constructor
 * gets the offset just past that code, and then sets the device and peer id on the result.
 * getMessage wraps all of this, so any exception from the header checks or a constructor yields a
 * DummyMessage instead of propagating.
 */
package com.sb.platform.core.messages;

import com.sb.platform.core.util.Utils;

import java.security.InvalidParameterException;

public class MessageFactory {

	/**
	 * Never returns null. Any exception inside message() is replaced by a DummyMessage, the same
	 * type a 'D' code produces.
	 */
	public static AbstractMessage getMessage(byte[] byteArray, int offset) {
		AbstractMessage message = null;
		try {
			message = message(byteArray, offset);
		} catch (Exception ex) {
			message = new DummyMessage();
		}
		return message;
	}

	/**
	 * offset is where the 0x15 marker sits, which need not be zero.
	 */
	private static AbstractMessage message(byte[] byteArray, int offset) {

		if (byteArray[offset] != 0x15)
			throw new InvalidParameterException("SB messages must start with 0x15");
		if (byteArray[offset+1] > 1)
			throw new InvalidParameterException("I don't undestand this protocol version");

		AbstractMessage message = null;

		int _deviceId = 0;
		String _peerId = "";

		// Skips the marker and version bytes. Then come 4 bytes of device id, 4 bytes of peer id
		// length and the peer id itself. With offset 0 and a 3-byte peer id, the type code sits at
		// offset 13.
		offset += 2;

		_deviceId = Utils.byteArrayToInteger(byteArray, offset);

		offset += 4;

		int peeridLen = Utils.byteArrayToInteger(byteArray, offset);

		offset += 4;

		byte[] dst = new byte[peeridLen];
		System.arraycopy(byteArray, offset, dst, 0, dst.length);
		offset += dst.length;
		// The peer id is decoded with the platform default charset.
		_peerId = new String(dst);

		// Type codes are compared as characters and are case-sensitive, so 'b' and 'B' select
		// different classes.
		switch (byteArray[offset]) {
		case '0':
			message = new SBContactRequestMessage(byteArray, offset + 1);
			break;
		case '1':
			message = new SBContactReplyMessage(byteArray, offset + 1);
			break;
		case '2':
			message = new NotificationMessage(byteArray, offset + 1);
			break;
		case '3':
			message = new LanDownloadRequestMessage(byteArray, offset + 1);
			break;
		case '4':
			message = new PublicIPDownloadRequestMessage(byteArray, offset + 1);
			break;
		case '5':
			message = new PublicIPDownloadReplyMessage(byteArray, offset + 1);
			break;
		case 'A':
			message = new BGPingMessage(byteArray, offset + 1);
			break;
		case 'B':
			message = new BlockRequestMessage(byteArray, offset + 1);
			break;
		case 'C':
			message = new BlockReplyMessage(byteArray, offset + 1);
			break;
		case 'D':
			message = new DummyMessage();
			break;
		case 'E':
			message = new LanNotificationMessage(byteArray, offset + 1);
			break;
		case 'F':
			message = new FolderRequestMessage(byteArray, offset + 1);
			break;
		case 'G':
			message = new FolderReplyMessage(byteArray, offset + 1);
			break;
		case 'I':
			message = new PreviewImageRequestMessage(byteArray, offset + 1);
			break;
		case 'J':
			message = new PreviewImageReplyMessage(byteArray, offset + 1);
			break;
		case 'K':
			message = new BlockAttachRequestMessage(byteArray, offset + 1);
			break;
		case 'L':
			message = new SaveCircleRequestMessage(byteArray, offset + 1);
			break;
		case 'M':
			message = new ContactRequestMessage(byteArray, offset + 1);
			break;
		case 'N':
			message = new ContactReplyMessage(byteArray, offset + 1);
			break;
		case 'O':
			message = new SaveCircleReplyMessage(byteArray, offset + 1);
			break;
		case 'P':
			// extra bytes after the ping flag carry LAN data
			if(byteArray.length > offset+1+PingMessage.SIZE){
				message = new LANPingMessage(byteArray, offset + 1);
			}else{
				message = new PingMessage(byteArray, offset + 1);
			}
			break;
		case 'Q':
			message = new DeviceWakeupGCMRequestMessage(byteArray, offset + 1);
			break;
		case 'R':
			message = new RegisterMessage(byteArray, offset + 1);
			break;
		case 'S':
			message = new RegisterReplyMessage(byteArray, offset + 1);
			break;
		case 'T':
			message = new GCMPingMessage(byteArray, offset + 1);
			break;
		case 'U':
			message = new ContactsStatusRequestMessage(byteArray, offset + 1);
			break;
		case 'V':
			message = new ContactsStatusReplyMessage(byteArray, offset + 1);
			break;
		case 'W':
			message = new RegisterCodeConfirmMessage(byteArray, offset + 1);
			break;
		case 'X':
			message = new CarrierMessage(byteArray, offset + 1);
			break;
		case 'Y':
			message = new GCMDeviceRegisterMessage(byteArray, offset + 1);
			break;
		case 'Z':
			message = new GCMDeviceReplyMessage(byteArray, offset + 1);
			break;
		case 'b':
			message = new SendSmsInstallReplyMessage(byteArray, offset + 1);
			break;
		case 'c':
			message = new CircleSyncMessage(byteArray, offset + 1);
			break;
		case 'h':
			message = new DeviceIdMessage(byteArray, offset + 1);
			break;
		case 'j':
			message = new BlockContactRequestMessage(byteArray, offset + 1);
			break;
		case 'k':
			message = new BlockContactReplyMessage(byteArray, offset + 1);
			break;
		case 'o':
			message = new CircleSyncRequestMessage(byteArray, offset + 1);
			break;
		case 'r':
			message = new CircleSyncReplyMessage(byteArray, offset + 1);
			break;
		case 'v':
			message = new SendSmsInstallRequestMessage(byteArray, offset + 1);
			break;
		case 'w':
			message = new GCMDesktopMessage(byteArray, offset + 1);
			break;
			
		// An unknown code leaves message null. The setDeviceId call below then throws a
		// NullPointerException, which getMessage turns into a DummyMessage.
		default:
			break;

		}

		// These header fields are set only after construction, so constructors see just the body
		// and cannot use the device or peer id.
		message.setDeviceId(_deviceId);
		message.setPeerId(_peerId);

		return message;
	}
}
