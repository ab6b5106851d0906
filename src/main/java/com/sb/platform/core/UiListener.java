/*
 * Callback invoked with no arguments when the connection state changes.
 */
package com.sb.platform.core;

public interface UiListener {
	public void connectionStateChanged();
}
