package com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements;

import org.simpleframework.xml.Root;

/**
 * Root name and getCommandName() both give "Copy"; strict = false lets unrecognised children be
 * skipped when reading.
 */
@Root(name = ElementName.COPY,
      strict = false)
public class Copy extends ItemizedCommand {

    /**
     * Creates a new {@link Copy} with no CmdID set. Invoking {@link #getCmdID()} returns null.
     */
    public Copy() {
    }

    /**
     * Creates a new {@link Copy} with a CmdID set. Invoking {@link #getCmdID()} returns the given CmdID.
     */
    public Copy(final Long cmdID) {
        super(cmdID);
    }

    public Copy(final Long cmdID, final Cred cred, final Meta meta) {
        super(cmdID, cred, meta);
    }

    @Override
    public String getCommandName() {
        return CMD_COPY;
    }
}
