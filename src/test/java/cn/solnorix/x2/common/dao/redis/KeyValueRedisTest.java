/*
 * Tests KeyValueRedis against a local Redis on the default port, using a plain Jedis client that
 * checks what the wrapper wrote and deletes the test keys before the class runs. pool() is public
 * and static so that the cache and session tests build their pools the same way. One test covers
 * stored objects, hashes, typed hash reads and a pipeline. The other checks that a connection
 * which timed out isn't handed out again by a pool of one.
 */
package cn.solnorix.x2.common.dao.redis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.net.Socket;
import java.util.Collections;
import java.util.Date;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.JedisShardInfo;
import redis.clients.jedis.ShardedJedisPool;
import redis.clients.jedis.exceptions.JedisConnectionException;

/** against redis-server on 127.0.0.1:6379, which .ci/run starts */
public class KeyValueRedisTest {

	public static ShardedJedisPool pool() {
		return new ShardedJedisPool(new JedisPoolConfig(), Collections.singletonList(new JedisShardInfo("127.0.0.1", 6379)));
	}

	private static KeyValueRedis redis;

	private static Jedis cli;

	@BeforeClass
	public static void connect() {
		redis = new KeyValueRedis(pool());
		cli = new Jedis("127.0.0.1", 6379);
		// Deletes keys an earlier run may have left, since the assertions expect them to be absent
		// at the start.
		cli.del("kv_obj", "kv_hash", "kv_score", "kv_pipe", "kv_timeout");
	}

	@AfterClass
	public static void close() {
		redis.destroy();
		cli.close();
	}

	@Test
	public void valuesHashesObjectsTypedReadsAndPipeline() {
		Date date = new Date(1234567L);
		// An expiry of 0 stores the key without a TTL, and Redis reports -1 for a key that has no
		// expiry.
		redis.set("kv_obj", date, 0);
		assertEquals(date, redis.get("kv_obj"));
		assertEquals(-1L, (long) cli.ttl("kv_obj"));
		redis.remove("kv_obj");
		assertNull(redis.get("kv_obj"));

		redis.hset("kv_hash", "count", "42");
		redis.hset("kv_hash", "name", "名字");
		assertEquals("42", redis.hget("kv_hash", "count"));
		assertEquals(2, redis.getMap("kv_hash").size());
		// put writes an object field into the same hash, so the CacheMap below holds two strings
		// and one object.
		redis.put("kv_hash", "obj", date);
		CacheMap map = redis.getCacheMap("kv_hash");
		assertEquals(42L, map.getLong("count"));
		assertEquals(42, map.getInt("count"));
		assertEquals("名字", map.getString("name"));
		assertEquals(date, map.getObject("obj"));
		// A missing field reads as 0 from getInt and doesn't throw.
		assertEquals(0, map.getInt("missing"));
		redis.hdel("kv_hash", "count");
		assertNull(redis.hget("kv_hash", "count"));

		redis.put("kv_score", "id1", "value");
		assertEquals("value", redis.get("kv_score", "id1"));
		redis.remove("kv_score", "id1");
		assertNull(redis.get("kv_score", "id1"));

		NioJedis nio = redis.getNioJedis();
		// Each getShardedJedisPipeline call must return the same pipeline, because
		// syncAndReturnAll answers both commands: SET then INCR gives 2 replies and a stored value
		// of "2".
		nio.getShardedJedisPipeline().set("kv_pipe", "1");
		nio.getShardedJedisPipeline().incr("kv_pipe");
		assertEquals(2, nio.getShardedJedisPipeline().syncAndReturnAll().size());
		nio.close();
		assertEquals("2", cli.get("kv_pipe"));
	}

	@Test
	public void aConnectionThatTimedOutIsNotReused() throws Exception {
		JedisPoolConfig config = new JedisPoolConfig();
		// A pool of one connection means the later hget can only reuse that connection or get a
		// new one in its place.
		config.setMaxTotal(1);
		// 200 is this shard's socket timeout in milliseconds.
		KeyValueRedis oneConnection = new KeyValueRedis(new ShardedJedisPool(config, Collections.singletonList(new JedisShardInfo("127.0.0.1", 6379, 200))));
		try {
			oneConnection.hset("kv_timeout", "a", "1");
			oneConnection.hset("kv_timeout", "b", "2");
			try (Socket pause = new Socket("127.0.0.1", 6379)) {
				// CLIENT PAUSE makes Redis stop answering clients for 500 ms; reading the '+'
				// reply confirms the pause began before the hget below.
				pause.getOutputStream().write("CLIENT PAUSE 500\r\n".getBytes("UTF-8"));
				assertEquals('+', pause.getInputStream().read());
			}
			try {
				oneConnection.hget("kv_timeout", "a");
				fail("the server is paused past the 200 ms timeout");
			} catch (JedisConnectionException expected) {
			}
			// If the timed-out connection were reused, the late reply to hget "a" ("1") would be
			// read here; getting "2" shows a fresh connection.
			Thread.sleep(500);
			assertEquals("2", oneConnection.hget("kv_timeout", "b"));
		} finally {
			oneConnection.destroy();
		}
	}
}
