/*
 * Classifies a value or class name as an object type when its name is absent from a fixed,
 * semicolon-separated list of JDK type names. Both overloads print any exception and return false,
 * and this covers null input.
 */
package cn.solnorix.util;

/**
 * 对象类型判断
 *
 */
public class IsObject {
	/**
	 * 是否为对象类型
	 *
	 * @param o 对象
	 * @return bol 是返回true,否返回false
	 */
	public static boolean isObject(Object o) {
		boolean bol = false;
		try {
			/**
			 * 基本类型
			 */
			String str = "java.lang.String;java.lang.Integer;java.lang.Long;java.lang.Boolean;java.lang.Double;java.lang.Short;java.lang.Byte;java.lang.Character;java.lang.Float;java.lang.Math;java.lang.Number;java.lang.StringBuffer;java.lang.StringBuilder;java.util.ArrayList;java.util.List;java.util.ListIterator;java.util.Map;java.util.Queue;java.util.Date;java.util.HashMap;java.util.Hashtable;java.util.Vector;Ljava.lang.reflect.Array;java.awt.List";
			/**
			 * 实体类型
			 */
			String objectType = o.getClass().getName();
			// This is a substring search, so any fragment of the list also counts as listed and
			// yields false. An Integer gives false, and a class outside the list gives true.
			if (str.indexOf(objectType) >= 0 || str.indexOf(objectType) == 0) {
			}
			else
				bol = true;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return bol;
	}


	public static boolean isObject(String s) {
		boolean bol = false;
		try {
			/**
			 * 非实体类型
			 */
			String str = "java.lang.String;java.lang.Integer;java.lang.Long;java.lang.Boolean;java.lang.Double;java.lang.Short;java.lang.Byte;java.lang.Character;java.lang.Float;java.lang.Math;java.lang.Number;java.lang.StringBuffer;java.lang.StringBuilder;java.util.ArrayList;java.util.List;java.util.ListIterator;java.util.Map;java.util.Queue;java.util.Date;java.util.HashMap;java.util.Hashtable;java.util.Vector;Ljava.lang.reflect.Array;java.awt.List";
			/**
			 * 实体类型
			 */
			String objectType = s;
			// For a name passed directly, a prefix such as "java.util" or an empty string is found
			// in the list and gives false. A null name makes indexOf throw, which is caught and
			// gives false.
			if (str.indexOf(objectType) >= 0 || str.indexOf(objectType) == 0) {
			}
			else
				bol = true;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return bol;
	}
}
