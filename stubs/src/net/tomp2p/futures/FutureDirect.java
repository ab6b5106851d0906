/* Stand-in for TomP2P (not served by Maven Central): only what the project calls, written from its callers. */
package net.tomp2p.futures;

import net.tomp2p.message.Buffer;

/** A direct message: the reply's buffer, null when the peer replied with nothing. */
public class FutureDirect extends BaseFuture<FutureDirect> {

	private Buffer buffer;

	public Buffer buffer() {
		return buffer;
	}

	public FutureDirect reply(Buffer buffer) {
		this.buffer = buffer;
		return succeeded();
	}
}
