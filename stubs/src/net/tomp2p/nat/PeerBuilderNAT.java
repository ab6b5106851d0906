/* Stand-in for TomP2P (not served by Maven Central): only what the project calls, written from its callers. */
package net.tomp2p.nat;

import net.tomp2p.p2p.Peer;

public class PeerBuilderNAT {

	private final Peer peer;

	public PeerBuilderNAT(Peer peer) {
		this.peer = peer;
	}

	public PeerNAT start() {
		return new PeerNAT(peer);
	}
}
