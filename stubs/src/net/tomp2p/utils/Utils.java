/* Stand-in for TomP2P (not served by Maven Central): only what the project calls, written from its callers. */
package net.tomp2p.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import net.tomp2p.peers.Number160;

public class Utils {

	/** The SHA-1 of the string's UTF-8 bytes as a 160-bit number. */
	public static Number160 makeSHAHash(String string) {
		try {
			return new Number160(MessageDigest.getInstance("SHA-1").digest(string.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
