/*
 * Builds the page-action table from an action XML file, keyed by path, reusing
 * AjaxServletXmlParser to read the action elements.
 */
package cn.solnorix.x2.common.http.action.velocity;

import cn.solnorix.util.ReflectionHelper;
import cn.solnorix.x2.common.http.ajax.AjaxServletXmlParser;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * 读取 VelocityServletAction.xml，格式同 AjaxServletAction.xml
 */
public class VelocityServletXmlParser {

	public static Map<String, VmServletBean> parserXml(String file) throws JDOMException, IOException {
		Map<String, VmServletBean> map = new HashMap<String, VmServletBean>();
		for (Element e : AjaxServletXmlParser.actionElements(file)) {
			VmServletBean bean = new VmServletBean();
			bean.setPath(e.getAttributeValue("path"));
			// A missing or non-"true" auth attribute gives false.
			bean.setAuth(Boolean.parseBoolean(e.getAttributeValue("auth")));
			// A class that cannot be created gives a null action; one that is not an
			// IVelocityAction throws ClassCastException here and aborts the parse.
			bean.setAction((IVelocityAction) ReflectionHelper.newObject(e.getAttributeValue("class")));
			// A repeated path replaces the earlier entry.
			map.put(bean.getPath(), bean);
		}
		return map;
	}
}
