/*
 * Itemized command with no fields of its own. getCommandName returns CMD_GET, while the XML tag
 * comes from ElementName.GET.
 */
package com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements;

import org.simpleframework.xml.Root;

@Root(name = ElementName.GET,
      strict = false)
public class Get extends ItemizedCommand {

    public Get() {
    }

    public Get(final Long cmdID) {
        super(cmdID);
    }

    public Get(final Long cmdID, final Cred cred, final Meta meta) {
        super(cmdID, cred, meta);
    }

    @Override
    public String getCommandName() {
        return CMD_GET;
    }
}
