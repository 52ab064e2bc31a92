/*
 * Maps the SyncHdr element: four version and id strings, Target and Source, then optional RespURI,
 * Cred and Meta. The six-argument constructor sets the required fields. The optional ones are set
 * only through setters and otherwise stay null, and a null optional element is left out of the
 * output.
 */
package com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Header of a SyncML message, elements in the order of the SyncML DTD.
 */
@Root(name = ElementName.SYNCHDR,
      strict = false)
public class SyncHdr {

    /**
     * The six fields up to source are not marked required=false, so each must be present when a
     * header is read.
     */
    @Element(name = ElementName.VERDTD)
    private String verDTD;

    @Element(name = ElementName.VERPROTO)
    private String verProto;

    @Element(name = ElementName.SESSIONID)
    private String sessionId;

    /**
     * Kept as a string, so no numeric check is made on the message id.
     */
    @Element(name = ElementName.MSGID)
    private String msgID;

    @Element(name = ElementName.TARGET)
    private Target target;

    @Element(name = ElementName.SOURCE)
    private Source source;

    /**
     * Optional, like cred and meta, and not set by either constructor.
     */
    @Element(name = ElementName.RESPURI,
             required = false)
    private String respURI;

    @Element(name = ElementName.CRED,
             required = false)
    private Cred cred;

    @Element(name = ElementName.META,
             required = false)
    private Meta meta;

    /**
     * All fields start null and reading fills them; strict=false lets unknown child elements be
     * skipped.
     */
    public SyncHdr() {
        this(null, null, null, null, null, null);
    }

    /**
     * Takes only the required fields; respURI, cred and meta stay null until their setters are
     * called.
     */
    public SyncHdr(final String verDTD, final String verProto, final String sessionId, final String msgID,
                   final Target target, final Source source) {
        this.verDTD = verDTD;
        this.verProto = verProto;
        this.sessionId = sessionId;
        this.msgID = msgID;
        this.target = target;
        this.source = source;
    }

    public String getVerDTD() {
        return verDTD;
    }

    public void setVerDTD(final String verDTD) {
        this.verDTD = verDTD;
    }

    public String getVerProto() {
        return verProto;
    }

    public void setVerProto(final String verProto) {
        this.verProto = verProto;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(final String sessionId) {
        this.sessionId = sessionId;
    }

    public String getMsgID() {
        return msgID;
    }

    public void setMsgID(final String msgID) {
        this.msgID = msgID;
    }

    public Target getTarget() {
        return target;
    }

    public void setTarget(final Target target) {
        this.target = target;
    }

    public Source getSource() {
        return source;
    }

    public void setSource(final Source source) {
        this.source = source;
    }

    public String getRespURI() {
        return respURI;
    }

    public void setRespURI(final String respURI) {
        this.respURI = respURI;
    }

    public Cred getCred() {
        return cred;
    }

    public void setCred(final Cred cred) {
        this.cred = cred;
    }

    public Meta getMeta() {
        return meta;
    }

    public void setMeta(final Meta meta) {
        this.meta = meta;
    }
}
