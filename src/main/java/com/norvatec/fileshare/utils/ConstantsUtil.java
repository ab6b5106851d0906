/*
 * Defines one shared integer request code, REQUEST_PICK_FILE, set to 777.
 */
package com.norvatec.fileshare.utils;

public class ConstantsUtil {
	public static final int REQUEST_PICK_FILE = 777;
}
