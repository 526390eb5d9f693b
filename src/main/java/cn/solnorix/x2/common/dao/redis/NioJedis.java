/*
 * Holds a pooled ShardedJedis together with the pipeline opened on it, so a caller can queue
 * commands and then give back the connection with close.
 */
package cn.solnorix.x2.common.dao.redis;

import redis.clients.jedis.ShardedJedis;
import redis.clients.jedis.ShardedJedisPipeline;
import redis.clients.jedis.ShardedJedisPool;

public class NioJedis {
    private ShardedJedisPool shardedJedisPool;
    private ShardedJedis jedis;
    private ShardedJedisPipeline pipeline;
    
    NioJedis(ShardedJedisPool shardedJedisPool, ShardedJedis jedis) {
        this.shardedJedisPool = shardedJedisPool;
        this.jedis = jedis;
        // The pipeline is created once, at construction, and stays bound to this same connection.
        this.pipeline = jedis.pipelined();
    }
    
    public ShardedJedisPipeline getShardedJedisPipeline() {
        return pipeline;
    }
    
    public void close() {
        jedis.close();
        // The pipeline reference is kept after close, but the connection under it has been closed.
        jedis = null;
    }

}
