/*
 * Declares a single callback, getContact, that receives a message string.
 */
package com.sb.platform.ui.listeners;

public interface DesktopGcmListner {
	void getContact(String message);
}
