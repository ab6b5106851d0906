/* Stand-in for TomP2P (not served by Maven Central): only what the project calls, written from its callers. */
package net.tomp2p.p2p.builder;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.io.IOException;

import net.tomp2p.futures.FutureDirect;
import net.tomp2p.message.Buffer;
import net.tomp2p.p2p.Peer;
import net.tomp2p.peers.PeerAddress;

/** A direct message to one peer; without timeouts set it waits up to 30 s for each. */
public class SendDirectBuilder {

	private static final int DEFAULT_MILLIS = 30000;
	private final Peer peer;
	private final PeerAddress recipient;
	private Buffer buffer;
	private int idleTCPMillis = DEFAULT_MILLIS;
	private int connectionTimeoutTCPMillis = DEFAULT_MILLIS;

	public SendDirectBuilder(Peer peer, PeerAddress recipient) {
		this.peer = peer;
		this.recipient = recipient;
	}

	public SendDirectBuilder buffer(Buffer buffer) {
		this.buffer = buffer;
		return this;
	}

	public SendDirectBuilder idleTCPSeconds(int seconds) {
		this.idleTCPMillis = seconds * 1000;
		return this;
	}

	/** Kept for the callers; every message here goes over TCP. */
	public SendDirectBuilder idleUDPSeconds(int seconds) {
		return this;
	}

	public SendDirectBuilder connectionTimeoutTCPMillis(int millis) {
		this.connectionTimeoutTCPMillis = millis;
		return this;
	}

	public FutureDirect start() {
		final FutureDirect future = new FutureDirect();
		ByteBuf buf = buffer.buffer();
		final byte[] payload = new byte[buf.readableBytes()];
		buf.readBytes(payload);
		peer.execute(new Runnable() {
			public void run() {
				try {
					Peer.Answer answer = peer.request(recipient, Peer.DIRECT, payload, connectionTimeoutTCPMillis, idleTCPMillis);
					if (answer.status == Peer.REPLY) {
						future.reply(new Buffer(Unpooled.wrappedBuffer(answer.bytes)));
					} else if (answer.status == Peer.NO_REPLY) {
						future.reply(null);
					} else {
						future.failed(new String(answer.bytes));
					}
				} catch (IOException e) {
					future.failed(e.toString());
				}
			}
		});
		return future;
	}
}
