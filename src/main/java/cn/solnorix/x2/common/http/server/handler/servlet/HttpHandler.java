/*
 * Bridges Netty to servlets. Each whole HTTP request is wrapped as a servlet request and matched
 * to a servlet through ServletFactory's mapping keys. The servlet serves it into a buffered 200
 * response, which is sized, given Connection and Server headers, and written back. Unknown paths
 * get 404, servlet failures get 500 and oversized bodies get 400, each as a plain-text reply after
 * which the connection closes. Every opened channel is also added to ServerDaemon.allChannels.
 */
package cn.solnorix.x2.common.http.server.handler.servlet;

import cn.solnorix.x2.common.http.config.ServletFactory;
import cn.solnorix.x2.common.http.server.ServerDaemon;

import java.nio.channels.ClosedChannelException;

import javax.servlet.http.HttpServlet;

import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.jboss.netty.handler.codec.frame.TooLongFrameException;
import org.jboss.netty.handler.codec.http.DefaultHttpResponse;
import org.jboss.netty.handler.codec.http.HttpHeaders;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.HttpResponse;
import org.jboss.netty.handler.codec.http.HttpResponseStatus;
import org.jboss.netty.handler.codec.http.HttpVersion;
import org.jboss.netty.logging.InternalLogger;
import org.jboss.netty.logging.InternalLoggerFactory;
import org.jboss.netty.util.CharsetUtil;

public class HttpHandler extends SimpleChannelUpstreamHandler {

	private static final InternalLogger logger = InternalLoggerFactory.getInstance(HttpHandler.class.getName());

	@Override
	public void messageReceived(ChannelHandlerContext ctx, MessageEvent e)
			throws Exception {
		// The cast relies on HttpChunkAggregator upstream delivering complete HttpRequest objects.
		HttpRequest httpRequest = (HttpRequest) e.getMessage();
		IServletRequest request = new DefaultHttpServletRequest(e.getChannel(), httpRequest);
		// The mapping URI must match the ServletFactory key format, e.g. "/app/login".
		HttpServlet servlet = ServletFactory.getServlet(request.getServletMappingURI());
		if (servlet != null) {
			IServletResponse response = new DefaultHttpServletResponse(
					new DefaultHttpResponse(HttpVersion.HTTP_1_1,
							HttpResponseStatus.OK));
			// 处理请求
			boolean success = false;
			// If service throws, the 500 reply has already been sent and closes the channel, so
			// the finally block returns before the normal response is written.
			try {
				servlet.service(request, response);
				success = true;
			} catch (Exception ex) {
				logger.error(ex.getMessage(), ex);
				sendError(ctx, HttpResponseStatus.INTERNAL_SERVER_ERROR);
			} finally {
				if (!success) {
					return;
				}
			}
			// The buffer is written first because addHeader takes Content-Length from the
			// content's writerIndex.
			response.writerBuffer();
			addHeader(request, response, e, false);
			ChannelFuture future = e.getChannel().write(
					response.getHttpMessage());
			boolean keepAlive = HttpHeaders.isKeepAlive(request.getHttpRequest());
			if (!keepAlive) {
				// Connections that are not keep-alive close once the write completes.
				future.addListener(ChannelFutureListener.CLOSE);
			}
		}else{
			sendError(ctx, HttpResponseStatus.NOT_FOUND);
		}
	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e)
			throws Exception {
		Throwable cause = e.getCause();
		// The peer is already gone, so nothing can be sent.
		if (cause instanceof ClosedChannelException) {
			return;
		}
		if (cause instanceof TooLongFrameException) {
			sendError(ctx, HttpResponseStatus.BAD_REQUEST);
			return;
		}
		// String.valueOf keeps a null message from failing the log call; other errors close the
		// channel without a reply.
		logger.warn(String.valueOf(cause.getMessage()), cause);
		e.getChannel().close();
	}

	@Override
	public void channelOpen(ChannelHandlerContext ctx, ChannelStateEvent e)
			throws Exception {
		ServerDaemon.allChannels.add(e.getChannel());
	}

	private void sendError(ChannelHandlerContext ctx, HttpResponseStatus status) {
		HttpResponse response = new DefaultHttpResponse(HttpVersion.HTTP_1_1,
				status);
		response.setHeader(HttpHeaders.Names.CONTENT_TYPE,
				"text/plain; charset=UTF-8");
		response.setContent(ChannelBuffers.copiedBuffer("Failure: "
				+ status.toString() + "\r\n", CharsetUtil.UTF_8));
		// Close the connection as soon as the error message is sent.
		ctx.getChannel().write(response)
				.addListener(ChannelFutureListener.CLOSE);
	}

	private void addHeader(IServletRequest request, IServletResponse response,
			MessageEvent e, boolean isLongConn) {
		// Content-Length equals the bytes written, e.g. a 12-byte body gives writerIndex 12.
		response.getHttpMessage().setHeader("Content-Length",
				response.getHttpMessage().getContent().writerIndex());
		response.setHeader("Connection", HttpHeaders.isKeepAlive(request.getHttpRequest()) ? "keep-alive" : "close");
		response.setHeader("Server","Solnorix Server/1.0");
	}


}
