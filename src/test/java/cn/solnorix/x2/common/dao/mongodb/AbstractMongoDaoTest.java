/*
 * Runs AbstractMongoDao against mongo-java-server held in memory, using a sample Article entity
 * whose @AnnotationMongoKey field becomes the document _id. One server and one Mongo client start
 * once for the class and are shared by every test in it. startMongo and stopMongo are public and
 * static so that the GridFS and HTTP server tests can reuse them. The tests cover keyed CRUD and
 * paging, several threads making a DAO's first call at once, and saveOrUpdate merging.
 */
package cn.solnorix.x2.common.dao.mongodb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.solnorix.x2.common.dao.PageInfo;

import com.mongodb.BasicDBObject;
import com.mongodb.Mongo;
import com.mongodb.ServerAddress;
import com.mongodb.WriteConcern;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class AbstractMongoDaoTest {

	public static class Article {
		/**
		 * The DAO stores this field as _id, which the first test checks by reading "_id" straight
		 * from the collection.
		 */
		@AnnotationMongoKey
		private String id;
		private String title;
		private Integer views;

		public Article() {
		}

		Article(String id, String title, Integer views) {
			this.id = id;
			this.title = title;
			this.views = views;
		}

		public String getId() { return id; }
		public void setId(String id) { this.id = id; }
		public String getTitle() { return title; }
		public void setTitle(String title) { this.title = title; }
		public Integer getViews() { return views; }
		public void setViews(Integer views) { this.views = views; }
	}

	public static class ArticleDao extends AbstractMongoDao<Article> {
		@Override
		public String getCollectionName() {
			return "article";
		}
	}

	/**
	 * Holds the server from the last startMongo call, and that server is the one stopMongo shuts
	 * down, so these helpers handle one server at a time.
	 */
	private static MongoServer server;

	private static Mongo mongo;

	/** mongo-java-server in memory on a loopback port, and a Mongo built as the server builds it */
	public static Mongo startMongo() throws Exception {
		server = new MongoServer(new MemoryBackend());
		// bind() returns the address the server bound to, and the client connects to exactly that
		// address.
		Mongo mongo = new Mongo(new ServerAddress(server.bind()), new VivaMongoOptions());
		// With acknowledged writes, each insert is confirmed before the read that follows it.
		mongo.setWriteConcern(WriteConcern.ACKNOWLEDGED);
		return mongo;
	}

	public static void stopMongo(Mongo mongo) {
		mongo.close();
		server.shutdownNow();
	}

	@BeforeClass
	public static void start() throws Exception {
		mongo = startMongo();
	}

	@AfterClass
	public static void stop() {
		stopMongo(mongo);
	}

	@Test
	public void documentsKeyedByTheAnnotatedField() {
		ArticleDao dao = new ArticleDao();
		dao.setMongo(mongo);
		// Empties the collection first because the server is shared across tests; the counts below
		// assume these three documents only.
		dao.remove();
		dao.insert(new Article("a1", "first", 5));
		dao.insert(new Article("a2", "second", 20));
		dao.insert(new Article("a3", "third", 10));
		// Reads the raw collection in database "website" to show that the key was stored in _id.
		assertEquals("a1", mongo.getDB("website").getCollection("article").findOne(new BasicDBObject("title", "first")).get("_id"));

		assertEquals("second", dao.get("a2").getTitle());
		assertEquals("third", dao.getByPropery("views", 10).getTitle());
		assertEquals(1, dao.getByProperyList("title", "first").size());
		// The query names the Java field "id" yet still finds a1, so the DAO's find must map "id"
		// to _id.
		assertEquals("first", dao.find(new BasicDBObject("id", "a1")).get(0).getTitle());
		assertEquals(2, dao.count(new BasicDBObject("views", new BasicDBObject("$gte", 10))));

		// PageInfo(2, 2) asks for page 2 with a page size of 2. Sorted by views descending, the
		// order is a2 (20), a3 (10), a1 (5), so page 2 holds only a1; find also fills in a total
		// of 3 and 2 pages.
		PageInfo page = new PageInfo(2, 2);
		List<Article> second = dao.find(new BasicDBObject(), new BasicDBObject("views", -1), page);
		assertEquals(3, page.getTotalCount());
		assertEquals(2, page.getTotalPage());
		assertEquals(1, second.size());
		assertEquals("a1", second.get(0).getId());
		// Page 3 with a size of 2 would start at the fifth document, and only three exist.
		assertTrue("a page past the last answers empty", dao.find(new BasicDBObject(), new PageInfo(3, 2)).isEmpty());

		assertTrue(dao.update(new BasicDBObject("id", "a3"), new BasicDBObject("$set", new BasicDBObject("views", 11))));
		assertEquals(Integer.valueOf(11), dao.get("a3").getViews());

		// After a3 is removed by key and a2 by object, only a1 remains, hence the count of 1.
		dao.removeByKey("a3");
		dao.remove(dao.get("a2"));
		assertEquals(1, dao.count());
		dao.remove();
		assertEquals(0, dao.count());
	}

	@Test
	public void firstUseFromSeveralThreadsAtOnce() throws Exception {
		final List<Throwable> failures = Collections.synchronizedList(new ArrayList<Throwable>());
		// Each of the fifty rounds makes a new DAO, so every round races four threads on a first
		// call; all four wait on one latch so that their count() calls start together.
		for (int round = 0; round < 50; round++) {
			final ArticleDao dao = new ArticleDao();
			dao.setMongo(mongo);
			final CountDownLatch go = new CountDownLatch(1);
			Thread[] threads = new Thread[4];
			for (int t = 0; t < threads.length; t++) {
				threads[t] = new Thread() {
					@Override
					public void run() {
						try {
							go.await();
							dao.count();
						} catch (Throwable e) {
							failures.add(e);
						}
					}
				};
				threads[t].start();
			}
			go.countDown();
			for (Thread thread : threads) {
				thread.join();
			}
		}
		// Comparing against an empty list puts any collected exceptions into the failure message.
		assertEquals(Collections.emptyList(), failures);
	}

	@Test
	public void saveOrUpdateKeepsStoredPropertiesTheNewObjectLeavesNull() {
		ArticleDao dao = new ArticleDao();
		dao.setMongo(mongo);
		dao.saveOrUpdate(new Article("m1", "title", 7));
		// The second save carries a null title and views of 8; the stored document keeps "title"
		// and takes 8.
		dao.saveOrUpdate(new Article("m1", null, 8));
		Article merged = dao.get("m1");
		assertEquals("title", merged.getTitle());
		assertEquals(Integer.valueOf(8), merged.getViews());
		assertNull(dao.get("none"));
	}
}
