package cn.solnorix.x2.common.dao.redis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Collections;
import java.util.Date;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.JedisShardInfo;
import redis.clients.jedis.ShardedJedisPool;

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
		cli.del("kv_obj", "kv_hash", "kv_score", "kv_pipe");
	}

	@AfterClass
	public static void close() {
		redis.destroy();
		cli.close();
	}

	@Test
	public void valuesHashesObjectsTypedReadsAndPipeline() {
		Date date = new Date(1234567L);
		redis.set("kv_obj", date, 0);
		assertEquals(date, redis.get("kv_obj"));
		assertEquals(-1L, (long) cli.ttl("kv_obj"));
		redis.remove("kv_obj");
		assertNull(redis.get("kv_obj"));

		redis.hset("kv_hash", "count", "42");
		redis.hset("kv_hash", "name", "名字");
		assertEquals("42", redis.hget("kv_hash", "count"));
		assertEquals(2, redis.getMap("kv_hash").size());
		redis.put("kv_hash", "obj", date);
		CacheMap map = redis.getCacheMap("kv_hash");
		assertEquals(42L, map.getLong("count"));
		assertEquals(42, map.getInt("count"));
		assertEquals("名字", map.getString("name"));
		assertEquals(date, map.getObject("obj"));
		assertEquals(0, map.getInt("missing"));
		redis.hdel("kv_hash", "count");
		assertNull(redis.hget("kv_hash", "count"));

		redis.put("kv_score", "id1", "value");
		assertEquals("value", redis.get("kv_score", "id1"));
		redis.remove("kv_score", "id1");
		assertNull(redis.get("kv_score", "id1"));

		NioJedis nio = redis.getNioJedis();
		nio.getShardedJedisPipeline().set("kv_pipe", "1");
		nio.getShardedJedisPipeline().incr("kv_pipe");
		assertEquals(2, nio.getShardedJedisPipeline().syncAndReturnAll().size());
		nio.close();
		assertEquals("2", cli.get("kv_pipe"));
	}
}
