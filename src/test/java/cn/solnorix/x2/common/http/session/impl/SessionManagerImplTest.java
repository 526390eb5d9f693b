/*
 * Tests SessionManagerImpl against a local Redis, where sessions live in the hash session_score
 * and access times in session_last_accessed_time_map; both keys are cleared before each test. The
 * tests check that only sessions with attributes are stored and that attributes, including a user
 * object, read back intact. They also check that an attribute of a type outside the accepted
 * packages is refused when read, and that the timer task drops sessions past the timeout.
 */
package cn.solnorix.x2.common.http.session.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.solnorix.util.ServletJsonUtilsTest.User;
import cn.solnorix.x2.common.dao.redis.KeyValueRedis;
import cn.solnorix.x2.common.dao.redis.KeyValueRedisTest;

import com.alibaba.fastjson.JSONException;

import java.util.Timer;

import javax.servlet.http.HttpSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPoolConfig;

public class SessionManagerImplTest {

	private KeyValueRedis redis;

	private Jedis cli;

	@Before
	public void connect() {
		redis = new KeyValueRedis(KeyValueRedisTest.pool());
		cli = new Jedis("127.0.0.1", 6379);
		cli.del("session_score", "session_last_accessed_time_map");
	}

	@After
	public void close() {
		redis.destroy();
		cli.close();
	}

	@Test
	public void sessionIsStoredOnlyWhenChangedAndReadBackWithAttributes() {
		// The second argument is the inactivity timeout; the expiry test passes 500 and sleeps 700
		// ms.
		SessionManagerImpl manager = new SessionManagerImpl(redis, 60000L);
		HttpSession session = manager.createSession();
		// Creating a session records its access time at once, before setSession has stored
		// anything.
		assertNotNull(cli.hget("session_last_accessed_time_map", session.getId()));

		manager.setSession(session);
		assertNull("unchanged: not stored", manager.getSession(session.getId()));

		User user = new User();
		user.setName("ann");
		user.setAge(30);
		session.setAttribute("userId", "u1");
		session.setAttribute("user", user);
		manager.setSession(session);
		HttpSession read = manager.getSession(session.getId());
		assertEquals("u1", read.getAttribute("userId"));
		User readUser = (User) read.getAttribute("user");
		assertEquals("ann", readUser.getName());
		assertEquals(30, readUser.getAge());
		// The creation time survives the round trip through Redis unchanged.
		assertEquals(session.getCreationTime(), read.getCreationTime());
		assertTrue(read.getLastAccessedTime() >= session.getCreationTime());

		// Invalidating the copy that was read back makes getLastAccessedTime answer -1, and
		// sessionsInactiveValidate then removes both the session and its access-time entry.
		read.invalidate();
		assertEquals(-1L, manager.getLastAccessedTime(session.getId()));
		manager.sessionsInactiveValidate();
		assertNull(manager.getSession(session.getId()));
		assertNull(cli.hget("session_last_accessed_time_map", session.getId()));
	}

	@Test
	public void attributeOfATypeOutsideTheAcceptedPackagesIsNotInstantiated() {
		SessionManagerImpl manager = new SessionManagerImpl(redis, 60000L);
		HttpSession session = manager.createSession();
		// Storing this attribute succeeds; reading it back throws a fastjson JSONException that
		// names the class instead of creating an instance.
		session.setAttribute("config", new JedisPoolConfig());
		manager.setSession(session);
		try {
			manager.getSession(session.getId());
			// The failure message shows the stored JSON taken straight from session_score.
			fail("read back as " + redis.get("session_score", session.getId()));
		} catch (JSONException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("redis.clients.jedis.JedisPoolConfig"));
		}
	}

	@Test
	public void expiryTaskDropsSessionsPastTheTimeout() throws Exception {
		SessionManagerImpl manager = new SessionManagerImpl(redis, 500L);
		HttpSession old = manager.createSession();
		old.setAttribute("userId", "old");
		manager.setSession(old);
		// After 700 ms, old is past the 500 ms timeout, while fresh, created afterwards, is still
		// within it.
		Thread.sleep(700);
		HttpSession fresh = manager.createSession();
		fresh.setAttribute("userId", "fresh");
		manager.setSession(fresh);

		Timer timer = new Timer(true);
		// Schedules the task to run once, right away; the 300 ms sleep gives it time to finish
		// before cancel.
		timer.schedule(new SessionManagerTask(manager, true), 0);
		Thread.sleep(300);
		timer.cancel();
		assertNull(manager.getSession(old.getId()));
		assertEquals("fresh", manager.getSession(fresh.getId()).getAttribute("userId"));
	}
}
