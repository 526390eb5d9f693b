/*
 * Reflection helpers for JavaBeans: property lists come from Introspector with the class property
 * removed, and setFieldValue and fillForNotNullObject write through the setters found there.
 * setFieldValue first converts JSON-like values with convert; both route setter calls through
 * invoke, which rethrows a setter's own exception as IllegalArgumentException labelled with the
 * property name.
 */
package cn.solnorix.util;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.sf.json.JSONNull;

/**
 * JavaBean 属性工具
 */
public class MyBeanUtils {

	/**
	 * 类的属性描述（不含 class）
	 */
	public static List<PropertyDescriptor> propertyDescriptorList(Class<?> clazz) {
		List<PropertyDescriptor> list = new ArrayList<PropertyDescriptor>();
		try {
			// Introspector includes inherited getter and setter pairs; getClass yields a read-only
			// "class" property, dropped here.
			for (PropertyDescriptor pd : Introspector.getBeanInfo(clazz).getPropertyDescriptors()) {
				if (!"class".equals(pd.getName())) {
					list.add(pd);
				}
			}
		} catch (IntrospectionException e) {
			throw new IllegalArgumentException(clazz.getName(), e);
		}
		return list;
	}

	/**
	 * 类声明的字段
	 */
	public static Set<Field> propertysSet(Class<?> clazz) {
		// Only fields declared by clazz itself, of any visibility; inherited fields are not
		// included.
		return new HashSet<Field>(Arrays.asList(clazz.getDeclaredFields()));
	}

	/**
	 * 用 json 值设置属性，数字和字符串转换为属性的类型；null 和 JSONNull 不设置
	 */
	public static void setFieldValue(Object bean, String name, Object value) throws NoSuchFieldException, IllegalAccessException {
		// Absent and JSON null values leave the property as it is rather than clearing it.
		if (value == null || value instanceof JSONNull) {
			return;
		}
		for (PropertyDescriptor pd : propertyDescriptorList(bean.getClass())) {
			// A property with that name but no setter is passed over, so read-only properties end
			// in NoSuchFieldException just like unknown names.
			if (pd.getName().equals(name) && pd.getWriteMethod() != null) {
				invoke(pd, bean, convert(value, pd.getPropertyType()));
				return;
			}
		}
		throw new NoSuchFieldException(name);
	}

	/**
	 * 把 source 中不为 null 的属性复制到 target
	 */
	public static void fillForNotNullObject(Object target, Object source) {
		try {
			// Descriptors come from source's class and their setters are invoked on target, so
			// target must be an instance of the class declaring each setter or the call fails and
			// is wrapped below.
			for (PropertyDescriptor pd : propertyDescriptorList(source.getClass())) {
				if (pd.getReadMethod() != null && pd.getWriteMethod() != null) {
					Object value = pd.getReadMethod().invoke(source);
					// Null values are skipped so target keeps its own value; primitive properties
					// read back boxed and never null, so they are always copied.
					if (value != null) {
						invoke(pd, target, value);
					}
				}
			}
		} catch (Exception e) {
			// Any reflection failure, including a setter's own exception, surfaces as an unchecked
			// IllegalArgumentException.
			throw new IllegalArgumentException(e);
		}
	}

	private static void invoke(PropertyDescriptor pd, Object bean, Object value) throws IllegalAccessException {
		try {
			pd.getWriteMethod().invoke(bean, value);
		} catch (java.lang.reflect.InvocationTargetException e) {
			// Unwraps the setter's own exception and labels it with the property name.
			throw new IllegalArgumentException(pd.getName(), e.getCause());
		}
	}

	private static Object convert(Object value, Class<?> type) {
		// The text form is used when value is not a Number, e.g. "12" for an int property gives
		// Integer.valueOf("12") = 12; non-numeric text throws NumberFormatException.
		String text = String.valueOf(value);
		boolean number = value instanceof Number;
		if (type == String.class) {
			return text;
		} else if (type == int.class || type == Integer.class) {
			// Numbers narrow without parsing: 3.7 for an int property gives 3 via intValue.
			return number ? ((Number) value).intValue() : Integer.valueOf(text);
		} else if (type == long.class || type == Long.class) {
			return number ? ((Number) value).longValue() : Long.valueOf(text);
		} else if (type == double.class || type == Double.class) {
			return number ? ((Number) value).doubleValue() : Double.valueOf(text);
		} else if (type == float.class || type == Float.class) {
			return number ? ((Number) value).floatValue() : Float.valueOf(text);
		} else if (type == boolean.class || type == Boolean.class) {
			// Only the text "true", in any letter case, gives true; 1 or "yes" give false.
			return Boolean.valueOf(text);
		}
		// Other property types get the value unconverted, so a mismatched type fails with
		// IllegalArgumentException from the setter call.
		return value;
	}
}
