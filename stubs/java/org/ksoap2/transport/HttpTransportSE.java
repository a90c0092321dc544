/*
 * Stand-in for the ksoap2 library: POSTs the envelope over HTTP, keeps the answer in
 * responseDump and parses its Body into envelope.bodyIn.
 */
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

public class HttpTransportSE {
	private final String url;
	private final int timeout;
	public boolean debug;
	/**
	 * This is filled on every call whatever debug says, while ksoap2 itself keeps responseDump
	 * only when debug is true.
	 */
	public String responseDump;

	public HttpTransportSE(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException {
		String request = ((SoapSerializationEnvelope) envelope).toXml();
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(timeout);
		conn.setReadTimeout(timeout);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
		conn.setRequestProperty("SOAPAction", soapAction == null ? "" : soapAction);
		byte[] body = request.getBytes("UTF-8");
		OutputStream os = conn.getOutputStream();
		os.write(body);
		os.close();
		int code = conn.getResponseCode();
		InputStream is = code < 400 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		if (is != null) {
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) > 0) {
				bos.write(buf, 0, n);
			}
			is.close();
		}
		conn.disconnect();
		responseDump = bos.toString("UTF-8");
		envelope.bodyIn = null;
		if (code >= 400 && responseDump.length() == 0) {
			throw new IOException("HTTP request failed, HTTP status: " + code);
		}
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(responseDump.getBytes("UTF-8")));
			Element bodyEl = firstChild(doc.getDocumentElement(), "Body");
			Element first = bodyEl == null ? null : firstChild(bodyEl, null);
			// A Fault leaves bodyIn null and throws nothing here, while ksoap2 itself parses it
			// into a SoapFault and throws it.
			if (first != null && !localName(first).equals("Fault")) {
				envelope.bodyIn = toSoapObject(first);
			}
		} catch (Exception e) {
			throw new IOException("unreadable SOAP answer: " + e.getMessage());
		}
	}

	private static SoapObject toSoapObject(Element e) {
		SoapObject so = new SoapObject(e.getNamespaceURI(), localName(e));
		NodeList children = e.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node n = children.item(i);
			if (n.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			Element c = (Element) n;
			if (firstChild(c, null) != null) {
				so.addSoapObject(toSoapObject(c));
			} else {
				// Leaf values are kept as plain Strings, where ksoap2 gives SoapPrimitive objects.
				so.addProperty(localName(c), c.getTextContent());
			}
		}
		return so;
	}

	private static Element firstChild(Element e, String name) {
		NodeList children = e.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node n = children.item(i);
			if (n.getNodeType() == Node.ELEMENT_NODE && (name == null || localName(n).equals(name))) {
				return (Element) n;
			}
		}
		return null;
	}

	private static String localName(Node n) {
		String name = n.getNodeName();
		int i = name.indexOf(':');
		return i < 0 ? name : name.substring(i + 1);
	}
}
