/*
 * Value record for one host on the hotspot, holding an IP address, a hardware address, a device
 * string and a reachability flag, all set in the constructor and read through getters. Equality
 * rests on the two addresses alone, so equals and hashCode agree.
 */
package com.galrario.wifi.api;

/**
 * Holds the details of the connected host
 * 
 */
public class HotspotDevice {
    private String IpAddr;
    private String HWAddr;
    private String Device;
    private boolean isReachable;

    public HotspotDevice(String ipAddr, String hWAddr, String device,
            boolean isReachable) {
        IpAddr = ipAddr;
        HWAddr = hWAddr;
        Device = device;
        this.isReachable = isReachable;
    }

    public String getIpAddr() {
        return IpAddr;
    }

    public String getHWAddr() {
        return HWAddr;
    }

    public String getDevice() {
        return Device;
    }

    public boolean isReachable() {
        return isReachable;
    }

    @Override
    public int hashCode() {
        // Only the two addresses feed the hash, matching equals; a host whose reachability changes
        // still hashes the same.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((IpAddr == null) ? 0 : IpAddr.hashCode());
        result = prime * result + ((HWAddr == null) ? 0 : HWAddr.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class comparison, so a subclass instance never equals a plain HotspotDevice.
        if (getClass() != obj.getClass())
            return false;
        HotspotDevice other = (HotspotDevice) obj;
        // The IP address and the hardware address are both compared
        if (IpAddr == null) {
            // A null address matches only another null address.
            if (other.IpAddr != null)
                return false;
        } else if (!IpAddr.equals(other.IpAddr))
            return false;
        if (HWAddr == null) {
            if (other.HWAddr != null)
                return false;
        } else if (!HWAddr.equals(other.HWAddr))
            return false;
        return true;
    }

    @Override
    public String toString() {
        // Prints all four fields, including the two that equality ignores.
        return "HotspotDevice [IpAddr=" + IpAddr + ", HWAddr=" + HWAddr
                + ", Device=" + Device + ", isReachable=" + isReachable + "]";
    }

}
