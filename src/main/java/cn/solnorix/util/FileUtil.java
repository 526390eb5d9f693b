/*
 * Lists a directory's entries; null when the path is not a directory or cannot be read.
 */
package cn.solnorix.util;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtil {

	/**
	 * 目录下的所有文件，目录不存在时返回 null
	 */
	public static File[] listAll(String path) {
		return new File(path).listFiles();
	}
}
