package com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements;

import org.simpleframework.xml.Root;

/**
 * Root name and getCommandName() both give "Delete"; strict = false lets unrecognised children be
 * skipped when reading.
 */
@Root(name = ElementName.DELETE,
      strict = false)
public class Delete extends ItemizedCommand {

    /**
     * Creates a new {@link Delete} with no CmdID set. Invoking {@link #getCmdID()} returns null.
     */
    public Delete() {
    }

    /**
     * Creates a new {@link Delete} with a CmdID set. Invoking {@link #getCmdID()} returns the given CmdID.
     */
    public Delete(Long cmdID) {
        super(cmdID);
    }

    public Delete(final Long cmdID, final Cred cred, final Meta meta) {
        super(cmdID, cred, meta);
    }

    @Override
    public String getCommandName() {
        return CMD_DELETE;
    }

}
