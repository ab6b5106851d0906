/*
 * Declares callbacks for showing a connecting state and reporting platform connection.
 */
package com.sb.platform.common;

public interface IPlatformConnected{
	 void showConnectingIcon();
	 void platformConnected();
}
