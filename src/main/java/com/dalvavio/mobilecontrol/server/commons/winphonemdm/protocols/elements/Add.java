package com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements;

import org.simpleframework.xml.Root;

/**
 * Root name and getCommandName() both give "Add"; strict = false lets unknown child elements be
 * skipped when reading.
 */
@Root(name = ElementName.ADD,
      strict = false)
public class Add extends ItemizedCommand {

    /**
     * Creates a new {@link Add} with no CmdID set. Invoking {@link #getCmdID()} returns null.
     */
    public Add() {
    }

    /**
     * Creates a new {@link Add} with a CmdID set. Invoking {@link #getCmdID()} returns the given CmdID.
     */
    public Add(final Long cmdID) {
        super(cmdID);
    }

    public Add(final Long cmdID, final Cred cred, final Meta meta) {
        super(cmdID, cred, meta);
    }

    @Override
    public String getCommandName() {
        return CMD_ADD;
    }
}
