/*
 * Binds the xmlCommunication element of a response, with optional protolevel and status attributes
 * and an optional authResponse child; each part is written only when it is set.
 */
package com.dalvavio.mobilecontrol.server.legacymigration.xmlcomm.protocol.elements.response;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "xmlCommunication", strict = false)
public class XMLCommElementResponse {


    @Attribute(name = "protolevel", required = false)
    private Integer protolevel;

    @Attribute(name = "status", required = false)
    private Integer status;

    /**
     * Despite the field and accessor names, this holds the whole authResponse element, not just
     * the nonce string; the nonce is one attribute inside it.
     */
    @Element(name = "authResponse", required = false)
    private AuthenticationResponseElement nextNonce;


    public AuthenticationResponseElement getNextNonce() {
        return nextNonce;
    }

    public void setNextNonce(AuthenticationResponseElement nextNonce) {
        this.nextNonce = nextNonce;
    }

    public Integer getProtolevel() {
        return protolevel;
    }

    public void setProtolevel(Integer protolevel) {
        this.protolevel = protolevel;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

}
