package com.dalvavio.mobilecontrol.server.legacymigration.xmlcomm.protocol.elements.request;

import org.simpleframework.xml.Root;

/**
 * Marker element of a sendFileRequest; the migration does not process it, and strict = false ignores any
 * content.
 */
@Root(name = "sendFileRequest", strict = false)
public class SendFileElement {

    /**
     * Simple XML needs this no-argument constructor to create the element.
     */
    public SendFileElement() {
    }

}
