/*
 * Parses an XML file into a JDOM Document using a SAXBuilder with external general and parameter
 * entities turned off, so entity references to outside content are not loaded.
 */
package cn.solnorix.util.xml;

import java.io.File;
import java.io.IOException;

import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * 用 JDOM 读取 XML 文件
 */
public class XmlForJdomUtil {

	public static Document parser(File file) throws JDOMException, IOException {
		SAXBuilder sb = new SAXBuilder();
		// do not resolve external entities
		sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
		sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		return sb.build(file);
	}
}
