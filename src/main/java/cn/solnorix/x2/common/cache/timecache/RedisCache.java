/*
 * Stores Serializable values in Redis through KeyValueRedis, prefixing every key with scoreName so
 * several caches can share one sharded pool. get, put and remove go straight to Redis. putLocal
 * and removeLocal stage changes in a per-thread map, which commitLocal writes out with the default
 * timeout and then clears.
 */
package cn.solnorix.x2.common.cache.timecache;

import cn.solnorix.x2.common.dao.redis.KeyValueRedis;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import redis.clients.jedis.ShardedJedisPool;

/**
 * redis做的缓存
 * 
 */
public class RedisCache implements ITimeCache {
	
	protected Class persistentClass;
	
	protected String scoreName;
	
	/**
	 * 提交前存放临时数据
	 */
	protected final ThreadLocal local;

	protected final int timeout;
	
	protected final KeyValueRedis keyValueDao;
	
	private Object localLock=new Object();
	
	public RedisCache(String scoreName, ShardedJedisPool shardedJedisPool, int timeout) {
		this.scoreName = scoreName;
		this.keyValueDao = new KeyValueRedis(shardedJedisPool);
		this.timeout = timeout;
		// 每个线程各自的local map
		local=new ThreadLocal() {
			@Override
			protected Object initialValue() {
				return new HashMap();
			}
		};
	}

	@Override
	public Serializable get(String key) {
		return (Serializable)this.keyValueDao.get(getKey(key));
	}

	/**
	 * 使用默认超时时间
	 */
	@Override
	public void put(String key, Serializable obj) {
		this.keyValueDao.set(getKey(key), obj, timeout);
	}

	@Override
	public void put(String key, Serializable obj, long timeout) {
		// The long timeout is narrowed to int before it reaches KeyValueRedis.set.
		this.keyValueDao.set(getKey(key), obj, (int)timeout);
	}

	@Override
	public void remove(String key) {
		this.keyValueDao.remove(getKey(key));
	}

	@Override
	public void invalidate() {
		
	}
	
	/**
	 * local暂时存下，然后commit
	 */
	@Override
	public void putLocal(String key, Serializable obj) {
		synchronized(localLock) {
			Map localMap = (Map)local.get();
			localMap.put(key, obj);
		}
	}
		
	/**
	 * 获取从local获取
	 */
	@Override
	public Serializable getLocal(String key) {
		Map localMap = (Map)local.get();
		return (Serializable) localMap.get(key);
	}
		
		
	/**
	 * local暂时移除缓存
	 */
	@Override
	public void removeLocal(String key) {
		synchronized(localLock) {
			Map localMap = (Map)local.get();
			localMap.remove(key);
		}
	}

	/**
	 * local生效
	 */
	@Override
	public void commitLocal() {
		synchronized(localLock) {
			Map localMap = (Map)local.get();
			String[] keys = (String[])localMap.keySet().toArray(new String[0]);
			for (String key : keys) {
				// Staged values go through put, so each gets the prefixed key and the default
				// timeout; getLocal sees them only until the map is cleared below.
				put(key, (Serializable)localMap.get(key));
			}
			localMap.clear();
		}
	}

	@Override
	public void destroy() {
		// Releases the KeyValueRedis built in the constructor, which was given the pool passed in.
		this.keyValueDao.destroy();
	}

	
	public KeyValueRedis getKeyValueDao() {
		return keyValueDao;
	}
	
	private String getKey(String key) {
		// Example: scoreName "user" and key "42" give the Redis key "user_42".
		StringBuilder sb = new StringBuilder();
		sb.append(this.scoreName).append("_").append(key);
		return sb.toString();
	}
	
}
