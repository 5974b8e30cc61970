// Stand-in for the ksoap2 library, written for this project (ksoap2 is not served by Maven Central).
// Only the members that com.fw.gps.util.WebService uses.
package org.ksoap2;

/** A SOAP envelope: the request body to send and the reply body received. */
public class SoapEnvelope {
    /** SOAP 1.1, the only version this stand-in speaks. */
    public static final int VER11 = 110;

    public final int version;
    /** The request: a SoapObject whose name is the method and whose properties are its arguments. */
    public Object bodyOut;
    /** The reply: set by HttpTransportSE.call to a SoapObject holding the response element's children. */
    public Object bodyIn;

    public SoapEnvelope(int version) {
        this.version = version;
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }
}
