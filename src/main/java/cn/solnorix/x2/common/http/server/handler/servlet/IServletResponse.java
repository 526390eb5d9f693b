/*
 * Servlet response backed by a Netty message; HttpHandler calls writerBuffer before sizing and
 * sending that message.
 */
package cn.solnorix.x2.common.http.server.handler.servlet;

import javax.servlet.http.HttpServletResponse;

import org.jboss.netty.handler.codec.http.HttpMessage;

public interface IServletResponse extends HttpServletResponse {

	HttpMessage getHttpMessage();
	
	void writerBuffer();
}
