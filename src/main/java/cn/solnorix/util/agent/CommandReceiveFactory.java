/*
 * Keeps a name-to-handler registry built from command.xml when the class loads. Each command
 * element's command-class is instantiated by reflection and stored under its command-name, and
 * ReceiveHandle looks handlers up here by the request's command.
 */
package cn.solnorix.util.agent;

import cn.solnorix.util.InitPropLoader;
import cn.solnorix.util.ReflectionHelper;
import cn.solnorix.util.exception.ConfigException;
import cn.solnorix.util.xml.XmlForJdomUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * 命令处理器工厂。
 */
public class CommandReceiveFactory {
	private static Map<String, ICommandReceive> commandReceiveMap = new ConcurrentHashMap<String, ICommandReceive>();
	static {
		iniSetting();
	}

	public synchronized static void iniSetting() {
		File file = new File("command.xml");
		// A command.xml in the working directory wins; otherwise the copy under the web home's
		// WEB-INF/classes is read.
		if (!file.exists()) {
			iniSetting(InitPropLoader.getWebHome() + "/WEB-INF/classes/command.xml");
		} else {
			iniSetting("command.xml");
		}
	}

	/**
	 * 初始化配置信息。
	 */
	public synchronized static void iniSetting(String path) {
		File file = new File(path);
		try {
			Document doc = XmlForJdomUtil.parser(file);
			Element element = doc.getRootElement();
			// Entries are added or replaced, never removed, so after a reload a command dropped
			// from the file keeps its old handler, and a later duplicate name overwrites an
			// earlier one.
			List<Element> list = element.getChildren("command");
			ICommandReceive commandReceive = null;
			String name = null;
			String className = null;
			if (list != null) {
				for (Element e : list) {
					name = e.getChildText("command-name");
					className = e.getChildText("command-class");
					commandReceive = (ICommandReceive) ReflectionHelper.newObject(className);
					// A null from newObject is skipped, so that name stays unregistered or keeps
					// the handler it already had.
					if (commandReceive != null) {
						commandReceiveMap.put(name, commandReceive);
					}
				}
			}
		} catch (JDOMException e) {
			// Parse and I/O errors are only printed; the registry keeps whatever it held before.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 重新加载
	 */
	public static void reload() {
		try {
			iniSetting();
		} catch (ConfigException e) {
			throw new ConfigException(e.getMessage(), e);
		}
	}

	/**
	 * 根据名称获取命令处理器。
	 */
	public static ICommandReceive getCommandReceive(String command) {
		return commandReceiveMap.get(command);
	}
}
