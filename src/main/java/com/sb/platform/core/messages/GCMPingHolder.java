/*
 * A serializable value object grouping a peer id, a device id and a tomp2p PeerAddress. equals and
 * hashCode both use all three fields with null checks, so equal instances hash alike and can serve
 * as keys in hash-based collections.
 */
package com.sb.platform.core.messages;

import java.io.Serializable;

import net.tomp2p.peers.PeerAddress;

public class GCMPingHolder implements Serializable
{
    /**
     * A fixed value keeps serialized forms compatible when the class is recompiled without changes
     * to its fields.
     */
    private static final long serialVersionUID = 5398381486574013934L;
    private String peerId;
    private int deviceId;
    private PeerAddress peerAddress;

    public String getPeerId()
    {
        return peerId;
    }

    public int getDeviceId()
    {
        return deviceId;
    }

    public PeerAddress getPeerAddress()
    {
        return peerAddress;
    }

    public GCMPingHolder(String peerId, int deviceId, PeerAddress peerAddress)
    {
        this.peerId = peerId;
        this.deviceId = deviceId;
        this.peerAddress = peerAddress;
    }

    /**
     * Combines the fields with the multiplier 31, counting nulls as 0. For example, with deviceId
     * 2 and both references null: 31*1+2 = 33, then 33*31 = 1023, then 1023*31 = 31713.
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + deviceId;
        result = prime * result + ((peerAddress == null) ? 0 : peerAddress.hashCode());
        result = prime * result + ((peerId != null) ? peerId.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Comparing getClass() makes an instance equal only to objects of exactly this class, so a
        // subclass instance never compares equal.
        if (getClass() != obj.getClass())
            return false;
        GCMPingHolder other = (GCMPingHolder) obj;
        if (deviceId != other.deviceId)
            return false;
        if (peerAddress == null)
        {
            if (other.peerAddress != null)
                return false;
        }
        else if (!peerAddress.equals(other.peerAddress))
            return false;
        if (peerId == null)
        {
            if (other.peerId != null)
                return false;
        }
        else if (!peerId.equals(other.peerId))
            return false;
        return true;
    }

    @Override
    public String toString()
    {
        return "GCMPingHolder [peerId=" + peerId + ", deviceId=" + deviceId + ", peerAddress=" + peerAddress + "]";
    }

}
