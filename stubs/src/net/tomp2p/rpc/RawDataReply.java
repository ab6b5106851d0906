/* Stand-in for TomP2P (not served by Maven Central): only what the project calls, written from its callers. */
package net.tomp2p.rpc;

import net.tomp2p.message.Buffer;
import net.tomp2p.peers.PeerAddress;

/** Answers a direct message; the sender is the address as this peer saw it. */
public interface RawDataReply {

	Buffer reply(PeerAddress sender, Buffer requestBuffer, boolean complete) throws Exception;
}
