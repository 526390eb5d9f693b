/*
 * Returns the lowercase hexadecimal MD5 of a string through commons-codec.
 */
package cn.solnorix.util;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * 摘要工具
 */
public class DigestUtil {

	/**
	 * UTF-8 字符串的 MD5，十六进制小写
	 */
	public static String getMd5Digest(String source) {
		return DigestUtils.md5Hex(source);
	}
}
