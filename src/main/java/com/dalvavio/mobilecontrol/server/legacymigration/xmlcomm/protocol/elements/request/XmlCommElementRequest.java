/*
 * Binds the xmlCommunication element of a request: an optional protolevel attribute plus up to
 * four optional child elements for authentication, sending a file, receiving a file and the final
 * step. Every member is optional, so any absent part deserializes as null and callers must
 * null-check it before use. Because strict is false, unrecognised attributes or elements are
 * skipped rather than failing the parse.
 */
package com.dalvavio.mobilecontrol.server.legacymigration.xmlcomm.protocol.elements.request;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "xmlCommunication", strict = false)
public class XmlCommElementRequest {


    /**
     * Integer rather than int, so a missing protolevel reads as null, distinct from an explicit 0.
     */
    @Attribute(name = "protolevel", required = false)
    private Integer protolevel;

    @Element(name = "authRequest", required = false)
    private AuthenticationRequestElement authRequestElement;

    @Element(name = "finalRequest", required = false)
    private FinalRequestElement finalElement;

    /**
     * XML names differ from field names here, for example sendFileRequest maps to sendFileElement,
     * so a renamed field must keep its name attribute.
     */
    @Element(name = "sendFileRequest", required = false)
    private SendFileElement sendFileElement;

    @Element(name = "receiveFileRequest", required = false)
    private ReceiveFileRequest receiveFileRequest;


    public AuthenticationRequestElement getAuthRequestElement() {
        return authRequestElement;
    }

    public void setAuthRequestElement(
            AuthenticationRequestElement authRequestElement) {
        this.authRequestElement = authRequestElement;
    }

    public FinalRequestElement getFinalElement() {
        return finalElement;
    }

    public void setFinalElement(FinalRequestElement finalElement) {
        this.finalElement = finalElement;
    }

    public void setSendFileElement(SendFileElement sendFileElement) {
        this.sendFileElement = sendFileElement;
    }

    public SendFileElement getSendFileElement() {
        return sendFileElement;
    }

    public ReceiveFileRequest getReceiveFileRequest() {
        return receiveFileRequest;
    }

    public void setReceiveFileRequest(ReceiveFileRequest receiveFileRequest) {
        this.receiveFileRequest = receiveFileRequest;
    }

    public Integer getProtolevel() {
        return protolevel;
    }

    public void setProtolevel(Integer protolevel) {
        this.protolevel = protolevel;
    }

}
