/*
 * Starts the HTTP server and its backing services: a sharded Redis pool for sessions, a Mongo
 * connection for log writes, a daemon timer running session checks and log flushing, and a Netty
 * NIO listener. start reads its settings through ServletFactory.getContext and stores the created
 * resources in static fields, which stop releases after first closing every channel; stop
 * therefore needs a prior successful start, or it fails on the null fields.
 */
package cn.solnorix.x2.common.http.server;

import cn.solnorix.util.log.LogBiDao;
import cn.solnorix.util.log.WriteLogTask;
import cn.solnorix.x2.common.dao.mongodb.VivaMongoOptions;
import cn.solnorix.x2.common.dao.redis.KeyValueRedis;
import cn.solnorix.x2.common.http.config.ServletFactory;
import cn.solnorix.x2.common.http.server.handler.servlet.HttpChannelPipelineFactory;
import cn.solnorix.x2.common.http.session.impl.SessionManagerImpl;
import cn.solnorix.x2.common.http.session.impl.SessionManagerTask;

import com.mongodb.Mongo;
import com.mongodb.ServerAddress;

import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.Executors;

import org.jboss.netty.bootstrap.ServerBootstrap;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.group.ChannelGroup;
import org.jboss.netty.channel.group.DefaultChannelGroup;
import org.jboss.netty.channel.socket.nio.NioServerSocketChannelFactory;

import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.JedisShardInfo;
import redis.clients.jedis.ShardedJedisPool;

/**
 * 服务器入口：从 web.xml 的 context-param 读取 ServerPort、RedisServers、SessionTimeout、MongoServer，
 * 启动会话存储、访问日志写入和 HTTP 服务。
 */
public class ServerDaemon {

	/**
	 * Every bound channel is added here so stop can close them all in one call.
	 */
	public static final ChannelGroup allChannels = new DefaultChannelGroup("x2-server");

	/** 会话过期检查间隔（毫秒） */
	private static final long SESSION_CHECK_PERIOD = 60 * 1000L;

	/** 访问日志写入间隔（毫秒） */
	private static final long WRITE_LOG_PERIOD = 10 * 1000L;

	private static ServerBootstrap bootstrap;

	private static Timer timer;

	private static ShardedJedisPool shardedJedisPool;

	private static Mongo mongo;

	public static void main(String[] args) throws UnknownHostException {
		Channel channel = start();
		System.out.println("Server started on " + channel.getLocalAddress());
	}

	/**
	 * 启动服务，返回监听的通道
	 */
	public static synchronized Channel start() throws UnknownHostException {
		List<JedisShardInfo> shards = new ArrayList<JedisShardInfo>();
		// RedisServers is a comma-separated host:port list, e.g. "hostA:6379, hostB:6380" gives
		// two shards after trimming; an entry without a port fails with
		// ArrayIndexOutOfBoundsException.
		for (String server : ServletFactory.getContext("RedisServers").split(",")) {
			String[] hostPort = server.trim().split(":");
			shards.add(new JedisShardInfo(hostPort[0], Integer.parseInt(hostPort[1])));
		}
		shardedJedisPool = new ShardedJedisPool(new JedisPoolConfig(), shards);
		// SessionTimeout must be numeric text; it is handed to the session manager as a long.
		SessionManagerImpl sessionManager = new SessionManagerImpl(new KeyValueRedis(shardedJedisPool),
				Long.valueOf(ServletFactory.getContext("SessionTimeout")));

		// MongoServer is a single host:port pair.
		String[] mongoServer = ServletFactory.getContext("MongoServer").trim().split(":");
		mongo = new Mongo(new ServerAddress(mongoServer[0], Integer.parseInt(mongoServer[1])), new VivaMongoOptions());
		LogBiDao logBiDao = new LogBiDao();
		logBiDao.setMongo(mongo);

		// A daemon timer thread does not keep the JVM alive on its own; each task first runs one
		// period after start.
		timer = new Timer("x2-server-timer", true);
		timer.schedule(new SessionManagerTask(sessionManager, true), SESSION_CHECK_PERIOD, SESSION_CHECK_PERIOD);
		timer.schedule(new WriteLogTask(logBiDao), WRITE_LOG_PERIOD, WRITE_LOG_PERIOD);

		bootstrap = new ServerBootstrap(new NioServerSocketChannelFactory(Executors.newCachedThreadPool(),
				Executors.newCachedThreadPool()));
		bootstrap.setPipelineFactory(new HttpChannelPipelineFactory("1.0", false, 0));
		// Binding comes last, after the session and log services exist, so no request is accepted
		// before they are ready.
		Channel channel = bootstrap.bind(new InetSocketAddress(Integer.parseInt(ServletFactory.getContext("ServerPort"))));
		allChannels.add(channel);
		return channel;
	}

	/**
	 * 关闭连接和所有资源
	 */
	public static synchronized void stop() {
		// Channels close first so no request runs while the executors, timer and stores below are
		// released.
		allChannels.close().awaitUninterruptibly();
		bootstrap.releaseExternalResources();
		timer.cancel();
		mongo.close();
		shardedJedisPool.destroy();
	}
}
