// Stand-in for the ksoap2 library, written for this project (ksoap2 is not served by Maven Central).
// Only the members that com.fw.gps.util.WebService uses.
package org.ksoap2.serialization;

/**
 * Marker only: registering it is a no-op. No caller sends byte[] values, and every property is
 * written as the text of its toString().
 */
public class MarshalBase64 {
    public void register(SoapSerializationEnvelope envelope) {
        // nothing to register in this stand-in
    }
}
