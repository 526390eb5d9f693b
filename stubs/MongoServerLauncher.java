/*
 * Stand-in for a MongoDB server, for running the example on a machine without one: no MongoDB
 * server package is served here, so this starts mongo-java-server (its in-memory backend) on
 * 127.0.0.1. It is not part of the toolkit, which talks to it through the MongoDB 2.x driver.
 * Data lives only as long as the process.
 */
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

public class MongoServerLauncher {

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 27017;
		MongoServer server = new MongoServer(new MemoryBackend());
		server.bind("127.0.0.1", port);
		System.out.println("mongo-java-server (memory backend) on 127.0.0.1:" + port);
		Thread.currentThread().join();
	}
}
