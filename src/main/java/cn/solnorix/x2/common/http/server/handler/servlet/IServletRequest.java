/*
 * Servlet request that also exposes the underlying Netty request and the key used for servlet
 * lookup.
 */
package cn.solnorix.x2.common.http.server.handler.servlet;

import javax.servlet.http.HttpServletRequest;

import org.jboss.netty.handler.codec.http.HttpRequest;

public interface IServletRequest extends HttpServletRequest {

	HttpRequest getHttpRequest();
	
	String getServletMappingURI();
}
