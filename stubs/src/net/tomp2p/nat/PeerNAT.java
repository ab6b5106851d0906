/* Stand-in for TomP2P (not served by Maven Central): only what the project calls, written from its callers. */
package net.tomp2p.nat;

import java.util.ArrayList;
import java.util.List;

import net.tomp2p.futures.BaseFutureAdapter;
import net.tomp2p.futures.FutureDiscover;
import net.tomp2p.p2p.Peer;
import net.tomp2p.peers.PeerAddress;

/**
 * NAT traversal as it is here, where every peer is reached directly: relays are kept but idle;
 * port forwarding and relaying succeed when discovery did, and fail with it.
 */
public class PeerNAT {

	private final Peer peer;
	private final List<PeerAddress> relays = new ArrayList<PeerAddress>();

	PeerNAT(Peer peer) {
		this.peer = peer;
	}

	public void addRelay(PeerAddress relay) {
		relays.add(relay);
	}

	public List<PeerAddress> relays() {
		return relays;
	}

	public FutureNAT startSetupPortforwarding(FutureDiscover discover) {
		final FutureNAT future = new FutureNAT();
		discover.addListener(new BaseFutureAdapter<FutureDiscover>() {
			public void operationComplete(FutureDiscover done) {
				future.done(done);
			}
		});
		return future;
	}

	public FutureRelayNAT startRelay(FutureDiscover discover, FutureNAT portForwarding) {
		final FutureRelayNAT future = new FutureRelayNAT();
		discover.addListener(new BaseFutureAdapter<FutureDiscover>() {
			public void operationComplete(FutureDiscover done) {
				future.done(done);
			}
		});
		return future;
	}
}
