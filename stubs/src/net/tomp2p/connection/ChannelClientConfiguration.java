/* Stand-in for TomP2P (not served by Maven Central): only what the project calls, written from its callers. */
package net.tomp2p.connection;

public class ChannelClientConfiguration {

	private PipelineFilter pipelineFilter;

	public ChannelClientConfiguration pipelineFilter(PipelineFilter pipelineFilter) {
		this.pipelineFilter = pipelineFilter;
		return this;
	}

	public PipelineFilter pipelineFilter() {
		return pipelineFilter;
	}
}
