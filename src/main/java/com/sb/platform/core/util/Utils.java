package com.sb.platform.core.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.InetAddress;
import java.net.UnknownHostException;

import net.tomp2p.peers.Number160;

import com.sb.platform.core.SBContactInfo;
import com.sb.platform.core.SBDevice;
import com.sb.platform.core.ShareCircle;

/**
 * Byte codecs of the message frames (big-endian), Java serialization of their payloads and the
 * rules about the built-in Shareboard account.
 */
public class Utils {

	/** The number the Shareboard account registers with; a phone that registers it becomes "testuser". */
	public static final String SHAREBOARD_UID = "0_0000000000";
	/** The uid the Shareboard account is known by to every other user. */
	public static final String SHAREBOARD_PEER_UID = "testuser";

	/** Writes value as 4 bytes at offset and returns the offset after them. */
	public static int integerToByteArray(int value, byte[] out, int offset) {
		for (int i = 3; i >= 0; i--) {
			out[offset++] = (byte) (value >>> (i * 8));
		}
		return offset;
	}

	public static int byteArrayToInteger(byte[] in, int offset) {
		return (int) byteArrayToNumber(in, offset, 4);
	}

	/** Writes value as 8 bytes at offset and returns the offset after them. */
	public static int longToByteArray(long value, byte[] out, int offset) {
		for (int i = 7; i >= 0; i--) {
			out[offset++] = (byte) (value >>> (i * 8));
		}
		return offset;
	}

	public static long byteArrayToLong(byte[] in, int offset) {
		return byteArrayToNumber(in, offset, 8);
	}

	private static long byteArrayToNumber(byte[] in, int offset, int length) {
		long value = 0;
		for (int i = 0; i < length; i++) {
			value = (value << 8) | (in[offset + i] & 0xFF);
		}
		return value;
	}

	public static byte[] convertObjectToByteArray(Object object) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(object);
		out.close();
		return bytes.toByteArray();
	}

	/** Reads a payload from another peer; only java.lang, java.util and platform classes are allowed. */
	public static Object convertByteArrayToObject(byte[] data) throws IOException, ClassNotFoundException {
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data)) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				String name = desc.getName().replaceFirst("^\\[+L?", "").replace(";", "");
				if (name.length() > 1 && !name.startsWith("java.lang.") && !name.startsWith("java.util.")
						&& !name.startsWith("com.sb.platform.")) {
					throw new InvalidClassException(desc.getName(), "class not allowed");
				}
				return super.resolveClass(desc);
			}

			@Override
			protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
				throw new InvalidClassException("proxy classes not allowed");
			}
		};
		try {
			return in.readObject();
		} finally {
			in.close();
		}
	}

	/** True for the number the Shareboard account registers with. */
	public static boolean isShareboardUser(String uid) {
		return SHAREBOARD_UID.equals(uid);
	}

	public static boolean isShareboardUser(SBContactInfo contact) {
		return isShareboardPeerId(contact.getPeerId());
	}

	public static boolean isShareboardUser(SBDevice device) {
		return isShareboardPeerId(device.getPeerId());
	}

	private static boolean isShareboardPeerId(String peerId) {
		return Number160.getNumberFromUid(SHAREBOARD_PEER_UID).toString().equals(peerId);
	}

	public static String domainToIp(String host) throws UnknownHostException {
		return InetAddress.getByName(host).getHostAddress();
	}

	/**
	 * The device of sender that shares files with the user myPeerId (directly or through the
	 * Public circle), or -1 when none of its devices does.
	 */
	public static int senNotification(SBContactInfo sender, String myPeerId, Integer myDeviceId) {
		if (sender.getSbdevices() == null) {
			return -1;
		}
		for (SBDevice device : sender.getSbdevices().values()) {
			if (device == null || device.getShareCircles() == null) {
				continue;
			}
			for (ShareCircle circle : device.getShareCircles()) {
				boolean forMe = circle.getCirclePeers() != null
						&& (circle.getCirclePeers().contains(myPeerId) || circle.getCirclePeers().contains("sablog"));
				if (forMe && circle.getShareSnapshots() != null && !circle.getShareSnapshots().isEmpty()) {
					return device.getDeviceId();
				}
			}
		}
		return -1;
	}
}
