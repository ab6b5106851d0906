/* Stand-in for TomP2P (not served by Maven Central): only what the project calls, written from its callers. */
package net.tomp2p.peers;

import java.io.Serializable;
import java.net.InetAddress;

/** An address and its TCP and UDP ports, such as one of a peer's relays. */
public class PeerSocketAddress implements Serializable {

	private static final long serialVersionUID = 1L;
	private final InetAddress inetAddress;
	private final int tcpPort;
	private final int udpPort;

	public PeerSocketAddress(InetAddress inetAddress, int tcpPort, int udpPort) {
		this.inetAddress = inetAddress;
		this.tcpPort = tcpPort;
		this.udpPort = udpPort;
	}

	public InetAddress inetAddress() {
		return inetAddress;
	}

	public int tcpPort() {
		return tcpPort;
	}

	public int udpPort() {
		return udpPort;
	}

	@Override
	public String toString() {
		return inetAddress.getHostAddress() + ":" + tcpPort + "/" + udpPort;
	}
}
