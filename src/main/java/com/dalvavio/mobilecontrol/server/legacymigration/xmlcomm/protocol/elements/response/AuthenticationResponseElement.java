/*
 * Serializes the authResponse element, which carries up to four optional attributes: the next
 * nonce, a session id and two flags. Simple XML writes an optional attribute only when its field
 * is non-null, so unset fields are left out of the output.
 */
package com.dalvavio.mobilecontrol.server.legacymigration.xmlcomm.protocol.elements.response;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "authResponse", strict = false)
public class AuthenticationResponseElement {

    @Attribute(name = "nextNonce", required = false)
    private String nextNonce;

    @Attribute(name = "sessionId", required = false)
    private String sessionId;

    /**
     * The boxed Boolean gives three states: null omits the attribute, while true or false is
     * written out as that literal.
     */
    @Attribute(name = "doNotRetry", required = false)
    private Boolean doNotRetry;

    @Attribute(name = "protoLevelUnsupported", required = false)
    private Boolean protoLevelUnsupported;


    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getNextNonce() {
        return nextNonce;
    }

    public void setNextNonce(String nextNonce) {
        this.nextNonce = nextNonce;
    }

    public String getSessionId() {
        return sessionId;
    }

    public Boolean getDoNotRetry() {
        return doNotRetry;
    }

    public void setDoNotRetry(Boolean doNotRetry) {
        this.doNotRetry = doNotRetry;
    }

    public Boolean getProtoLevelUnsupported() {
        return protoLevelUnsupported;
    }

    public void setProtoLevelUnsupported(Boolean protoLevelUnsupported) {
        this.protoLevelUnsupported = protoLevelUnsupported;
    }
}
