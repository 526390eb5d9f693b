/*
 * Checks two ITimeCache implementations through one shared routine: BasicCache, held in memory
 * with a default expiry and an optional size bound, and RedisCache, which stores each key in Redis
 * under a "tc_" prefix. Each test runs the shared put, get, remove and local-commit checks first,
 * then the expiry rules of its own implementation.
 */
package cn.solnorix.x2.common.cache.timecache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cn.solnorix.x2.common.dao.redis.KeyValueRedisTest;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

public class TimeCacheTest {

	/** the rules both caches share: put/get/remove, and putLocal unseen by get until commitLocal, in this thread only */
	private static void putGetAndLocalCommit(ITimeCache cache) throws Exception {
		cache.put("k", "v");
		assertEquals("v", cache.get("k"));
		cache.remove("k");
		assertNull(cache.get("k"));

		cache.putLocal("local", "x");
		assertEquals("x", cache.getLocal("local"));
		assertNull(cache.get("local"));
		// Starts as "unset" so that a null read in the other thread can be told apart from the
		// thread never having run.
		AtomicReference<Object> seenByOther = new AtomicReference<Object>("unset");
		Thread other = new Thread(() -> seenByOther.set(cache.getLocal("local")));
		other.start();
		// join comes before the assertion so that the other thread's read has finished.
		other.join();
		assertNull(seenByOther.get());
		cache.commitLocal();
		assertEquals("x", cache.get("local"));
		assertNull(cache.getLocal("local"));
	}

	@Test
	public void basicCacheInMemoryWithExpiry() throws Exception {
		BasicCache cache = new BasicCache(50);
		putGetAndLocalCommit(cache);
		// An expiry of -1 keeps this entry past the 120 ms sleep, while "short" takes the 50 ms
		// default and is gone by then.
		cache.put("forever", "f", -1);
		cache.put("short", "s");
		Thread.sleep(120);
		assertNull(cache.get("short"));
		assertEquals("f", cache.get("forever"));
		cache.invalidate();
		assertNull(cache.get("forever"));

		// past its size: expired items go first, then the oldest
		BasicCache small = new BasicCache(50, 2);
		small.put("old", "o");
		// With an expiry of 1 and the 10 ms sleep, this entry is already past its time when "new"
		// makes three entries, so it is dropped instead of "old"; "newer" then pushes out "old" as
		// the oldest left.
		small.put("expired", "e", 1);
		Thread.sleep(10);
		small.put("new", "n");
		assertEquals("o", small.get("old"));
		small.put("newer", "n2");
		assertNull(small.get("old"));
		// cache is read directly from the same package; a size of 2 shows the bound held through
		// both evictions.
		assertEquals(2, small.cache.size());
	}

	@Test
	public void redisCacheOnRedisWithExpiry() throws Exception {
		RedisCache cache = new RedisCache("tc", KeyValueRedisTest.pool(), 60);
		try {
			// Clears any "tc_local" left by an earlier run, because the shared routine expects
			// get("local") to be null before commitLocal.
			cache.getKeyValueDao().remove("tc_local");
			putGetAndLocalCommit(cache);
			cache.put("short", "s", 1);
			assertEquals("s", cache.get("short"));
			assertEquals("s", cache.getKeyValueDao().get("tc_short"));
			// The 2100 ms sleep leaves a margin past this entry's expiry of 1 before the check
			// that it is gone.
			Thread.sleep(2100);
			assertNull(cache.get("short"));
		} finally {
			cache.destroy();
		}
	}
}
