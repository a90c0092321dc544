/*
 * Stand-in for the ksoap2 library: an element of a SOAP body with its ordered children
 * (PropertyInfo values or nested SoapObjects).
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
	private final String namespace;
	private final String name;
	private final List<Object> properties = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(PropertyInfo propertyInfo) {
		properties.add(propertyInfo);
		return this;
	}

	public SoapObject addProperty(String name, Object value) {
		PropertyInfo info = new PropertyInfo();
		info.setName(name);
		info.setValue(value);
		return addProperty(info);
	}

	public SoapObject addSoapObject(SoapObject soapObject) {
		properties.add(soapObject);
		return this;
	}

	/** Writes this element and its children as XML. */
	public void write(StringBuilder out) {
		out.append("<n0:").append(name).append(" xmlns:n0=\"").append(escape(namespace)).append("\">");
		for (Object p : properties) {
			if (p instanceof SoapObject) {
				((SoapObject) p).write(out);
			} else {
				PropertyInfo info = (PropertyInfo) p;
				out.append("<n0:").append(info.name).append('>');
				if (info.value != null) {
					// Values are written with String.valueOf and no xsi:type attribute, so the
					// type set on a PropertyInfo plays no part.
					out.append(escape(String.valueOf(info.value)));
				}
				out.append("</n0:").append(info.name).append('>');
			}
		}
		out.append("</n0:").append(name).append('>');
	}

	static String escape(String s) {
		if (s == null) {
			return "";
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
