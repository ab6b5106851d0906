package com.sb.platform.core.util;

/**
 * Carries no message; toString supplies fixed text instead.
 */
public class NoNetworkException extends Exception {
	private static final long serialVersionUID = 1L;

	@Override
	public String toString() {
		return "Internet is not available";
	}

}
