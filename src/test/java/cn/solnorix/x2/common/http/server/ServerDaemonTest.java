/*
 * Boots ServerDaemon on a loopback port with settings from a web.xml under the test resources,
 * pointed at an in-memory Mongo and a local Redis, and then drives it over HTTP. The nested
 * classes supply the behaviour the requests observe, such as Login's lang cookie, Fail's exception
 * and Slow's delay. Tests check status codes, JSON bodies, session cookies tracked in Redis, the
 * access log written to Mongo, chunked request bodies, Velocity pages with login, error and
 * redirect handling, and per-path timing statistics. All tests share the one server started before
 * the class and stopped after it.
 */
package cn.solnorix.x2.common.http.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cn.solnorix.util.log.LogBiDao;
import cn.solnorix.util.log.WriteLogTask;
import cn.solnorix.x2.common.dao.mongodb.AbstractMongoDaoTest;
import cn.solnorix.x2.common.http.action.Response;
import cn.solnorix.x2.common.http.action.velocity.IVelocityAction;
import cn.solnorix.x2.common.http.ajax.IAjaxAction;
import cn.solnorix.x2.common.http.ajax.ResultMessage;
import cn.solnorix.x2.common.http.config.ServletFactory;
import cn.solnorix.x2.common.http.server.handler.servlet.DefaultHttpServletResponse;
import cn.solnorix.x2.common.http.servlet.LogParmeter;
import cn.solnorix.x2.common.http.servlet.LogServlet;
import cn.solnorix.x2.common.http.servlet.MVCVelocityServlet;

import com.mongodb.BasicDBObject;
import com.mongodb.Mongo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.velocity.context.Context;
import org.jboss.netty.handler.codec.http.DefaultHttpResponse;
import org.jboss.netty.handler.codec.http.HttpResponseStatus;
import org.jboss.netty.handler.codec.http.HttpVersion;
import org.jboss.netty.util.CharsetUtil;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import redis.clients.jedis.Jedis;

public class ServerDaemonTest {

	/**
	 * Puts the posted userId into the session, and that value is what later requests carrying the
	 * returned TOKEN cookie see as their uid; the lang cookie is sent alongside the session
	 * cookie.
	 */
	public static class Login implements IAjaxAction {
		@Override
		public ResultMessage execute(String uid, HttpServletRequest request) {
			request.getSession().setAttribute("userId", request.getParameter("userId"));
			ResultMessage message = new ResultMessage();
			message.setStatus(1);
			message.setData(request.getParameter("userId"));
			message.addCookie(new Cookie("lang", "zh"));
			return message;
		}
	}

	/**
	 * Returns the uid it is handed as its data, so the reply shows which user the session resolved
	 * to.
	 */
	public static class WhoAmI implements IAjaxAction {
		@Override
		public ResultMessage execute(String uid, HttpServletRequest request) {
			ResultMessage message = new ResultMessage();
			message.setStatus(1);
			message.setData(uid);
			return message;
		}
	}

	public static class Fail implements IAjaxAction {
		@Override
		public ResultMessage execute(String uid, HttpServletRequest request) {
			throw new IllegalStateException("fail");
		}
	}

	public static class Hello implements IVelocityAction {
		@Override
		public Response execute(String uid, Context context, HttpServletRequest request) {
			context.put("name", request.getParameter("name"));
			return new Response(200, "vm/hello.vm");
		}
	}

