/*
 * Minimal HTTP client over HttpURLConnection: doPost builds a UTF-8 urlencoded form and webAccess
 * sends a GET, both through access, which reads the whole response body as UTF-8 text. Any
 * failure, including a 30-second connect or read timeout or an error status that makes
 * getInputStream throw, becomes a null return from the public methods.
 */
package cn.solnorix.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * HTTP 访问工具，失败时返回 null
 */
public class HttpUtils {

	private static final String CHARSET = "UTF-8";

	/**
	 * Used for both the connect and the read timeout, in milliseconds.
	 */
	private static final int TIMEOUT = 30000;

	/**
	 * 以 UTF-8 表单 POST 参数，返回响应内容
	 */
	public static String doPost(String url, Map<String, String> parameters) {
		StringBuilder form = new StringBuilder();
		try {
			if (parameters != null) {
				for (Map.Entry<String, String> e : parameters.entrySet()) {
					// The separator goes before every pair but the first, in the map's iteration
					// order, e.g. {a=1, b=x y} gives a=1&b=x+y.
					if (form.length() > 0) {
						form.append('&');
					}
					// A null value is sent as an empty one, e.g. "k=".
					form.append(URLEncoder.encode(e.getKey(), CHARSET)).append('=')
							.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), CHARSET));
				}
			}
			// A null or empty map still yields a non-null empty byte array, so the request is
			// still sent as POST.
			return access(url, form.toString().getBytes(CHARSET));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * GET 访问，返回响应内容
	 */
	public static String webAccess(String url) {
		try {
			return access(url, null);
		} catch (Exception e) {
			return null;
		}
	}

	private static String access(String url, byte[] form) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		try {
			// A null form means GET: no method is set, so the connection's default is used.
			if (form != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
				OutputStream out = conn.getOutputStream();
				out.write(form);
				out.close();
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// Copies until read reports no more bytes; the body is decoded as UTF-8 whatever
			// charset the response declares.
			for (int n; (n = in.read(buf)) > 0;) {
				body.write(buf, 0, n);
			}
			in.close();
			return new String(body.toByteArray(), CHARSET);
		} finally {
			// Runs whether reading succeeded or threw, releasing the connection before an
			// exception reaches the public methods' catch.
			conn.disconnect();
		}
	}
}
