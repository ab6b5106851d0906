/*
 * Declares one callback, noify, that receives a contact's information.
 */
package com.sb.platform.ui.listeners;

import com.sb.platform.core.SBContactInfo;

public interface LanNotificationListner {
	public void noify(SBContactInfo contactInfo);
}