	/**
	 * Waits 100 ms before rendering exactly as Hello does, which gives the statistics test a known
	 * minimum duration.
	 */
	public static class Slow extends Hello {
		@Override
		public Response execute(String uid, Context context, HttpServletRequest request) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			return super.execute(uid, context, request);
		}
	}

	public static class Moved implements IVelocityAction {
		@Override
		public Response execute(String uid, Context context, HttpServletRequest request) {
			// Returns 302 with a path inside the application; the redirect test expects the
			// Location to come back as /app/page/hello.
			return new Response(302, "/page/hello");
		}
	}

	/**
	 * Supplies the login and error templates and the session attribute name "userId", the same
	 * name Login writes; fillContext also puts the uid into the template context.
	 */
	public static class PageServlet extends MVCVelocityServlet {
		private static final long serialVersionUID = 1L;

		@Override
		protected String fillContext(String uid, Context context, HttpServletRequest request) {
			context.put("uid", uid);
			return uid;
		}

		@Override
		protected String getLoginURI() {
			return "vm/login.vm";
		}

		@Override
		protected String getErrorURI() {
			return "vm/error.vm";
		}

		@Override
		protected String getVarUserId() {
			return "userId";
		}
	}

	public static class BrokenServlet extends HttpServlet {
		private static final long serialVersionUID = 1L;

		@Override
		protected void doGet(HttpServletRequest req, HttpServletResponse resp) {
			throw new IllegalStateException("broken");
		}
	}

	private static Mongo mongo;

	private static String base;

	/** ServerDaemon on a free loopback port, with Redis from .ci/run and mongo-java-server in-process */
	@BeforeClass
	public static void start() throws Exception {
		mongo = AbstractMongoDaoTest.startMongo();
		// The settings are read from the test resources and written to a temporary copy with
		// MONGO_PORT replaced, because the in-memory server's port is only known once it has
		// bound.
		String webXml = new String(Files.readAllBytes(new File("src/test/resources/web.xml").toPath()), "UTF-8");
		File file = File.createTempFile("web", ".xml");
		Files.write(file.toPath(), webXml.replace("MONGO_PORT", String.valueOf(mongo.getAddress().getPort())).getBytes("UTF-8"));
		ServletFactory.initSetting(file.getPath());
		// start() returns an object whose local address carries the bound port; every request path
		// is built on base, which ends in the /app context path.
		base = "http://127.0.0.1:" + ((InetSocketAddress) ServerDaemon.start().getLocalAddress()).getPort() + "/app";
	}

	@AfterClass
	public static void stop() {
		ServerDaemon.stop();
		AbstractMongoDaoTest.stopMongo(mongo);
	}

	/** status, body, Set-Cookie and Location of one request */
	private static String[] call(String path, String cookie, String form) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(base + path).openConnection();
		// Redirects aren't followed, so a 302 and its Location header reach the caller; index 4 of
		// the result holds the Content-Type.
		conn.setInstanceFollowRedirects(false);
		if (cookie != null) {
			conn.setRequestProperty("Cookie", cookie);
		}
		if (form != null) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
		}
		int status = conn.getResponseCode();
		// HttpURLConnection throws from getInputStream on 4xx and 5xx, so those bodies are read
		// from getErrorStream, which may be null, hence the null check in the loop.
		InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (int b; in != null && (b = in.read()) >= 0;) {
			body.write(b);
		}
		// String.valueOf turns a missing header into the text "null", which one assertion compares
		// against.
		String setCookie = String.valueOf(conn.getHeaderFields().get("Set-Cookie"));
		return new String[] { String.valueOf(status), body.toString("UTF-8"), setCookie, conn.getHeaderField("Location"), conn.getContentType() };
	}

	private static String token(String setCookie) {
		// Takes the text after "TOKEN=" up to the next ';', so "[TOKEN=abc; Path=/, lang=zh]"
		// gives "TOKEN=abc"; a ';' must follow the token value.
		int start = setCookie.indexOf("TOKEN=") + 6;
		return "TOKEN=" + setCookie.substring(start, setCookie.indexOf(';', start));
	}

	@Test
	public void unmappedPathAnswers404AndThrowingServlet500() throws Exception {
		assertEquals("404", call("/nothing/here", null, null)[0]);
		assertEquals("500", call("/broken", null, null)[0]);
	}

	@Test
	public void ajaxActionsSessionsAndTheAccessLog() throws Exception {
		String[] login = call("/ajax/login", null, "userId=u1");
		assertEquals("200", login[0]);
		assertEquals("{\"data\":\"u1\",\"status\":1}", login[1]);
		assertTrue(login[2], login[2].contains("lang=zh"));
		String token = token(login[2]);

		String[] whoami = call("/ajax/whoami?deviceid=d1", token, null);
		assertEquals("{\"data\":\"u1\",\"status\":1}", whoami[1]);
		assertEquals("the same session keeps its cookie", "null", whoami[2]);
		try (Jedis cli = new Jedis("127.0.0.1", 6379)) {
			// The Redis field is the token value without its six-character "TOKEN=" prefix.
			assertNotNull(cli.hget("session_last_accessed_time_map", token.substring(6)));
		}

		String[] anonymous = call("/ajax/whoami", null, null);
		assertTrue(anonymous[1], anonymous[1].contains("\"status\":0") && anonymous[1].contains("您的账户已退出登录状态，请重新登录"));
		assertEquals("400", call("/ajax/unknown", token, null)[0]);
		assertEquals("an action that throws answers 500", "500", call("/ajax/fail", token, null)[0]);

		LogBiDao dao = new LogBiDao();
		dao.setMongo(mongo);
		// Running the task directly writes the access entries before the query below, with no
		// schedule to wait for.
		new WriteLogTask(dao).run();
		BasicDBObject query = new BasicDBObject("service", "ajax/whoami").append("uid", "u1");
		// The collection is named after today's date as yyyyMMdd, so the request and this lookup
		// must fall on the same day.
		com.mongodb.DBObject logged = mongo.getDB("AccessLog").getCollection("Logbi_" + new SimpleDateFormat("yyyyMMdd").format(new Date())).findOne(query);
		assertEquals("d1", logged.get("deviceid"));
		assertEquals("127.0.0.1", logged.get("userIp"));
		assertTrue(String.valueOf(logged.get("resource")).endsWith("/app/ajax/whoami?deviceid=d1"));
	}

	@Test
	public void chunkedBodyIsReadAndCharsetOfTheContentTypeEncodesTheWriter() throws Exception {
		try (Socket socket = new Socket("127.0.0.1", new URL(base).getPort())) {
			// A raw HTTP/1.1 request controls the framing: "userId=c1" goes out as chunks of 6 and
			// 3 bytes ended by a zero-length chunk, and "Connection: close" lets the read loop end
			// when the server closes the socket.
			socket.getOutputStream().write(("POST /app/ajax/login HTTP/1.1\r\nHost: 127.0.0.1\r\nConnection: close\r\n"
					+ "Content-Type: application/x-www-form-urlencoded\r\nTransfer-Encoding: chunked\r\n\r\n"
					+ "6\r\nuserId\r\n3\r\n=c1\r\n0\r\n\r\n").getBytes("UTF-8"));
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			for (int b; (b = socket.getInputStream().read()) >= 0;) {
				answer.write(b);
			}
			assertTrue(answer.toString("UTF-8"), answer.toString("UTF-8").endsWith("{\"data\":\"c1\",\"status\":1}"));
		}

		// Works on the response object directly: the charset in setContentType decides how the
		// writer's text becomes bytes, checked by decoding the Netty message as UTF-8 after
		// writerBuffer.
		DefaultHttpServletResponse response = new DefaultHttpServletResponse(new DefaultHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK));
		response.setContentType("text/plain; charset=UTF-8");
		response.getWriter().write("世界");
		response.writerBuffer();
		assertEquals("世界", response.getHttpMessage().getContent().toString(CharsetUtil.UTF_8));
	}

	@Test
	public void velocityPagesLoginErrorAndRedirect() throws Exception {
		String token = token(call("/ajax/login", null, "userId=ann")[2]);
		// The name is percent-encoded UTF-8, and the page has to decode it back to the same two
		// characters.
		String[] hello = call("/page/hello?name=%E4%B8%96%E7%95%8C", token, null);
		assertEquals("Hello 世界, ann", hello[1]);
		assertEquals("text/html;charset=UTF-8", hello[4]);
		// Without a token this page renders the login template instead of its own.
		assertEquals("Login first, then /page/account", call("/page/account", null, null)[1]);
		// A page with no view renders the error template instead of answering 404.
		assertEquals("Error: 找不到 /page/none 对应的视图", call("/page/none", null, null)[1]);
		String[] moved = call("/page/old", null, null);
		assertEquals("302", moved[0]);
		assertEquals("/app/page/hello", moved[3]);
	}

	@Test
	public void accessStatisticsPerPath() throws Exception {
		// Reads the counters before the call so that the assertions hold whatever other tests did;
		// both maps must already hold an entry for /page/slow, or get returns null and this line
		// throws.
		long calls = LogServlet.accessCountMap.get("/page/slow").get();
		long total = LogServlet.accessStatDateMap.get("/page/slow").get();
		// logStat is a static switch, reset in finally so that other tests run without statistics.
		LogParmeter.logStat = true;
		try {
			assertEquals("200", call("/page/slow?name=x", null, null)[0]);
		} finally {
			LogParmeter.logStat = false;
		}
		assertEquals(calls + 1, LogServlet.accessCountMap.get("/page/slow").get());
		// Slow sleeps 100 ms, so the total time for the path grows by at least 100 and its maximum
		// is at least 100.
		assertTrue(LogServlet.accessStatDateMap.get("/page/slow").get() >= total + 100);
		assertTrue(LogServlet.accessMaxDateMap.get("/page/slow").get() >= 100);
	}
}
