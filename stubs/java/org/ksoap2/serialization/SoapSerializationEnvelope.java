// Stand-in for the ksoap2 library, written for this project (ksoap2 is not served by Maven Central).
// Only the members that com.fw.gps.util.WebService uses.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /**
     * .NET (document/literal) style. The stand-in always writes that style: untyped child elements
     * in the method's namespace, so the flag is only kept.
     */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }
}
