/*
 * Saves, reads, counts and removes files through GFSMongoDao on GridFS in an in-memory server,
 * started and stopped with the helpers of AbstractMongoDaoTest. Each file is named by a virtual
 * path and a file name, which the DAO also records in metadata as vpath and vfilename, and later
 * queries select on those fields.
 */
package cn.solnorix.x2.common.dao.mongodb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;
import com.mongodb.Mongo;
import com.mongodb.gridfs.GridFSDBFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Test;

public class GFSMongoDaoTest {

	@Test
	public void filesUnderVirtualPaths() throws Exception {
		Mongo mongo = AbstractMongoDaoTest.startMongo();
		try {
			GFSMongoDao dao = new GFSMongoDao();
			dao.setMongo(mongo);
			dao.setDbName("files");
			dao.setCollectionName("photo");
			dao.initialize();

			File file = File.createTempFile("upload", ".png");
			Files.write(file.toPath(), "png-bytes".getBytes("UTF-8"));
			String fullName = dao.saveFile(file, "/2024/", "a.png",
					Collections.<String, DBObject>singletonMap("owner", new BasicDBObject("uid", "u1")));
			// The full name joins "/vivafs/", the collection name and the path and file name:
			// "/vivafs/photo" + "/2024/" + "a.png".
			assertEquals("/vivafs/photo/2024/a.png", fullName);
			dao.saveFile(file, "/2024/", "b.png");
			// Saving b.png twice under the same path still leaves one b.png, so the count below is
			// 2: a.png and b.png.
			dao.saveFile(file, "/2024/", "b.png");
			// A directory is passed in place of a file, and saveFile returns null instead of
			// throwing.
			assertNull("a file that can't be read", dao.saveFile(file.getParentFile(), "/2024/", "a.png"));

			GridFSDBFile stored = dao.getFileInfo(fullName);
			assertEquals("image/png", stored.getContentType());
			assertEquals("a.png", stored.getMetaData().get("vfilename"));
			ByteArrayOutputStream content = new ByteArrayOutputStream();
			stored.writeTo(content);
			assertEquals("png-bytes", content.toString("UTF-8"));

			// Extra metadata given at save time is stored under metadata, so "metadata.owner.uid"
			// finds a.png alone.
			assertEquals(1, dao.getFileInfoList(new BasicDBObject("metadata.owner.uid", "u1")).size());
			assertEquals("saving under the same path replaces the file", 2, dao.countFileInfo());
			assertEquals(2, dao.countFileInfo(new BasicDBObject("metadata.vpath", "/2024/")));

			dao.remove(fullName);
			assertNull(dao.getFileInfo(fullName));
			dao.remove(new BasicDBObject("metadata.vfilename", "b.png"));
			assertEquals(0, dao.countFileInfo());
			// A path that doesn't exist also yields null.
			assertNull(dao.saveFile(new File(file.getPath() + ".missing"), "/", "c.png"));
		} finally {
			AbstractMongoDaoTest.stopMongo(mongo);
		}
	}
}
