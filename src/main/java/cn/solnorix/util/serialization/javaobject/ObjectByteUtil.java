/*
 * Converts objects to and from byte arrays with Java serialization via commons-lang
 * SerializationUtils.
 */
package cn.solnorix.util.serialization.javaobject;

import java.io.Serializable;

import org.apache.commons.lang.SerializationUtils;

/**
 * 对象与字节数组互转（Java 序列化）
 */
public class ObjectByteUtil {

	public static byte[] objectToBytes(Object object) {
		// An object that is not Serializable fails here with ClassCastException.
		return SerializationUtils.serialize((Serializable) object);
	}

	public static Object bytesToObject(byte[] bytes) {
		// Null input gives null instead of failing.
		return bytes == null ? null : SerializationUtils.deserialize(bytes);
	}
}
