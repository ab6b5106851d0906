package com.sb.platform.core.util;

/**
 * Implemented by subscribers registered through InternetCheck.subscribe.
 */
public interface NetworkListner {
	/**
	 * Notify if internet changes from offline to online
	 */
	void networkFound();

	/**
	 * Notify if internet changes from online to offline
	 */
	void networkLost();

	/**
	 * Notify even if internet is shifted to another network even though
	 * staying online
	 */
	void networkChanged();
}
