package cn.solnorix.x2.common.cache.timecache;

import java.io.Serializable;

/** 
 * 缓存节点
 * 
 */
public interface ITimeCache {

	/**
	 * 获取缓存。
	 * 
	 * @param key
	 * @return
	 */
	public Serializable get(String key);

	/**
	 * 写入缓存。
	 * 
	 * @param key
	 * @param obj
	 */
	public void put(String key, Serializable obj);
	
	/**
	 * local暂时提交缓存，commitLocal时才会生效
	 * 
	 * @param key
	 * @param obj
	 */
	public void putLocal(String key, Serializable obj);
	
	/**
	 * 从local获取，cache部分不可见
	 * @param key
	 */
	public Serializable getLocal(String key);
	
	/**
	 * local暂时移除缓存
	 * @param key
	 */
	public void removeLocal(String key);
	
	/**
	 * local生效
	 */
	public void commitLocal();

	/**
	 * 写入缓存。
	 * 
	 * @param key
	 * @param obj
	 * @param timeout
	 */
	public void put(String key, Serializable obj, long timeout);
	
	/**
	 * 移除缓存
	 * @param key
	 */
	public void remove(String key);

	/**
	 * 清空缓存。
	 */
	public void invalidate();

	/**
	 * Releases backing resources. BasicCache does nothing here, while RedisCache destroys its
	 * KeyValueRedis, so the instance should not be used afterwards.
	 */
	public void destroy();
	
}
