/*
 * Loads a web.xml-style descriptor once, when the class is first used, and turns it into two
 * static lookups shared by all threads: context parameters by name, and servlet instances keyed by
 * "/" + ServletPath + url-pattern. Parsing reads the context-param entries first, so ServletPath
 * is known before any mapping key is built. It then instantiates each servlet element and finally
 * maps url-patterns to those instances. Calling reload or initSetting again parses into the same
 * maps, overwriting entries with equal keys and leaving all other entries in place.
 */
package cn.solnorix.x2.common.http.config;

import cn.solnorix.util.ReflectionHelper;
import cn.solnorix.util.exception.ConfigException;
import cn.solnorix.util.xml.XmlForJdomUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.jboss.netty.util.internal.ConcurrentHashMap;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;

public class ServletFactory {

	/**
	 * Maps each mapping key to its servlet; with ServletPath "app" and url-pattern "/login" the
	 * key is "/app/login".
	 */
	private static Map<String,HttpServlet> servletMap = new ConcurrentHashMap<String,HttpServlet>();

	private static Map<String,String> contextMap = new ConcurrentHashMap<String,String>();
	
	private static String ServletPath;

	static {
		iniSetting();
	}

	public static synchronized void iniSetting() {
		File file = new File("web.xml");
		if (!file.exists()) {
			// Prefers web.xml in the working directory and falls back to conf/web.xml.
			initSetting("conf/web.xml");
		} else {
			initSetting("web.xml");
		}
	}

	@SuppressWarnings("unchecked")
	public static synchronized void initSetting(String path) {
		File file = new File(path);
		try {
			// Name-to-instance table for this parse only, so a servlet-mapping can only refer to a
			// servlet declared in the same file.
			Map<String, HttpServlet> servletNameClassMap = new HashMap<String, HttpServlet>();
			Document doc = XmlForJdomUtil.parser(file);
			Element element = doc.getRootElement();
			List<Element> list = element.getChildren("context-param");
			if (list != null) {
				for (Element e : list) {
					String paramName = e.getChildText("param-name");
					String paramValue = e.getChildText("param-value");
					if (paramName == null || paramValue==null) {
						continue;
					}
					if(paramName.equalsIgnoreCase("ServletPath")){
						ServletPath = paramValue;
					}
					contextMap.put(paramName, paramValue);
				}
			}

			list = element.getChildren("servlet");
			HttpServlet servletObject = null;
			String name = null;
			String temp = null;
			if (list != null) {
				for (Element e : list) {
					name = e.getChildText("servlet-name");
					temp = e.getChildText("servlet-class");
					servletObject = (HttpServlet)ReflectionHelper.newObject(temp);
					if (servletObject != null) {
						servletNameClassMap.put(name, servletObject);
						// Only the presence of load-on-startup matters; its value is ignored, and
						// servlets without it are not initialized here.
						temp = e.getChildText("load-on-startup");
						if (temp != null) {
							try {
								servletObject.init(null);
							} catch (ServletException e1) {
								e1.printStackTrace();
							}
						}
						name = null;
						temp = null;
					}
				}
			}

			list = element.getChildren("servlet-mapping");
			if (list != null) {
				for (Element e : list) {
					name = e.getChildText("servlet-name");
					temp = e.getChildText("url-pattern");
					// Mappings whose servlet-name produced no instance are skipped.
					servletObject = servletNameClassMap.get(name);
					if (servletObject != null) {
						servletMap.put("/"+ServletPath+temp,
								servletObject);
					}
				}
			}

		} catch (JDOMException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public static void reload() {
		try {
			ServletFactory.iniSetting();
		} catch (ConfigException e) {
			throw new ConfigException(e.getMessage(), e);
		}
	}

	/**
	 * Expects the full mapping key, not the servlet-name.
	 */
	public static HttpServlet getServlet(String servletName) {
		return servletMap.get(servletName);
	}
	
	public static String getContext(String param) {
		return contextMap.get(param);
	}
	
	public static String getServletPath() {
		return ServletPath;
	}
	
}
