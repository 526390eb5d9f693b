/*
 * Tests ServletJsonUtils: converting JSON text to beans, lists and maps, posting forms to a
 * loopback HTTP server and converting its JSON reply, and getting null when the call or the
 * conversion fails. The last test checks that JsonpUtils wraps JSON only for a plain callback
 * name. The server starts once for the class on a free port and stops after all tests.
 */
package cn.solnorix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ServletJsonUtilsTest {

	/**
	 * A bean with a String, a primitive int, a boxed Long and a boolean read through an is-getter.
	 */
	public static class User {
		private String name;
		private int age;
		private Long score;
		private boolean vip;

		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public int getAge() { return age; }
		public void setAge(int age) { this.age = age; }
		public Long getScore() { return score; }
		public void setScore(Long score) { this.score = score; }
		public boolean isVip() { return vip; }
		public void setVip(boolean vip) { this.vip = vip; }
	}

	private static HttpServer server;

	private static String base;

	/** a loopback peer: /user echoes the posted form back as a user, /map answers a fixed map */
	@BeforeClass
	public static void startPeer() throws Exception {
		// Port 0 lets the system pick a free port, which is read back into base.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/user", exchange -> {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			for (int b; (b = in.read()) >= 0;) {
				body.write(b);
			}
			// The form body has no leading "?", so one is added for QueryStringDecoder to parse it
			// as a query string, percent-decoding values such as Chinese names.
			Map<String, List<String>> form = new org.jboss.netty.handler.codec.http.QueryStringDecoder("?" + body.toString("UTF-8")).getParameters();
			// age is echoed as a JSON string, for example "41", so the client has to turn a string
			// into the bean's int; score and vip are fixed.
			reply(exchange, "{\"name\":\"" + form.get("name").get(0) + "\",\"age\":\"" + form.get("age").get(0) + "\",\"score\":12,\"vip\":true}");
		});
		server.createContext("/map", exchange -> reply(exchange, "{\"a\":1,\"b\":2}"));
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	private static void reply(com.sun.net.httpserver.HttpExchange exchange, String json) throws java.io.IOException {
		byte[] bytes = json.getBytes("UTF-8");
		// The length is the byte count of the UTF-8 text, not its character count, because the
		// JSON can contain Chinese.
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	@AfterClass
	public static void stopPeer() {
		server.stop(0);
	}

	@Test
	public void jsonToBeanListAndMap() throws Exception {
		// The "other" key has no matching property, and the conversion must still succeed.
		User user = (User) ServletJsonUtils.convJsonForObject("{\"name\":\"张三\",\"age\":30,\"score\":7,\"vip\":true,\"other\":1}", User.class);
		assertEquals("张三", user.getName());
		assertEquals(30, user.getAge());
		assertEquals(Long.valueOf(7), user.getScore());
		assertEquals(true, user.isVip());

		// A JSON null leaves the Long null, and the string "5" becomes the int 5.
		List<?> users = ServletJsonUtils.convJsonForList("[{\"name\":\"a\",\"score\":null},{\"name\":\"b\",\"age\":\"5\"}]", User.class);
		assertEquals(2, users.size());
		assertNull(((User) users.get(0)).getScore());
		assertEquals(5, ((User) users.get(1)).getAge());

		// TYPE_LONG makes the values Long, so 2L matches where an Integer 2 would not.
		Map<?, ?> map = ServletJsonUtils.convJsonForMap("{\"x\":1,\"y\":2}", ServletJsonUtils.TYPE_LONG);
		assertEquals(2L, map.get("y"));
		// Given a JSON object, convJsonForList returns its values, here two.
		assertEquals(2, ServletJsonUtils.convJsonForList("{\"x\":\"p\",\"y\":\"q\"}", ServletJsonUtils.TYPE_STRING).size());
	}

	@Test
	public void fetchesJsonOverHttp() {
		Map<String, String> form = new java.util.HashMap<String, String>();
		form.put("name", "李四");
		form.put("age", "41");
		User user = (User) ServletJsonUtils.servletObjectPost(base + "/user", form, User.class);
		assertEquals("李四", user.getName());
		assertEquals(41, user.getAge());
		assertEquals(Long.valueOf(12), user.getScore());

		Map<?, ?> map = ServletJsonUtils.servletMapPost(base + "/map", ServletJsonUtils.TYPE_INTEGER);
		assertEquals(1, map.get("a"));
	}

	@Test
	public void failedCallsAndBadJsonAnswerNull() throws Exception {
		// Binding port 0 and closing the socket at once yields a port that was free a moment ago,
		// so connecting to it is refused.
		int closed;
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		assertNull(ServletJsonUtils.servletMapPost("http://127.0.0.1:" + closed + "/map", ServletJsonUtils.TYPE_STRING));
		assertNull(ServletJsonUtils.servletObjectPost("http://127.0.0.1:" + closed + "/user", Collections.<String, String>emptyMap(), User.class));
		// An unknown path answers 404, which must also give null.
		assertNull(ServletJsonUtils.servletMapPost(base + "/missing", ServletJsonUtils.TYPE_STRING));
		// /map answers an object where a list of users is asked for, so the conversion fails and
		// gives null.
		assertNull(ServletJsonUtils.servletListPost(base + "/map", Collections.<String, String>emptyMap(), User.class));
	}

	@Test
	public void jsonpWrapsOnlyPlainCallbackNames() throws Exception {
		assertEquals("cb({\"a\":1});", jsonp("cb"));
		// "alert(1)//" is not a plain name, so the JSON is written without any wrapper.
		assertEquals("{\"a\":1}", jsonp("alert(1)//"));
	}

	private static String jsonp(String callback) throws Exception {
		StringWriter out = new StringWriter();
		// A dynamic proxy implements the response interface: getWriter gives a writer into out,
		// and every other method returns null, so any method with a primitive result would throw
		// if printJSONP called it.
		HttpServletResponse response = (HttpServletResponse) java.lang.reflect.Proxy.newProxyInstance(
				HttpServletResponse.class.getClassLoader(), new Class<?>[] { HttpServletResponse.class },
				(proxy, method, args) -> "getWriter".equals(method.getName()) ? new PrintWriter(out, true) : null);
		JsonpUtils.printJSONP(callback, "{\"a\":1}", response);
		return out.toString();
	}
}
