package com.dalvavio.mobilecontrol.server.legacymigration.xmlcomm.protocol.elements.request;

import org.simpleframework.xml.Root;

/**
 * Marker element of a receiveFileRequest; the migration does not process it, and strict = false ignores any
 * content.
 */
@Root(name = "receiveFileRequest", strict = false)
public class ReceiveFileRequest {

    /**
     * Simple XML creates the element through this public no-argument constructor.
     */
    public ReceiveFileRequest() {
    }

}
