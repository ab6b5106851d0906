package com.sb.platform.core.util;

import java.util.Date;

/**
 * Static logging entry points. Callers pass message parts as varargs, optionally after an object.
 */
public class Console {
	public static void log(String... args) {
	}

	private static String getDateFormat() {
		Date date = new Date();
		return "[" + date.toGMTString() + "] ";
	}

	public static void log(Object object, String... args) {
	}

	public static void logError(Object object, String... args) {
	}

	public static void logError(String... args) {
	}

}
