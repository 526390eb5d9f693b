/*
 * Hashes keys for consistent hashing: the key's UTF-8 MD5 digest is reduced to a 32-bit value held
 * in a long.
 */
package cn.solnorix.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 一致性哈希使用的哈希算法
 */
public enum HashAlgorithm {

	/**
	 * MD5 的前四个字节（低位在前）作为有符号 32 位值，与 ConsistentHash.add 放在环上的点同一取值范围
	 */
	KETAMA_HASH;

	public long hash(String key) {
		byte[] digest = computeMd5(key);
		// Bytes 0 to 3 are assembled least significant first, e.g. bytes 01 02 03 04 give
		// 0x04030201; the OR is int arithmetic, so a digest[3] of 0x80 or more yields a negative
		// long.
		return (long) (((digest[3] & 0xFF) << 24) | ((digest[2] & 0xFF) << 16) | ((digest[1] & 0xFF) << 8) | (digest[0] & 0xFF));
	}

	public static byte[] computeMd5(String key) {
		try {
			return MessageDigest.getInstance("MD5").digest(key.getBytes(Charset.forName("UTF-8")));
		} catch (NoSuchAlgorithmException e) {
			// MD5 is an algorithm every JDK must provide; the checked exception is rethrown
			// unchecked.
			throw new IllegalStateException("MD5 not supported", e);
		}
	}
}
