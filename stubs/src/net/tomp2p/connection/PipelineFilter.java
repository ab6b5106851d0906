/* Stand-in for TomP2P (not served by Maven Central): only what the project calls, written from its callers. */
package net.tomp2p.connection;

import io.netty.channel.ChannelHandler;
import io.netty.util.concurrent.EventExecutorGroup;

import java.util.Map;

import net.tomp2p.utils.Pair;

public interface PipelineFilter {

	Map<String, Pair<EventExecutorGroup, ChannelHandler>> filter(
			Map<String, Pair<EventExecutorGroup, ChannelHandler>> channelHandlers, boolean tcp, boolean client);
}
