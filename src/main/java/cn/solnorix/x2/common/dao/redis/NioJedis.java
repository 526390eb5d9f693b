package cn.solnorix.x2.common.dao.redis;

import redis.clients.jedis.ShardedJedis;
import redis.clients.jedis.ShardedJedisPipeline;
import redis.clients.jedis.ShardedJedisPool;

public class NioJedis {
    private ShardedJedisPool shardedJedisPool;
    private ShardedJedis jedis;
    private ShardedJedisPipeline pieline;
    
    NioJedis(ShardedJedisPool shardedJedisPool, ShardedJedis jedis) {
        this.shardedJedisPool = shardedJedisPool;
        this.jedis = jedis;
        this.pieline = jedis.pipelined();
    }
    
    public ShardedJedisPipeline getShardedJedisPipeline() {
        return pieline;
    }
    
    public void close() {
        jedis.close();
        jedis = null;
    }

}
