/*
 * Turns JSON text into bean instances, lists of beans, or flat maps and lists of typed values, and
 * wraps the bean and map conversions around an HTTP call. Bean conversion asks MyBeanUtils for the
 * class's property descriptors, creates an instance with the no-argument constructor, and copies
 * each property from the JSON key of the same name. The map and list conversions walk the object's
 * keys and read each value with the getter chosen by a type constant. The request wrappers return
 * null when the response body is null or empty or when conversion throws.
 */
package cn.solnorix.util;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class ServletJsonUtils {

	public static final String	TYPE_STRING		= "Stirng";			// 字符串String
	public static final String	TYPE_BOOLEAN	= "Boolean";		// 布尔Boolean
	public static final String	TYPE_LONG		= "Long";			// 长整型Long
	public static final String	TYPE_DOUBLE		= "Double";			// 双精度Double
	public static final String	TYPE_INTEGER	= "Integer";		// 整型Integer

	public static final String	TYPE_OBJECT		= "Object";			// 对象Object

	/**
	 * 
	 * 功能描述：字符串转换成实体对象
	 * 
	 * @param json
	 * @param clazz
	 * @return
	 * @throws NoSuchFieldException
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 */
	public static Object convJsonForObject(String json, Class clazz)
			throws NoSuchFieldException, InstantiationException,
			IllegalAccessException {
		JSONObject jsonObj = JSONObject.fromObject(json); // 将字符串转换成一个JSON对象
		// Properties come from the class, not the JSON: whatever jsonObj.get returns for a missing
		// key is handed to setFieldValue as is, and JSON keys with no matching property are
		// ignored.
		List<PropertyDescriptor> list = MyBeanUtils
				.propertyDescriptorList(clazz);
		// newInstance needs an accessible no-argument constructor; otherwise
		// InstantiationException or IllegalAccessException reaches the caller.
		Object obj = clazz.newInstance();
		for (PropertyDescriptor pd : list) {
			MyBeanUtils.setFieldValue(obj, pd.getName(),
					jsonObj.get(pd.getName()));
		}
		return obj;
	}

	/**
	 * 功能描述：字符串转换成对象集合
	 * 
	 * @param json
	 * @param clazz
	 * @return
	 * @throws NoSuchFieldException
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 */
	public static List convJsonForList(String json, Class clazz)
			throws NoSuchFieldException, InstantiationException,
			IllegalAccessException {
		// 将字符串转换成一个 jsonArray
		JSONObject[] jsonArray = (JSONObject[]) JSONArray.fromObject(json).toArray(
				new JSONObject[0]);
		// 获取实体类字段集合
		List<PropertyDescriptor> list = MyBeanUtils
				.propertyDescriptorList(clazz);
		// 实体类对象
		Object obj = null;
		// 返回对象的集合
		List resultList = new ArrayList();

		// The descriptor list is computed once and reused, while a fresh instance is built for
		// each array element, so the result has one bean per element in array order.
		for (JSONObject jsonObj : jsonArray) {
			obj = clazz.newInstance();
			for (PropertyDescriptor pd : list) {
				MyBeanUtils.setFieldValue(obj, pd.getName(),
						jsonObj.get(pd.getName()));
			}
			resultList.add(obj);
		}
		return resultList;
	}

	/**
	 * 
	 * 功能描述：字符串转换成Map
	 * 
	 * @param json
	 * @param type
	 * @return
	 * @throws NoSuchFieldException
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 */
	public static Map convJsonForMap(String json, String type)
			throws NoSuchFieldException, InstantiationException,
			IllegalAccessException {
		JSONObject jsonObj = JSONObject.fromObject(json); // 将字符串转换成一个JSON对象
		Map map = new HashMap();
		Iterator<String> keys = jsonObj.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// The type test runs for every key. A type matching no constant leaves the map empty,
			// and a null type throws NullPointerException on the first key. The typed getters
			// throw when a value can't be read as that type, so one bad value aborts the whole
			// map.
			if (type.equals(TYPE_STRING))
				map.put(key, jsonObj.getString(key));
			else if (type.equals(TYPE_DOUBLE))
				map.put(key, jsonObj.getDouble(key));
			else if (type.equals(TYPE_INTEGER))
				map.put(key, jsonObj.getInt(key));
			else if (type.equals(TYPE_LONG))
				map.put(key, jsonObj.getLong(key));
			else if (type.equals(TYPE_BOOLEAN))
				map.put(key, jsonObj.getBoolean(key));
			else if (type.equals(TYPE_OBJECT))
				map.put(key, jsonObj.get(key));
		}
		return map;
	}

	/**
	 * 
	 * 功能描述：字符串转换成List
	 * 
	 * @param json
	 * @param type
	 * @return
	 * @throws NoSuchFieldException
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 */
	public static List convJsonForList(String json, String type)
			throws NoSuchFieldException, InstantiationException,
			IllegalAccessException {
		JSONObject jsonObj = JSONObject.fromObject(json); // 将字符串转换成一个JSON对象
		// Only the values are kept, in key-iterator order; the keys themselves are dropped.
		List list = new ArrayList();
		Iterator<String> keys = jsonObj.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			if (type.equals(TYPE_STRING))
				list.add(jsonObj.getString(key));
			else if (type.equals(TYPE_DOUBLE))
				list.add(jsonObj.getDouble(key));
			else if (type.equals(TYPE_INTEGER))
				list.add(jsonObj.getInt(key));
			else if (type.equals(TYPE_LONG))
				list.add(jsonObj.getLong(key));
			else if (type.equals(TYPE_BOOLEAN))
				list.add(jsonObj.getBoolean(key));
			else if (type.equals(TYPE_OBJECT))
				list.add(jsonObj.get(key));
		}
		return list;
	}

	/**
	 * post封装获取Json字符串转换成实体对象
	 * 
	 * @param reqUrl
	 * @param parameters
	 * @param clazz
	 * @return
	 */
	public static Object servletObjectPost(String reqUrl,
			Map<String, String> parameters, Class clazz) {
		Object obj = null;
		String json = HttpUtils.doPost(reqUrl, parameters);
		// A null or empty body skips parsing and yields null, the same result as a failed
		// conversion, so callers can't tell the two apart.
		if (json != null && !json.equals("")) {
			try {
				obj = convJsonForObject(json, clazz);
			} catch (Exception e) {

			}
		}
		return obj;
	}

	/**
	 * post封装获取Json字符串转换成实体对象集合
	 * 
	 * @param reqUrl
	 * @param parameters
	 * @param clazz
	 * @return
	 */
	public static List servletListPost(String reqUrl,
			Map<String, String> parameters, Class clazz) {
		List list = null;
		String json = HttpUtils.doPost(reqUrl, parameters);
		if (json != null && !json.equals("")) {
			try {
				list = convJsonForList(json, clazz);
			} catch (Exception e) {

			}
		}
		return list;
	}

	/**
	 * get封装获取Json字符串转换成Map
	 * 
	 * @param reqUrl
	 * @param type
	 * @return
	 */
	public static Map servletMapPost(String reqUrl, String type) {
		Map map = null;
		// The body is fetched with HttpUtils.webAccess on the URL alone; no parameters are sent.
		String json = HttpUtils.webAccess(reqUrl);
		if (json != null && !json.equals("")) {
			try {
				map = convJsonForMap(json, type);
			} catch (Exception e) {

			}
		}
		return map;
	}

	public static void main(String[] agrv) throws NoSuchFieldException,
			InstantiationException, IllegalAccessException {
	}

}
