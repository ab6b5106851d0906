package com.sb.platform.core.util;

import com.sb.platform.core.SBDevice;

/**
 * Single-method callback that receives an SBDevice.
 */
public interface RemoteContactListener {
	void notifiy(SBDevice device);
}
