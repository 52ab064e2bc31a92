package com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements;

import org.simpleframework.xml.Element;

/**
 * Base of every SyncML command element. CmdID is a required element, so a command made with the
 * no-arg constructor needs setCmdID before it is written, and reading fails without a CmdID child.
 */
public abstract class AbstractCommand {

    /**
     * Names returned by getCommandName(). Each equals the matching element name in ElementName, so
     * a command's label always agrees with its Root name, e.g. CMD_ADD and ElementName.ADD are
     * both "Add".
     */
    public static final String CMD_ADD = "Add";

    public static final String CMD_ALERT = "Alert";

    public static final String CMD_COPY = "Copy";

    public static final String CMD_DELETE = "Delete";

    public static final String CMD_EXEC = "Exec";

    public static final String CMD_GET = "Get";

    public static final String CMD_REPLACE = "Replace";

    public static final String CMD_SEQUENCE = "Sequence";

    public static final String CMD_ATOMIC = "Atomic";

    public static final String CMD_RESULTS = "Results";

    public static final String CMD_STATUS = "Status";

    public static final String CMD_MOVE = "Move";

    // Identifies a specific command or group of commands.
    @Element(name = ElementName.CMDID,
             required = true)
    protected Long cmdID;

    // Optional credentials of the command.
    @Element(name = ElementName.CRED,
             required = false)
    protected Cred cred;

    // Optional metainformation of the command.
    @Element(name = ElementName.META,
             required = false)
    protected Meta meta;

    /**
     * Creates a new {@link AbstractCommand} with no CmdID set. Invoking
     * {@link #getCmdID()} returns null.
     */
    public AbstractCommand() {
        this(null);
    }

    /**
     * Creates a new {@link AbstractCommand} with a CmdID set. Invoking
     * {@link #getCmdID()} returns the given CmdID.
     */
    public AbstractCommand(Long cmdID) {
        // Cred and Meta stay null, which leaves their optional elements out when written.
        this(cmdID, null, null);
    }

    public AbstractCommand(Long cmdID, Cred cred, Meta meta) {
        this.cmdID = cmdID;
        this.cred = cred;
        this.meta = meta;
    }

    public Long getCmdID() {
        return cmdID;
    }

    public void setCmdID(Long cmdID) {
        this.cmdID = cmdID;
    }

    public Cred getCred() {
        return cred;
    }

    public void setCred(Cred cred) {
        this.cred = cred;
    }

    public Meta getMeta() {
        return meta;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }

    /**
     * Returns the name of the command for serialization.
     *
     * @return the name of the command for serialization
     */
    public abstract String getCommandName();

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("AbstractCommand[");
        sb.append("Type: ");
        sb.append(getCommandName());
        sb.append(", ");
        sb.append("CmdID: ");
        sb.append(cmdID);
        sb.append("]");
        return sb.toString();
    }
}
