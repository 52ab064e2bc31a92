/*
 * Element class with no fields, so only its presence is written.
 */
package com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements;

import org.simpleframework.xml.Root;

@Root(name = ElementName.FINAL,
      strict = false)
public class Final {

    public Final() {
    }
}
