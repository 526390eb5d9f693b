/*
 * Keeps String-keyed Serializable values in memory, each wrapped in a CacheItem with its own
 * lifetime, plus a staging map for each thread. get drops an expired item when it reads it. The
 * insertion-ordered map first sweeps out expired items once the size cap is passed, then evicts
 * the oldest entry if still needed. putLocal and removeLocal touch only the calling thread's map;
 * commitLocal copies that map into the shared cache through put and empties it.
 */
package cn.solnorix.x2.common.cache.timecache;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 基本cache
 *
 */
public class BasicCache implements ITimeCache {
	
	/**
	 * Holds one HashMap per thread for staged values, which get never sees until commitLocal moves
	 * them.
	 */
	protected final ThreadLocal local;

	/** cache map */
	protected final Map<String, CacheItem> cache;

	/** ms后过期 */
	protected final long timeout;

	/** 缓存数 */
	protected final int size;
	
	private Object localLock=new Object();
	
	/**
	 * new cache
	 * 
	 * @param timeout
	 */
	public BasicCache(long timeout) {
		this(timeout, 256);
	}

	/**
	 * new cache
	 * 
	 * @param timeout
	 * @param size
	 */
	public BasicCache(long timeout, int size) {
		this.timeout = timeout;
		this.size = size;
		
		if (this.size < 1) {
			throw new IllegalArgumentException("Cache size must be +ve value");
		}
		
		// 每个线程各自的local map
		local=new ThreadLocal() {
			@Override
			protected Object initialValue() {
				return new HashMap();
			}
		};
		
		// 超过 size 时先清掉过期的，仍超过则去掉最早放入的
		cache = new LinkedHashMap<String, CacheItem>(this.size) {
			@Override
			protected boolean removeEldestEntry(Map.Entry<String, CacheItem> eldest) {
				if (size() > BasicCache.this.size) {
					for (Iterator<CacheItem> it = values().iterator(); it.hasNext();) {
						if (it.next().isExpired()) {
							it.remove();
						}
					}
					if (size() > BasicCache.this.size) {
						remove(eldest.getKey());
					}
				}
				return false;
			}
		};
	}

	/**
	 * 获取缓存
	 * 
	 * @param key
	 * @return
	 */
	@Override
	public synchronized Serializable get(String key) {
		CacheItem item = cache.get(key);
		if (item == null) {
			return null;
		}
		// Expiry is checked only on read: with a 1000 ms timeout the item is still returned at
		// exactly 1000 ms and removed after that.
		if (item.isExpired()) {
			remove(key);
			return null;
		}
		return item.object;
	}

	/**
	 * 移除缓存
	 * 
	 * @param key
	 */
	@Override
	public synchronized void remove(String key) {
		if (key == null) {
			return;
		}
		cache.remove(key);
	}

	/**
	 * 放入缓存
	 * 
	 * @param key
	 * @param obj
	 */
	@Override
	public synchronized void put(String key, Serializable obj) {
		put(key, obj, timeout);
	}
	
	/**
	 * 放入缓存
	 * 
	 * @param key
	 * @param obj
	 * @param timeout
	 */
	@Override
	public synchronized void put(String key, Serializable obj, long timeout) {
		CacheItem item = new CacheItem(key, obj, timeout);
		cache.put(key, item);
	}

	@Override
	public synchronized void invalidate() {
		cache.clear();
	}
	
	@Override
	public void destroy() {
		
	}
	
	/**
	 * local暂时存下，然后commit才能存入cache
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
	 * local暂时移除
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
				put(key, (Serializable)localMap.get(key));
			}
			localMap.clear();
		}
	}
}
