/*
 * Result channel for platform calls: onSuccess accepts a value of any type, and onFailure accepts
 * a Throwable.
 */
package com.sb.platform.platforminterface;

public interface SBClientCallback {
    public <T> void onSuccess(T t);

    public void onFailure(Throwable exception);


}
