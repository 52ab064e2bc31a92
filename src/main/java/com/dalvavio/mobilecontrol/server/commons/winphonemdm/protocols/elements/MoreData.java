/*
 * Empty element; Item holds an instance only while its moreData flag is true.
 */
package com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements;

import org.simpleframework.xml.Root;

@Root(name = ElementName.MOREDATA,
      strict = false)
public class MoreData {

    public MoreData() {
    }
}
