/* Stand-in for TomP2P (not served by Maven Central): only what the project calls, written from its callers. */
package net.tomp2p.p2p.builder;

import java.io.IOException;

import net.tomp2p.futures.FutureDiscover;
import net.tomp2p.p2p.Peer;
import net.tomp2p.peers.PeerAddress;

/** Asks a known peer for the address it sees this peer at, and takes that address on. */
public class DiscoverBuilder {

	private final Peer peer;
	private PeerAddress known;
	private int timeoutSeconds = 5;

	public DiscoverBuilder(Peer peer) {
		this.peer = peer;
	}

	public DiscoverBuilder peerAddress(PeerAddress known) {
		this.known = known;
		return this;
	}

	public DiscoverBuilder discoverTimeoutSec(int seconds) {
		this.timeoutSeconds = seconds;
		return this;
	}

	public FutureDiscover start() {
		final FutureDiscover future = new FutureDiscover();
		peer.execute(new Runnable() {
			public void run() {
				try {
					PeerAddress seen = new PeerAddress(peer.request(known, Peer.DISCOVER, new byte[0], timeoutSeconds * 1000,
							timeoutSeconds * 1000).bytes);
					peer.peerAddress(peer.peerAddress().changeAddress(seen.inetAddress()));
					future.discovered(seen);
				} catch (IOException e) {
					future.failed(e.toString());
				}
			}
		});
		return future;
	}
}
