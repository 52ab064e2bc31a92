/*
 * Maps a finalRequest element with no fields, so only its presence is read.
 */
package com.dalvavio.mobilecontrol.server.legacymigration.xmlcomm.protocol.elements.request;

import org.simpleframework.xml.Root;

@Root(name = "finalRequest", strict = false)
public class FinalRequestElement {


    public FinalRequestElement() {
    }

}
