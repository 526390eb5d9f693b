/*
 * Checks ConsistentHash. Keys must spread over all nodes in rough balance, and a key must map to
 * the same node on each lookup. A removed node must get no keys until it is added back.
 */
package cn.solnorix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

public class ConsistentHashTest {

	@Test
	public void keysSpreadEvenlyOverTheRing() {
		ConsistentHash<String> hash = new ConsistentHash<String>(Arrays.asList("shard-1:6379", "shard-2:6379", "shard-3:6379", "shard-4:6379", "shard-5:6379"));
		Map<String, Integer> owned = new HashMap<String, Integer>();
		// 20000 keys over 5 nodes average 4000 each; every count must lie strictly between 2000
		// and 6000, that is between half and one and a half times the average.
		for (int i = 0; i < 20000; i++) {
			String node = hash.getPrimary("session:" + i);
			owned.put(node, owned.containsKey(node) ? owned.get(node) + 1 : 1);
		}
		assertEquals(5, owned.size());
		for (Map.Entry<String, Integer> entry : owned.entrySet()) {
			assertTrue(entry.toString(), entry.getValue() > 2000 && entry.getValue() < 6000);
		}
	}

	@Test
	public void keysSpreadOverNodesAndRemovedNodeNoLongerAnswers() {
		ConsistentHash<String> hash = new ConsistentHash<String>(Arrays.asList("node-a", "node-b", "node-c"));
		Set<String> hit = new HashSet<String>();
		for (int i = 0; i < 300; i++) {
			hit.add(hash.getPrimary("key_" + i));
		}
		// The 300 keys must reach all three nodes.
		assertEquals(new HashSet<String>(Arrays.asList("node-a", "node-b", "node-c")), hit);

		String before = hash.getPrimary("key_7");
		assertEquals(before, hash.getPrimary("key_7"));
		hash.remove(before);
		for (int i = 0; i < 300; i++) {
			// After the removal, none of the 300 keys may land on the removed node.
			assertNotEquals(before, hash.getPrimary("key_" + i));
		}
		hash.add(before);
		// Adding the same name again gives key_7 its old node back, so a node's place on the ring
		// depends only on its name.
		assertEquals(before, hash.getPrimary("key_7"));
		assertTrue(hit.contains(hash.getPrimary("anything")));
	}
}
