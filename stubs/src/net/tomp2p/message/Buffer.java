/* Stand-in for TomP2P (not served by Maven Central): only what the project calls, written from its callers. */
package net.tomp2p.message;

import io.netty.buffer.ByteBuf;

public class Buffer {

	private final ByteBuf buffer;

	public Buffer(ByteBuf buffer) {
		this.buffer = buffer;
	}

	public ByteBuf buffer() {
		return buffer;
	}
}
