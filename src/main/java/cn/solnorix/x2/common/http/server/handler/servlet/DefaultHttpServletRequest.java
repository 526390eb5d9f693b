/*
 * Adapts a Netty HttpRequest and its Channel to the servlet request API. The constructor splits
 * the URI into path and query string and derives context and servlet paths from ServletFactory's
 * servlet path; parameters are decoded on first use and cached, headers and cookies are read from
 * the Netty request on each call, and addresses come from the channel. Session, user and
 * dispatcher methods return null or false.
 */
package cn.solnorix.x2.common.http.server.handler.servlet;

import cn.solnorix.x2.common.http.config.ServletFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.security.Principal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletInputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpSession;

import org.jboss.netty.buffer.ChannelBufferInputStream;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.handler.codec.http.CookieDecoder;
import org.jboss.netty.handler.codec.http.HttpHeaders;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.QueryStringDecoder;

/**
 * Netty 请求上的 HttpServletRequest：上下文路径为 "/"+ServletPath，其后的路径为 servlet 路径，
 * servlet 路径的第一段为 web.xml 中的 url-pattern。
 */
public class DefaultHttpServletRequest implements IServletRequest {

	private final Channel channel;

	private final HttpRequest request;

	private final String path;

	private final String queryString;

	private final String contextPath;

	private final String servletPath;

	private final Map<String, Object> attributes = new HashMap<String, Object>();

	/**
	 * Used to decode the form body, the query string and the reader; defaults to UTF-8.
	 */
	private String characterEncoding = "UTF-8";

	/**
	 * Built lazily by getParameterMap; null until the first parameter call.
	 */
	private Map<String, String[]> parameters;

	public DefaultHttpServletRequest(Channel channel, HttpRequest request) {
		this.channel = channel;
		this.request = request;
		String uri = request.getUri();
		// For "/x2/ajax/user?id=1" with servlet path "x2": path "/x2/ajax/user", query "id=1",
		// context "/x2", servlet path "/ajax/user"; without '?' the query string is null.
		int q = uri.indexOf('?');
		this.path = q < 0 ? uri : uri.substring(0, q);
		this.queryString = q < 0 ? null : uri.substring(q + 1);
		this.contextPath = "/" + ServletFactory.getServletPath();
		// A path that does not start with the context path is kept whole as the servlet path.
		this.servletPath = path.startsWith(contextPath) ? path.substring(contextPath.length()) : path;
	}

	@Override
	public HttpRequest getHttpRequest() {
		return request;
	}

	/**
	 * ServletFactory 中 servlet 的映射键："/"+ServletPath+url-pattern
	 */
	@Override
	public String getServletMappingURI() {
		// Keeps the first segment: "/ajax/user" has its next '/' at index 5, giving "/ajax" and
		// key "/x2/ajax"; a single-segment or empty servlet path is used whole.
		int end = servletPath.indexOf('/', 1);
		return contextPath + (end < 0 ? servletPath : servletPath.substring(0, end));
	}

