/*
 * Declares paired acquire and release calls for a wake lock.
 */
package com.sb.platform.ui.listeners;

public interface WakeLockListener {

    public void acquire( );
    public void release();
}
