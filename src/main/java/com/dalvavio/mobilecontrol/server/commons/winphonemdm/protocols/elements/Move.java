/*
 * Itemized command with no fields of its own. getCommandName returns CMD_MOVE, while the XML tag
 * comes from ElementName.MOVE.
 */
package com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements;

import org.simpleframework.xml.Root;

@Root(name = ElementName.MOVE,
      strict = false)
public class Move extends ItemizedCommand {

    public Move() {
    }

    public Move(final Long cmdID) {
        super(cmdID);
    }

    public Move(final Long cmdID, final Cred cred, final Meta meta) {
        super(cmdID, cred, meta);
    }

    @Override
    public String getCommandName() {
        return CMD_MOVE;
    }

}
