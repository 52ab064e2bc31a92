/*
 * Maps the root SyncML element, pairing one SyncHdr with one SyncBody under the namespace set on
 * the class.
 */
package com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * Root of an OMA DM message: &lt;SyncML xmlns="SYNCML:SYNCML1.2"&gt; with SyncHdr and SyncBody.
 */
@Root(name = ElementName.SYNCML,
      strict = false)
@Namespace(reference = ElementName.NAMESPACE_SYNCML)
public class SyncML {

    /**
     * Both children are required, so a message that lacks either the header or the body fails to
     * read.
     */
    @Element(name = ElementName.SYNCHDR)
    private SyncHdr syncHdr;

    @Element(name = ElementName.SYNCBODY)
    private SyncBody syncBody;

    /**
     * Leaves both parts null for the XML reader or the setters to fill.
     */
    public SyncML() {
        this(null, null);
    }

    public SyncML(final SyncHdr syncHdr, final SyncBody syncBody) {
        this.syncHdr = syncHdr;
        this.syncBody = syncBody;
    }

    public SyncHdr getSyncHdr() {
        return syncHdr;
    }

    public void setSyncHdr(final SyncHdr syncHdr) {
        this.syncHdr = syncHdr;
    }

    public SyncBody getSyncBody() {
        return syncBody;
    }

    public void setSyncBody(final SyncBody syncBody) {
        this.syncBody = syncBody;
    }
}
