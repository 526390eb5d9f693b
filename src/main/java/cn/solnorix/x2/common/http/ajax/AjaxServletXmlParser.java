/*
 * Reads action XML files: actionElements returns the root's action children, and parserXml turns
 * each into an AjaxServletBean keyed by its path attribute.
 */
package cn.solnorix.x2.common.http.ajax;

import cn.solnorix.util.ReflectionHelper;
import cn.solnorix.util.xml.XmlForJdomUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * 读取 action 配置：&lt;actions&gt;&lt;action path="/ajax/x" class="..." auth="true"/&gt;&lt;/actions&gt;
 */
public class AjaxServletXmlParser {

	@SuppressWarnings("unchecked")
	public static List<Element> actionElements(String file) throws JDOMException, IOException {
		// Only direct children of the root named action are returned; other elements are ignored.
		return XmlForJdomUtil.parser(new File(file)).getRootElement().getChildren("action");
	}

	public static Map<String, AjaxServletBean> parserXml(String file) throws JDOMException, IOException {
		Map<String, AjaxServletBean> map = new HashMap<String, AjaxServletBean>();
		for (Element e : actionElements(file)) {
			AjaxServletBean bean = new AjaxServletBean();
			bean.setPath(e.getAttributeValue("path"));
			// A missing auth attribute gives false, since parseBoolean(null) is false.
			bean.setAuth(Boolean.parseBoolean(e.getAttributeValue("auth")));
			Object action = ReflectionHelper.newObject(e.getAttributeValue("class"));
			// A class that cannot be created or does not implement IAjaxAction leaves the bean's
			// action null instead of failing the parse.
			if (action instanceof IAjaxAction) {
				bean.setAction((IAjaxAction) action);
			}
			// A later entry with the same path replaces an earlier one.
			map.put(bean.getPath(), bean);
		}
		return map;
	}
}
