/* Stand-in for TomP2P (not served by Maven Central): only what the project calls, written from its callers. */
package net.tomp2p.message;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelOutboundHandlerAdapter;
import io.netty.channel.ChannelPromise;

import java.net.SocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

/** Counts the connections a pipeline opens. */
public class CountConnectionOutboundHandler extends ChannelOutboundHandlerAdapter {

	private final AtomicInteger counter = new AtomicInteger();

	@Override
	public void connect(ChannelHandlerContext ctx, SocketAddress remote, SocketAddress local, ChannelPromise promise)
			throws Exception {
		counter.incrementAndGet();
		super.connect(ctx, remote, local, promise);
	}

	public int total() {
		return counter.get();
	}
}
