/*
 * Builds a fresh Netty pipeline for each accepted channel; it decodes HTTP requests, merges
 * chunked bodies into one request and hands that request to a new HttpHandler.
 */
package cn.solnorix.x2.common.http.server.handler.servlet;

import org.jboss.netty.channel.ChannelHandler;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.handler.codec.http.HttpChunkAggregator;
import org.jboss.netty.handler.codec.http.HttpRequestDecoder;
import org.jboss.netty.handler.codec.http.HttpResponseEncoder;

public class HttpChannelPipelineFactory implements ChannelPipelineFactory {

	/** 分块请求合并后的最大长度 */
	private static final int MAX_CONTENT_LENGTH = 1024 * 1024;

	private String version;

	private boolean verbose;

	private int idleTime;

	public HttpChannelPipelineFactory(String version, boolean verbose, int idleTime) {
		this.version = version;
		this.verbose = verbose;
		this.idleTime = idleTime;
	}

	@Override
	public ChannelPipeline getPipeline() throws Exception {
		// Order matters: the aggregator sits after the decoder so HttpHandler receives whole
		// requests, and a body over 1 MiB raises TooLongFrameException, which HttpHandler answers
		// with 400.
		return Channels.pipeline(new ChannelHandler[] { new HttpRequestDecoder(), new HttpChunkAggregator(MAX_CONTENT_LENGTH), new HttpResponseEncoder(),
				new HttpHandler() });
	}
}
