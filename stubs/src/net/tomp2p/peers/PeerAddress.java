/* Stand-in for TomP2P (not served by Maven Central): only what the project calls, written from its callers. */
package net.tomp2p.peers;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * A peer's id, address and ports, and the relays that forward to it. Its byte form: a flags byte
 * (0x01 the address is IPv6, 0x08 relayed), a byte whose top three bits count the relays, the
 * 20-byte id, TCP and UDP port (2 bytes each), the address (4 or 16 bytes), then per relay its
 * TCP and UDP port and IPv4 address.
 */
public class PeerAddress implements Serializable {

	private static final long serialVersionUID = 1L;
	private static final int IPV6 = 0x01;
	private static final int RELAYED = 0x08;

	private final Number160 peerId;
	private final InetAddress inetAddress;
	private final int tcpPort;
	private final int udpPort;
	private final boolean relayed;
	private final List<PeerSocketAddress> relays;

	public PeerAddress(Number160 peerId, InetAddress inetAddress, int tcpPort, int udpPort) {
		this(peerId, inetAddress, tcpPort, udpPort, false, new ArrayList<PeerSocketAddress>());
	}

	public PeerAddress(Number160 peerId, InetSocketAddress socketAddress) {
		this(peerId, socketAddress.getAddress(), socketAddress.getPort(), socketAddress.getPort());
	}

	private PeerAddress(Number160 peerId, InetAddress inetAddress, int tcpPort, int udpPort, boolean relayed,
			List<PeerSocketAddress> relays) {
		this.peerId = peerId;
		this.inetAddress = inetAddress;
		this.tcpPort = tcpPort;
		this.udpPort = udpPort;
		this.relayed = relayed;
		this.relays = relays;
	}

	public PeerAddress(byte[] bytes) {
		int flags = bytes[0];
		int relayCount = (bytes[1] & 0xFF) >>> 5;
		peerId = new Number160(bytes, 2, Number160.BYTE_ARRAY_SIZE);
		int offset = 2 + Number160.BYTE_ARRAY_SIZE;
		tcpPort = port(bytes, offset);
		udpPort = port(bytes, offset + 2);
		offset += 4;
		int addressLength = (flags & IPV6) != 0 ? 16 : 4;
		inetAddress = address(bytes, offset, addressLength);
		offset += addressLength;
		relayed = (flags & RELAYED) != 0;
		relays = new ArrayList<PeerSocketAddress>();
		for (int i = 0; i < relayCount; i++, offset += 8) {
			relays.add(new PeerSocketAddress(address(bytes, offset + 4, 4), port(bytes, offset), port(bytes, offset + 2)));
		}
	}

	private static int port(byte[] bytes, int offset) {
		return ((bytes[offset] & 0xFF) << 8) | (bytes[offset + 1] & 0xFF);
	}

	private static InetAddress address(byte[] bytes, int offset, int length) {
		try {
			return InetAddress.getByAddress(Arrays.copyOfRange(bytes, offset, offset + length));
		} catch (UnknownHostException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public byte[] toByteArray() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] address = inetAddress.getAddress();
		out.write((address.length == 16 ? IPV6 : 0) | (relayed ? RELAYED : 0));
		out.write(relays.size() << 5);
		out.write(peerId.toByteArray(), 0, Number160.BYTE_ARRAY_SIZE);
		writePorts(out, tcpPort, udpPort);
		out.write(address, 0, address.length);
		for (PeerSocketAddress relay : relays) {
			writePorts(out, relay.tcpPort(), relay.udpPort());
			out.write(relay.inetAddress().getAddress(), 0, 4);
		}
		return out.toByteArray();
	}

	private static void writePorts(ByteArrayOutputStream out, int tcp, int udp) {
		out.write(tcp >>> 8);
		out.write(tcp);
		out.write(udp >>> 8);
		out.write(udp);
	}

	public Number160 peerId() {
		return peerId;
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

	public boolean isRelayed() {
		return relayed;
	}

	public int relaySize() {
		return relays.size();
	}

	public Collection<PeerSocketAddress> peerSocketAddresses() {
		return relays;
	}

	/** The same peer reached through these relays (none: directly). */
	public PeerAddress changePeerSocketAddresses(Collection<PeerSocketAddress> socketAddresses) {
		return new PeerAddress(peerId, inetAddress, tcpPort, udpPort, !socketAddresses.isEmpty(),
				new ArrayList<PeerSocketAddress>(socketAddresses));
	}

	public PeerAddress changeAddress(InetAddress address) {
		return new PeerAddress(peerId, address, tcpPort, udpPort, relayed, relays);
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof PeerAddress && Arrays.equals(toByteArray(), ((PeerAddress) other).toByteArray());
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(toByteArray());
	}

	@Override
	public String toString() {
		return "paddr[" + peerId + "," + inetAddress.getHostAddress() + ":" + tcpPort + "/" + udpPort
				+ (relayed ? ",relays=" + relays : "") + "]";
	}
}
