/*
 * Guesses a MIME type from a file name's extension via the JDK's file name map, falling back to
 * application/octet-stream when unknown.
 */
package cn.solnorix.util;

import java.net.URLConnection;

/**
 * 文件类型工具
 */
public class MimeTypeUtil {

	public static String getMimeTypeByFileName(String fileName) {
		String type = URLConnection.guessContentTypeFromName(fileName);
		return type == null ? "application/octet-stream" : type;
	}
}
