/*
 * Wraps a servlet response so that its output is held back: characters collect in a StringWriter
 * and bytes in a byte buffer, while headers, cookies and status go to the wrapped response at
 * once. writerResponse copies both out and is called once the handler has finished.
 */
package cn.solnorix.x2.common.http.session;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * 写入的内容（字符和字节）先留在这里，writerResponse() 时才写到被包装的响应，之前仍可设置 cookie 和头
 */
public class VHttpServletResponse extends HttpServletResponseWrapper {

	private final StringWriter buffer = new StringWriter();

	/**
	 * One writer for the wrapper's life; getWriter returns it on every call.
	 */
	private final PrintWriter writer = new PrintWriter(buffer);

	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

	public VHttpServletResponse(HttpServletResponse response) {
		super(response);
	}

	@Override
	public PrintWriter getWriter() throws IOException {
		return writer;
	}

	@Override
	public ServletOutputStream getOutputStream() throws IOException {
		return new ServletOutputStream() {
			@Override
			public void write(int b) throws IOException {
				bytes.write(b);
			}
		};
	}

	public void writerResponse() throws IOException {
		// Text still held in the PrintWriter would otherwise be missing from buffer.
		writer.flush();
		// Empty parts are skipped, so a response that used only the writer, or only the stream,
		// calls only the matching accessor on the wrapped response; the servlet API allows only
		// one of the two per response.
		if (buffer.getBuffer().length() > 0) {
			getResponse().getWriter().write(buffer.toString());
		}
		if (bytes.size() > 0) {
			getResponse().getOutputStream().write(bytes.toByteArray());
		}
	}
}
