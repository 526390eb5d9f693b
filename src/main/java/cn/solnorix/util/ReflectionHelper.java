/*
 * Creates an object from a class name through its public no-argument constructor, printing
 * failures to standard output and returning null.
 */
package cn.solnorix.util;

/**
 * 反射工具
 */
public class ReflectionHelper {

	/**
	 * 按类名创建对象，不能创建时返回 null
	 */
	public static Object newObject(String className) {
		try {
			// The name is trimmed, so whitespace around an XML class attribute is tolerated; a
			// null name throws inside the try and also ends in null.
			return Class.forName(className.trim()).newInstance();
		} catch (Exception | LinkageError e) {
			System.out.println("Can't create " + className + ": " + e);
		}
		return null;
	}
}