	/**
	 * 查询串和表单 POST 的参数
	 */
	@Override
	public Map getParameterMap() {
		// Cached after the first call, so a later setCharacterEncoding no longer changes how
		// parameters were decoded.
		if (parameters == null) {
			// The leading '?' makes QueryStringDecoder treat everything after it as a query; the
			// '&' joins the URL query to the form body, e.g. "?id=1&name=a".
			StringBuilder query = new StringBuilder("?");
			if (queryString != null) {
				query.append(queryString).append('&');
			}
			String type = getContentType();
			// Only urlencoded form bodies contribute parameters; other bodies are left for
			// getInputStream.
			if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
				query.append(request.getContent().toString(Charset.forName(characterEncoding)));
			}
			parameters = new HashMap<String, String[]>();
			for (Map.Entry<String, List<String>> e : new QueryStringDecoder(query.toString(), characterEncoding).getParameters().entrySet()) {
				// A repeated name keeps all its values, e.g. a=1&a=2 gives {"1", "2"}.
				parameters.put(e.getKey(), e.getValue().toArray(new String[0]));
			}
		}
		return parameters;
	}

	@Override
	public String getParameter(String name) {
		String[] values = getParameterValues(name);
		// An absent name gives null; only the first of several values is returned.
		return values == null || values.length == 0 ? null : values[0];
	}

	@Override
	public String[] getParameterValues(String name) {
		return (String[]) getParameterMap().get(name);
	}

	@Override
	public Enumeration getParameterNames() {
		return Collections.enumeration(getParameterMap().keySet());
	}

	@Override
	public Cookie[] getCookies() {
		String header = request.getHeader(HttpHeaders.Names.COOKIE);
		// No Cookie header gives null rather than an empty array, as the servlet API specifies.
		if (header == null) {
			return null;
		}
		Set<org.jboss.netty.handler.codec.http.Cookie> decoded = new CookieDecoder().decode(header);
		List<Cookie> cookies = new ArrayList<Cookie>();
		for (org.jboss.netty.handler.codec.http.Cookie c : decoded) {
			// Only name and value are copied into the servlet cookies.
			cookies.add(new Cookie(c.getName(), c.getValue()));
		}
		return cookies.toArray(new Cookie[0]);
	}

	@Override
	public String getHeader(String name) {
		return request.getHeader(name);
	}

	@Override
	public Enumeration getHeaders(String name) {
		return Collections.enumeration(request.getHeaders(name));
	}

	@Override
	public Enumeration getHeaderNames() {
		return Collections.enumeration(request.getHeaderNames());
	}

	@Override
	public long getDateHeader(String name) {
		String value = request.getHeader(name);
		try {
			// An absent header gives -1; a value the response's HTTP date format cannot parse
			// throws IllegalArgumentException carrying that value.
			return value == null ? -1 : DefaultHttpServletResponse.httpDateFormat().parse(value).getTime();
		} catch (ParseException e) {
			throw new IllegalArgumentException(value);
		}
	}

	@Override
	public int getIntHeader(String name) {
		String value = request.getHeader(name);
		// An absent header gives -1; non-numeric values throw NumberFormatException.
		return value == null ? -1 : Integer.parseInt(value);
	}

	@Override
	public String getMethod() {
		return request.getMethod().getName();
	}

	@Override
	public String getContextPath() {
		return contextPath;
	}

	@Override
	public String getServletPath() {
		return servletPath;
	}

	@Override
	public String getRequestURI() {
		return path;
	}

	@Override
	public StringBuffer getRequestURL() {
		return new StringBuffer(getScheme()).append("://").append(getServerName()).append(':').append(getServerPort()).append(path);
	}

	@Override
	public String getQueryString() {
		return queryString;
	}

	@Override
	public String getProtocol() {
		return request.getProtocolVersion().getText();
	}

	@Override
	public String getScheme() {
		return "http";
	}

	@Override
	public String getServerName() {
		// Falls back to the channel's local address when there is no Host header, and drops any
		// ":port" suffix.
		String host = HttpHeaders.getHost(request, getLocalAddr());
		return host.indexOf(':') < 0 ? host : host.substring(0, host.indexOf(':'));
	}

	@Override
	public int getServerPort() {
		String host = HttpHeaders.getHost(request, "");
		// Uses the Host header's port when present, otherwise the port the channel is bound to
		// locally.
		return host.indexOf(':') < 0 ? getLocalPort() : Integer.parseInt(host.substring(host.indexOf(':') + 1));
	}

	@Override
	public String getRemoteAddr() {
		return ((InetSocketAddress) channel.getRemoteAddress()).getAddress().getHostAddress();
	}

	@Override
	public String getRemoteHost() {
		// No reverse lookup is done: the host is reported as the numeric address.
		return getRemoteAddr();
	}

	@Override
	public int getRemotePort() {
		return ((InetSocketAddress) channel.getRemoteAddress()).getPort();
	}

	@Override
	public String getLocalName() {
		return getLocalAddr();
	}

	@Override
	public String getLocalAddr() {
		return ((InetSocketAddress) channel.getLocalAddress()).getAddress().getHostAddress();
	}

	@Override
	public int getLocalPort() {
		return ((InetSocketAddress) channel.getLocalAddress()).getPort();
	}

	@Override
	public String getCharacterEncoding() {
		return characterEncoding;
	}

	@Override
	public void setCharacterEncoding(String env) throws UnsupportedEncodingException {
		// Affects parameters only if called before the first parameter access; the name is not
		// checked here, so an unknown charset fails only when it is first used.
		this.characterEncoding = env;
	}

	@Override
	public int getContentLength() {
		// A missing Content-Length gives -1.
		return (int) HttpHeaders.getContentLength(request, -1);
	}

	@Override
	public String getContentType() {
		return request.getHeader(HttpHeaders.Names.CONTENT_TYPE);
	}

	@Override
	public ServletInputStream getInputStream() throws IOException {
		// duplicate() shares the content but has its own read index, so each stream starts at the
		// body's beginning and reading it does not move the request buffer's index.
		final ChannelBufferInputStream in = new ChannelBufferInputStream(request.getContent().duplicate());
		return new ServletInputStream() {
			@Override
			public int read() throws IOException {
				return in.read();
			}
		};
	}

	@Override
	public BufferedReader getReader() throws IOException {
		return new BufferedReader(new InputStreamReader(getInputStream(), characterEncoding));
	}

	@Override
	public Object getAttribute(String name) {
		return attributes.get(name);
	}

	@Override
	public Enumeration getAttributeNames() {
		return Collections.enumeration(attributes.keySet());
	}

	@Override
	public void setAttribute(String name, Object o) {
		attributes.put(name, o);
	}

	@Override
	public void removeAttribute(String name) {
		attributes.remove(name);
	}

	@Override
	public Locale getLocale() {
		// Reports the JVM default locale; Accept-Language is not consulted.
		return Locale.getDefault();
	}

	@Override
	public Enumeration getLocales() {
		return Collections.enumeration(Collections.singleton(getLocale()));
	}

	@Override
	public boolean isSecure() {
		return false;
	}

	/**
	 * Dispatching, real paths, authentication and HttpSession are not provided by this adapter;
	 * these methods return null or false.
	 */
	@Override
	public RequestDispatcher getRequestDispatcher(String path) { return null; }

	@Override
	public String getRealPath(String path) { return null; }

	@Override
	public String getAuthType() { return null; }

	@Override
	public String getPathInfo() { return null; }

	@Override
	public String getPathTranslated() { return null; }

	@Override
	public String getRemoteUser() { return null; }

	@Override
	public boolean isUserInRole(String role) { return false; }

	@Override
	public Principal getUserPrincipal() { return null; }

	@Override
	public String getRequestedSessionId() { return null; }

	@Override
	public HttpSession getSession(boolean create) { return null; }

	@Override
	public HttpSession getSession() { return null; }

	@Override
	public boolean isRequestedSessionIdValid() { return false; }

	@Override
	public boolean isRequestedSessionIdFromCookie() { return false; }

	@Override
	public boolean isRequestedSessionIdFromURL() { return false; }

	@Override
	public boolean isRequestedSessionIdFromUrl() { return false; }
}
