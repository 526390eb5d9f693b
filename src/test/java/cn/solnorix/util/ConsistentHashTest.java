package cn.solnorix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class ConsistentHashTest {

	@Test
	public void ketamaHashIsTheFirstFourMd5BytesUnsigned() {
		// md5("a") = 0cc175b9c0f1b6a8...: bytes 0c c1 75 b9 read least significant first
		assertEquals(0xb975c10cL, HashAlgorithm.KETAMA_HASH.hash("a"));
	}

	@Test
	public void keysSpreadOverNodesAndRemovedNodeNoLongerAnswers() {
		ConsistentHash<String> hash = new ConsistentHash<String>(Arrays.asList("node-a", "node-b", "node-c"));
		Set<String> hit = new HashSet<String>();
		for (int i = 0; i < 300; i++) {
			hit.add(hash.getPrimary("key_" + i));
		}
		assertEquals(new HashSet<String>(Arrays.asList("node-a", "node-b", "node-c")), hit);

		String before = hash.getPrimary("key_7");
		assertEquals(before, hash.getPrimary("key_7"));
		hash.remove(before);
		for (int i = 0; i < 300; i++) {
			assertNotEquals(before, hash.getPrimary("key_" + i));
		}
		hash.add(before);
		assertEquals(before, hash.getPrimary("key_7"));
		assertTrue(hit.contains(hash.getPrimary("anything")));
	}
}
