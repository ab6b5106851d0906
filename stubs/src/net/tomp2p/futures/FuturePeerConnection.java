/* Stand-in for TomP2P (not served by Maven Central): only what the project calls, written from its callers. */
package net.tomp2p.futures;

import net.tomp2p.peers.PeerAddress;

/** A kept connection to one peer; messages open their own socket, so this only tracks open or closed. */
public class FuturePeerConnection extends BaseFuture<FuturePeerConnection> {

	private final PeerAddress remotePeer;
	private final PeerConnection peerConnection = new PeerConnection();

	public FuturePeerConnection(PeerAddress remotePeer) {
		this.remotePeer = remotePeer;
		succeeded();
	}

	public PeerAddress remotePeer() {
		return remotePeer;
	}

	public PeerConnection peerConnection() {
		return peerConnection;
	}

	public void close() {
		peerConnection.open = false;
	}

	public static class PeerConnection {
		private volatile boolean open = true;

		public boolean isOpen() {
			return open;
		}
	}
}
