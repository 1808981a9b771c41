// Stand-in for ksoap2's org.ksoap2.serialization.SoapSerializationEnvelope: no registry here
// serves ksoap2; only the members this app calls. Writes the .NET (document/literal) form of a
// SOAP 1.1 request and reads the <Method>Result element of the response with the DOM parser.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /** The app always sets this; only the .NET form is written. */
    public boolean dotNet;

    private Object bodyOut;
    private Object response;
    private Exception fault;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /**
     * The method's result: a SoapObject when the result element has child elements, its text
     * when it has only text, null when the response carries no result. Throws a SOAP Fault.
     */
    public Object getResponse() throws Exception {
        if (fault != null) {
            throw fault;
        }
        return response;
    }

    @Override
    public String toRequestXml() {
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"")
                .append(" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"")
                .append(" xmlns:soap=\"").append(ENV_NS).append("\">");
        sb.append("<soap:Body>");
        if (bodyOut instanceof SoapObject) {
            SoapObject request = (SoapObject) bodyOut;
            sb.append('<').append(request.name);
            if (request.namespace != null) {
                sb.append(" xmlns=\"").append(escape(request.namespace)).append('"');
            }
            sb.append('>');
            for (int i = 0; i < request.propertyNames.size(); i++) {
                Object value = request.propertyValues.get(i);
                if (value == null) {
                    // A null parameter is left out, which an .asmx service reads as null.
                    continue;
                }
                String name = request.propertyNames.get(i);
                sb.append('<').append(name).append('>')
                        .append(escape(value.toString()))
                        .append("</").append(name).append('>');
            }
            sb.append("</").append(request.name).append('>');
        }
        sb.append("</soap:Body></soap:Envelope>");
        return sb.toString();
    }

    @Override
    public boolean readResponse(InputStream in) throws Exception {
        response = null;
        fault = null;

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        DocumentBuilder builder = factory.newDocumentBuilder();
        // Parse errors are thrown, not printed.
        builder.setErrorHandler(new DefaultHandler());
        Document doc;
        try {
            doc = builder.parse(in);
        } catch (Exception e) {
            return false;
        }

        Element envelope = doc.getDocumentElement();
        if (envelope == null || !"Envelope".equals(localName(envelope))) {
            return false;
        }
        Element body = childElement(envelope, "Body");
        if (body == null) {
            return false;
        }

        Element first = childElement(body, null);
        if (first == null) {
            return true;
        }
        if ("Fault".equals(localName(first))) {
            Element code = childElement(first, "faultcode");
            Element string = childElement(first, "faultstring");
            fault = new Exception("SOAP Fault: "
                    + (code != null ? code.getTextContent() : "") + ": "
                    + (string != null ? string.getTextContent() : ""));
            return true;
        }

        // <Method>Response holds <Method>Result; any other first child stands for the result.
        Element result = null;
        if (bodyOut instanceof SoapObject) {
            result = childElement(first, ((SoapObject) bodyOut).name + "Result");
        }
        if (result == null) {
            result = childElement(first, null);
        }
        if (result == null) {
            return true;
        }

        if (childElement(result, null) != null) {
            response = toSoapObject(result);
        } else {
            String text = result.getTextContent();
            response = (text == null || text.trim().length() == 0) ? null : text;
        }
        return true;
    }

    private static SoapObject toSoapObject(Element element) {
        SoapObject object = new SoapObject(element.getNamespaceURI(), localName(element));
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            Element child = (Element) n;
            if (childElement(child, null) != null) {
                object.addProperty(localName(child), toSoapObject(child));
            } else {
                String text = child.getTextContent();
                object.addProperty(localName(child), text == null ? "" : text);
            }
        }
        return object;
    }

    /** The first child element with this local name, or the first child element for null. */
    private static Element childElement(Element parent, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE
                    && (name == null || name.equals(localName((Element) n)))) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String localName(Element e) {
        return e.getLocalName() != null ? e.getLocalName() : e.getNodeName();
    }

    private static String escape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
