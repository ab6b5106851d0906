/* Stand-in for TomP2P (not served by Maven Central): only what the project calls, written from its callers. */
package net.tomp2p.p2p;

import java.io.IOException;

import net.tomp2p.connection.ChannelClientConfiguration;
import net.tomp2p.connection.ChannelServerConficuration;
import net.tomp2p.peers.Number160;

public class PeerBuilder {

	private final Number160 peerId;
	private int port;

	public PeerBuilder(Number160 peerId) {
		this.peerId = peerId;
	}

	public static ChannelServerConficuration createDefaultChannelServerConfiguration() {
		return new ChannelServerConficuration();
	}

	public static ChannelClientConfiguration createDefaultChannelClientConfiguration() {
		return new ChannelClientConfiguration();
	}

	/** The TCP port to listen on; 0 takes a free one. */
	public PeerBuilder ports(int port) {
		this.port = port;
		return this;
	}

	public Peer start() throws IOException {
		return new Peer(peerId, port);
	}
}
