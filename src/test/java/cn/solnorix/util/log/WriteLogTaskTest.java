/*
 * Tests WriteLogTask against an embedded MongoDB. A run writes queued access logs into a
 * collection named for today's date. With a large queue, a run writes the entries to a file on
 * disk instead, and the next run loads that file into MongoDB.
 */
package cn.solnorix.util.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.solnorix.x2.common.dao.mongodb.AbstractMongoDaoTest;

import com.mongodb.DBCollection;
import com.mongodb.DBObject;
import com.mongodb.Mongo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

public class WriteLogTaskTest {

	private static LogBi logBi(String service) {
		LogBi logBi = new LogBi();
		logBi.setService(service);
		logBi.setUid("u1");
		return logBi;
	}

	@Test
	public void queueGoesToTodaysCollectionOrSpillsToDiskAndIsReloaded() throws Exception {
		Mongo mongo = AbstractMongoDaoTest.startMongo();
		try {
			LogBiDao dao = new LogBiDao();
			dao.setMongo(mongo);
			WriteLogTask task = new WriteLogTask(dao);
			// Named Logbi_ followed by today's date in yyyyMMdd form, the collection WriteLogTask
			// writes to.
			DBCollection today = mongo.getDB("AccessLog").getCollection("Logbi_" + new SimpleDateFormat("yyyyMMdd").format(new Date()));

			// what other tests left queued is taken off first
			LogCached.setGetLogList();
			LogCached.setLogBiQueue(logBi("ajax/login"));
			task.run();
			DBObject stored = today.findOne();
			assertEquals("ajax/login", stored.get("service"));
			assertEquals("u1", stored.get("uid"));
			// Fields left unset on the LogBi, such as token, are not stored.
			assertNull(stored.get("token"));

			// the classes lie under target/WEB-INF/, so the spill goes to target/WEB-INF/log/
			File logDir = new File("target/WEB-INF/log");
			// i runs from 0 to 10000 inclusive, queueing 10001 entries.
			for (int i = 0; i <= 10000; i++) {
				LogCached.setLogBiQueue(logBi("bulk"));
			}
			task.run();
			// None of the 10001 entries reached MongoDB on this run; they went into a single
			// LogBi_ file instead.
			assertEquals(1, today.count());
			File[] spilled = logDir.listFiles((dir, name) -> name.startsWith("LogBi_"));
			assertEquals(1, spilled.length);

			task.run();
			// The next run loads the spilled file: the 1 earlier entry plus 10001 gives 10002, and
			// the file is gone afterwards.
			assertEquals(10002, today.count());
			assertTrue(logDir.listFiles((dir, name) -> name.startsWith("LogBi_")).length == 0);
		} finally {
			// Runs even when an assertion fails, so the server does not outlive the test.
			AbstractMongoDaoTest.stopMongo(mongo);
		}
	}
}
