/* Stand-in for TomP2P (not served by Maven Central): only what the project calls, written from its callers. */
package net.tomp2p.futures;

import net.tomp2p.peers.PeerAddress;

/** Asking a known peer how it sees this one: this peer's address as seen from there. */
public class FutureDiscover extends BaseFuture<FutureDiscover> {

	private PeerAddress peerAddress;

	public PeerAddress peerAddress() {
		return peerAddress;
	}

	public FutureDiscover discovered(PeerAddress seen) {
		this.peerAddress = seen;
		return succeeded();
	}
}
