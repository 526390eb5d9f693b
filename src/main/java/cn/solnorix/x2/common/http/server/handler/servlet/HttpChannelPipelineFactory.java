package cn.solnorix.x2.common.http.server.handler.servlet;

import org.jboss.netty.channel.ChannelHandler;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.handler.codec.http.HttpRequestDecoder;
import org.jboss.netty.handler.codec.http.HttpResponseEncoder;

public class HttpChannelPipelineFactory implements ChannelPipelineFactory {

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
		return Channels.pipeline(new ChannelHandler[] { new HttpRequestDecoder(), new HttpResponseEncoder(),
				new HttpHandler() });
	}
}
