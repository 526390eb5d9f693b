/*
 * Looks up a classpath resource by trying the thread context class loader, then this class's
 * loader, then the calling class's loader, stopping at the first that finds it; null if none do.
 */
package cn.solnorix.util;

import java.net.URL;

/**
 * 类路径资源查找
 */
public class ClassLoaderUtil {

	/**
	 * 依次从线程上下文、本类、调用类的类加载器中查找资源
	 */
	public static URL getResource(String resourceName, Class<?> callingClass) {
		URL url = null;
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (loader != null) {
			url = loader.getResource(resourceName);
		}
		if (url == null) {
			url = ClassLoaderUtil.class.getClassLoader().getResource(resourceName);
		}
		if (url == null && callingClass != null) {
			url = callingClass.getClassLoader().getResource(resourceName);
		}
		return url;
	}
}
