/*
 * Declares event callbacks that take either one notification with its device or an array of
 * notifications.
 */
package com.sb.platform.ui.listeners;

import com.sb.platform.core.SBDevice;
import com.sb.platform.notification.SBNotification;

public interface NotificationEventListener {
    public void onEvent( SBNotification sbNotification, SBDevice sbDevice );
    public void onEvent( SBNotification[] sbNotification );
}
