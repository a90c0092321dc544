/*
 * Parses an XML string into nested LinkedHashMaps keyed by element names with any namespace prefix
 * removed. An element that has child elements becomes a map, an element with none becomes its
 * text, and sibling elements with the same name gather into a List in document order. The public
 * Dom2Map parses the UTF-8 bytes with a default DocumentBuilderFactory and hands the document
 * element to the private recursive Dom2Map.
 */
package com.ralviria.qqy.util;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * XML工具类
 */
public class XmlUtils {

	/**
	 * 把SOAP应答转成嵌套的Map：去掉命名空间前缀，最外层为Body，重复的元素转成List
	 * @param xml 应答报文
	 * @return
	 * @throws Exception
	 */
	public static Map<String, Object> Dom2Map(String xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// The default factory is not namespace aware, so node names keep prefixes such as
		// "soap:Body", which localName strips.
		Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		Object root = Dom2Map(doc.getDocumentElement());
		// A root element with no child elements yields its text, and the caller then gets an empty
		// map.
		if (root instanceof Map) {
			return (Map<String, Object>) root;
		}
		return new LinkedHashMap<String, Object>();
	}

	/**
	 * 元素有子元素时转成Map，否则为其文本
	 */
	@SuppressWarnings("unchecked")
	private static Object Dom2Map(Element e) {
		NodeList children = e.getChildNodes();
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		boolean hasElement = false;
		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);
			// Text, comments and whitespace between elements are skipped; an element's own text is
			// kept only when it has no child elements.
			if (node.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			hasElement = true;
			String name = localName(node.getNodeName());
			Object value = Dom2Map((Element) node);
			// Example: <a><b>1</b><b>2</b><b>3</b></a> gives {b=[1, 2, 3]}: the first b is stored
			// as a string, the second turns it into a list of both, and the third is appended.
			Object old = map.get(name);
			if (old == null) {
				map.put(name, value);
			} else if (old instanceof List) {
				((List<Object>) old).add(value);
			} else {
				List<Object> list = new ArrayList<Object>();
				list.add(old);
				list.add(value);
				map.put(name, list);
			}
		}
		if (hasElement) {
			return map;
		}
		// An element with no content gives an empty string.
		return e.getTextContent();
	}

	private static String localName(String name) {
		// Example: "soap:Body" becomes "Body"; a name with no colon is returned unchanged.
		int i = name.indexOf(':');
		return i < 0 ? name : name.substring(i + 1);
	}
}
