package cn.solnorix.x2.common.cache.timecache;

import java.io.Serializable;

/**
 * 缓存每一个.
 *
 */
public final class CacheItem implements Serializable {

	private static final long serialVersionUID = 4526472295622776147L;

	/** 缓存key */
	private String key;
	
	/**
	 * 缓存对象
	 */
	Serializable object;
	
	/**
	 * 过期时间
	 */
	private long timeout;
	
	/**
	 * 缓存时间
	 */
	private long stamp;
	
	/**
	 * 最后使用时间
	 */
	long lastChecked;
	
	/**
	 * new item
	 * @param key
	 * @param obj
	 * @param timeout ms后过期
	 */
	public CacheItem(String key, Serializable obj, long timeout) {
		this.timeout = timeout;
		this.key = key;
		this.object = obj;
		this.lastChecked = (this.stamp = System.currentTimeMillis());
	}

	/**
	 * 是否过期
	 * @return
	 */
	public boolean isExpired() {
		//-1代表永不删除
		if (timeout == -1) {
			return false;
		}
		// Expires only when elapsed time is strictly greater than timeout: timeout 1000 stored at
		// t is live at t+1000 and expired at t+1001. Other negative values expire at once.
		if (timeout < System.currentTimeMillis() - stamp) {
			return true;
		} else {
			return false;
		}
	}

}
