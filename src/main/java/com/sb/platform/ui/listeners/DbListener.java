/*
 * Declares the database lookups and updates for contacts and their devices, keyed by peer id and,
 * for a single device, also by a device id.
 */
package com.sb.platform.ui.listeners;

import com.sb.platform.core.SBContactInfo;
import com.sb.platform.core.SBDevice;

import java.util.ArrayList;

public interface DbListener {

    public SBContactInfo getContactInfo(String peerId);
    public ArrayList<SBDevice> getAllContactDevices(String peerId);
    public void updateStatus( SBDevice device );
    public void updatePeerAddressAndStatus( SBDevice device );
    public SBDevice getDevice( String peerId, int deviceId );
}
