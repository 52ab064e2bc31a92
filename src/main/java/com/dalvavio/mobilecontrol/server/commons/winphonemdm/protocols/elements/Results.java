package com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Root name and getCommandName() both give "Results". CmdRef is mandatory, so the no-arg and CmdID
 * constructors need setCmdRef before writing.
 */
@Root(name = ElementName.RESULTS,
      strict = false)
public class Results extends ItemizedCommand {

    // Optional MsgID of the message the result refers to.
    @Element(name = ElementName.MSGREF,
             required = false)
    private String msgRef;

    // Mandatory CmdID of the command for which this result is returned.
    @Element(name = ElementName.CMDREF)
    private String cmdRef;

    // Optional reference to the target of the original command.
    @Element(name = ElementName.TARGETREF,
             required = false)
    private String targetRef;

    // Optional reference to the source of the original command.
    @Element(name = ElementName.SOURCEREF,
             required = false)
    private String sourceRef;

    public Results() {
    }

    public Results(final Long cmdID) {
        super(cmdID);
    }

    public Results(final Long cmdID, final Cred cred, final Meta meta) {
        super(cmdID, cred, meta);
    }

    @Override
    public String getCommandName() {
        return CMD_RESULTS;
    }

    /**
     * CmdRef is held as text although CmdID is a Long, so a referenced ID must be converted, e.g.
     * CmdID 5 becomes "5".
     */
    public String getCmdRef() {
        return cmdRef;
    }

    public void setCmdRef(final String cmdRef) {
        this.cmdRef = cmdRef;
    }

    public String getMsgRef() {
        return msgRef;
    }

    public void setMsgRef(final String msgRef) {
        this.msgRef = msgRef;
    }

    public String getTargetRef() {
        return targetRef;
    }

    public void setTargetRef(final String targetRef) {
        this.targetRef = targetRef;
    }

    public String getSourceRef() {
        return sourceRef;
    }

    public void setSourceRef(final String sourceRef) {
        this.sourceRef = sourceRef;
    }
}
