/*
 * Adapts a Netty 3 HttpResponse to the servlet response API. Headers, status and cookies go
 * straight onto the Netty response, while body bytes from getWriter and getOutputStream collect in
 * an in-memory buffer. Nothing reaches the Netty response's content until writerBuffer flushes the
 * writer, sets Content-Type and copies the buffer in, so writerBuffer has to run after the servlet
 * has finished writing. Committing, buffer sizing and URL rewriting do nothing here, because the
 * body is held in memory.
 */
package cn.solnorix.x2.common.http.server.handler.servlet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;

import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.handler.codec.http.CookieEncoder;
import org.jboss.netty.handler.codec.http.DefaultCookie;
import org.jboss.netty.handler.codec.http.HttpHeaders;
import org.jboss.netty.handler.codec.http.HttpMessage;
import org.jboss.netty.handler.codec.http.HttpResponse;
import org.jboss.netty.handler.codec.http.HttpResponseStatus;

/**
 * Netty 响应上的 HttpServletResponse：写入的内容在 writerBuffer() 时放入 Netty 响应。
 */
public class DefaultHttpServletResponse implements IServletResponse {

	private final HttpResponse response;

	/**
	 * Holds all body bytes until writerBuffer; it grows with whatever is written.
	 */
	private final ByteArrayOutputStream body = new ByteArrayOutputStream();

	private PrintWriter writer;

	/**
	 * The servlet default, changeable only until getWriter has created the writer.
	 */
	private String characterEncoding = "ISO-8859-1";

	private String contentType;

	private Locale locale = Locale.getDefault();

	public DefaultHttpServletResponse(HttpResponse response) {
		this.response = response;
	}

	/**
	 * Builds a new formatter on each call, so no SimpleDateFormat instance is shared between
	 * threads; date 0 formats as "Thu, 01 Jan 1970 00:00:00 GMT".
	 */
	static SimpleDateFormat httpDateFormat() {
		SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format;
	}

	@Override
	public HttpMessage getHttpMessage() {
		return response;
	}

	@Override
	public void writerBuffer() {
		if (writer != null) {
			// The writer holds characters in its own buffer, so without this flush the last text
			// written would be missing from the content.
			writer.flush();
		}
		if (contentType != null) {
			// This is the only place Content-Type is set, so a type given through setContentType
			// does not appear on the Netty response before writerBuffer.
			response.setHeader(HttpHeaders.Names.CONTENT_TYPE, getContentType());
		}
		// Replaces any earlier content with everything buffered so far.
		response.setContent(ChannelBuffers.wrappedBuffer(body.toByteArray()));
	}

	@Override
	public PrintWriter getWriter() throws IOException {
		if (writer == null) {
			// The writer keeps the encoding that is current at this first call for its whole life.
			writer = new PrintWriter(new OutputStreamWriter(body, characterEncoding));
		}
		return writer;
	}

	@Override
	public ServletOutputStream getOutputStream() throws IOException {
		// Each call returns a new stream, but all of them write into the same body, one byte per
		// call.
		return new ServletOutputStream() {
			@Override
			public void write(int b) throws IOException {
				body.write(b);
			}
		};
	}

	@Override
	public void addCookie(Cookie cookie) {
		DefaultCookie c = new DefaultCookie(cookie.getName(), cookie.getValue());
		c.setPath(cookie.getPath());
		c.setDomain(cookie.getDomain());
		c.setMaxAge(cookie.getMaxAge());
		// Uses a new server-side encoder for each cookie, so every cookie becomes its own
		// Set-Cookie header.
		CookieEncoder encoder = new CookieEncoder(true);
		encoder.addCookie(c);
		response.addHeader(HttpHeaders.Names.SET_COOKIE, encoder.encode());
	}

	@Override
	public boolean containsHeader(String name) {
		return response.containsHeader(name);
	}

	@Override
	public void setHeader(String name, String value) {
		response.setHeader(name, value);
	}

	@Override
	public void addHeader(String name, String value) {
		response.addHeader(name, value);
	}

	@Override
	public void setDateHeader(String name, long date) {
		response.setHeader(name, httpDateFormat().format(new Date(date)));
	}

	@Override
	public void addDateHeader(String name, long date) {
		response.addHeader(name, httpDateFormat().format(new Date(date)));
	}

	@Override
	public void setIntHeader(String name, int value) {
		response.setHeader(name, value);
	}

	@Override
	public void addIntHeader(String name, int value) {
		response.addHeader(name, value);
	}

	@Override
	public void setStatus(int sc) {
		response.setStatus(HttpResponseStatus.valueOf(sc));
	}

	@Override
	public void setStatus(int sc, String sm) {
		response.setStatus(new HttpResponseStatus(sc, sm));
	}

	@Override
	public void sendError(int sc, String msg) throws IOException {
		// Only the status changes; no error body is written, and content already buffered stays.
		setStatus(sc, msg);
	}

	@Override
	public void sendError(int sc) throws IOException {
		setStatus(sc);
	}

	@Override
	public void sendRedirect(String location) throws IOException {
		// Location is sent exactly as given, relative URLs included.
		setStatus(302);
		setHeader(HttpHeaders.Names.LOCATION, location);
	}

	@Override
	public String getCharacterEncoding() {
		return characterEncoding;
	}

	@Override
	public void setCharacterEncoding(String charset) {
		// Ignored once the writer exists, because the writer's encoding is already fixed.
		if (writer == null) {
			this.characterEncoding = charset;
		}
	}

	@Override
	public String getContentType() {
		// Appends the encoding unless the type already names one: "text/html" with UTF-8 gives
		// "text/html;charset=UTF-8", while "text/html; charset=GBK" comes back unchanged.
		return contentType == null || contentType.contains("charset") ? contentType : contentType + ";charset=" + characterEncoding;
	}

	@Override
	public void setContentType(String type) {
		this.contentType = type;
		int charset = type == null ? -1 : type.toLowerCase(Locale.ENGLISH).indexOf("charset=");
		if (charset >= 0) {
			// Takes everything after "charset=": in "text/html; charset=GBK" the match starts at
			// 11, so the text from index 19, "GBK", becomes the encoding.
			setCharacterEncoding(type.substring(charset + 8).trim());
		}
	}

	@Override
	public void setContentLength(int len) {
		// Only sets the header; the content that writerBuffer copies in is not checked against it.
		response.setHeader(HttpHeaders.Names.CONTENT_LENGTH, len);
	}

	@Override
	public void setLocale(Locale loc) {
		this.locale = loc;
	}

	@Override
	public Locale getLocale() {
		return locale;
	}

	@Override
	public void resetBuffer() {
		body.reset();
	}

	@Override
	public void reset() {
		body.reset();
		// Clears the headers and the body but keeps the status.
		response.clearHeaders();
	}

	@Override
	public boolean isCommitted() {
		// Nothing goes out before writerBuffer, so the response never counts as committed.
		return false;
	}

	@Override
	public void flushBuffer() throws IOException { }

	@Override
	public void setBufferSize(int size) { }

	@Override
	public int getBufferSize() { return 0; }

	@Override
	public String encodeURL(String url) { return url; }

	@Override
	public String encodeRedirectURL(String url) { return url; }

	@Override
	public String encodeUrl(String url) { return url; }

	@Override
	public String encodeRedirectUrl(String url) { return url; }
}
