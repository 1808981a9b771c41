// Stand-in for ksoap2's org.ksoap2.SoapEnvelope: no registry here serves ksoap2; only the
// members this app calls (VER11), plus the two hooks HttpTransportSE uses to write the request
// and read the response.
package org.ksoap2;

import java.io.InputStream;

public abstract class SoapEnvelope {
    /** SOAP 1.1, the only version the app asks for. */
    public static final int VER11 = 110;

    public static final String ENV_NS = "http://schemas.xmlsoap.org/soap/envelope/";

    protected final int version;

    public SoapEnvelope(int version) {
        this.version = version;
    }

    /** The whole request envelope as XML text. */
    public abstract String toRequestXml();

    /**
     * Reads a response envelope into this envelope. Returns false when the stream holds no SOAP
     * envelope; a SOAP Fault is kept and thrown later by the reader of the response.
     */
    public abstract boolean readResponse(InputStream in) throws Exception;
}
