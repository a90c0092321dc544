/*
 * Stand-in for the ksoap2 library: the envelope whose body is a SoapObject.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	/** The answer's first body element, or null when there was none (or a fault). */
	public Object getResponse() {
		return bodyIn instanceof SoapObject ? bodyIn : null;
	}

	/** The request as a SOAP 1.1 envelope. */
	public String toXml() {
		StringBuilder out = new StringBuilder();
		out.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		out.append("<v:Envelope xmlns:v=\"").append(ENV).append("\"><v:Header/><v:Body>");
		if (bodyOut instanceof SoapObject) {
			((SoapObject) bodyOut).write(out);
		}
		out.append("</v:Body></v:Envelope>");
		return out.toString();
	}
}
