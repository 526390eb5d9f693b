/*
 * Stores values in sharded Redis. Serializable objects go in as Java-serialized bytes under plain
 * keys or hash fields. hset, hget, hdel and getMap keep plain strings. Every operation borrows a
 * connection through call and returns it, except getNioJedis, which hands its connection to the
 * caller. destroy shuts the pool.
 */
package cn.solnorix.x2.common.dao.redis;

import cn.solnorix.util.serialization.javaobject.ObjectByteUtil;

import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.function.Function;

import redis.clients.jedis.ShardedJedis;
import redis.clients.jedis.ShardedJedisPool;

/**
 * redis 键值存储，对象以 Java 序列化的字节存放
 */
public class KeyValueRedis {

    /**
     * Encodes keys, hash names and fields for the byte-array Redis calls.
     */
    public static final Charset CHARSET = Charset.forName("UTF-8");

    private ShardedJedisPool shardedJedisPool;

    public KeyValueRedis(ShardedJedisPool shardedJedisPool) {
        this.shardedJedisPool = shardedJedisPool;
    }

    /**
     * 从池中取一个连接执行，执行后归还；出错断开的连接不再放回池中
     */
    private <R> R call(Function<ShardedJedis, R> action) {
        ShardedJedis jedis = shardedJedisPool.getResource();
        try {
            return action.apply(jedis);
        } finally {
            // Runs even when the action throws, so a failed operation does not keep its
            // connection.
            jedis.close();
        }
    }

    private static byte[] bytes(String s) {
        return s.getBytes(CHARSET);
    }

    public Object get(String key) {
        // An absent key gives null bytes from Redis, and these are handed to bytesToObject as they
        // are.
        return ObjectByteUtil.bytesToObject(call(j -> j.get(bytes(key))));
    }

    /**
     * @param timeout 过期秒数，不大于 0 时不过期
     */
    public void set(String key, Serializable value, int timeout) {
        byte[] data = ObjectByteUtil.objectToBytes(value);
        // The value is serialized before a connection is borrowed. A timeout of 0 or -1 stores
        // with SET and no expiry. A timeout of 60 uses SETEX, and the key expires after 60
        // seconds.
        call(j -> timeout > 0 ? j.setex(bytes(key), timeout, data) : j.set(bytes(key), data));
    }

    public void remove(String key) {
        // DEL removes the key whatever its type, so this also removes a whole hash of that name.
        call(j -> j.del(key));
    }

    public void hset(String map, String field, String value) {
        // ShardedJedis picks the shard from the hash name, so all fields of one map live on the
        // same shard.
        call(j -> j.hset(map, field, value));
    }

    public String hget(String map, String field) {
        return call(j -> j.hget(map, field));
    }

    public void hdel(String map, String field) {
        call(j -> j.hdel(map, field));
    }

    public Map<String, String> getMap(String map) {
        return call(j -> j.hgetAll(map));
    }

    /**
     * 对象存入名为 score 的 hash
     */
    public void put(String score, String id, Object value) {
        byte[] data = ObjectByteUtil.objectToBytes(value);
        // Field values are serialized objects, so read them back with get(score, id) or
        // getCacheMap, not with hget.
        call(j -> j.hset(bytes(score), bytes(id), data));
    }

    public Object get(String score, String id) {
        return ObjectByteUtil.bytesToObject(call(j -> j.hget(bytes(score), bytes(id))));
    }

    public void remove(String score, String id) {
        call(j -> j.hdel(bytes(score), bytes(id)));
    }

    /**
     * 以字节读取整个 hash，按类型取值
     */
    public CacheMap getCacheMap(String map) {
        // Fetches every field in one HGETALL, keyed and valued as raw bytes.
        return new CacheMap(call(j -> j.hgetAll(bytes(map))));
    }

    /**
     * 管道操作，用完调用 close 归还连接
     */
    public NioJedis getNioJedis() {
        // The borrowed connection stays out of the pool until the returned NioJedis is closed; the
        // pool is passed along so it can be given back there.
        return new NioJedis(shardedJedisPool, shardedJedisPool.getResource());
    }

    public void destroy() {
        shardedJedisPool.destroy();
    }
}
