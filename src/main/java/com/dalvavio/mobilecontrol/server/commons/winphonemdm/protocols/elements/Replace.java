/*
 * Itemized command with no fields of its own. getCommandName returns CMD_REPLACE, while the XML
 * tag comes from ElementName.REPLACE.
 */
package com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements;

import org.simpleframework.xml.Root;

@Root(name = ElementName.REPLACE,
      strict = false)
public class Replace extends ItemizedCommand {

    public Replace() {
    }

    public Replace(final Long cmdID) {
        super(cmdID);
    }

    public Replace(final Long cmdID, final Cred cred, final Meta meta) {
        super(cmdID, cred, meta);
    }

    @Override
    public String getCommandName() {
        return CMD_REPLACE;
    }

}
