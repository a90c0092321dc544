/*
 * Stand-in for the ksoap2 library (not served by any registry reachable here): a small SOAP 1.1
 * client with only the members this app calls.
 */
package org.ksoap2;

public class SoapEnvelope {
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	/** The request body written by the transport. */
	public Object bodyOut;
	/** The first element of the answer's Body, as a SoapObject. */
	public Object bodyIn;
	public SoapEnvelope(int version) {
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}
}
