/*
 * Represents a status reply that points back to an earlier message and command through MsgRef,
 * CmdRef and Cmd, and carries its result in Data. Beyond what it inherits from ItemizedCommand, it
 * keeps repeatable TargetRef and SourceRef lists and an optional Chal. The lists are filled one
 * entry at a time through addTargetRef and addSourceRef.
 */
package com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "Status", strict = false)
public class Status extends ItemizedCommand {

    /**
     * MsgRef, CmdRef, Cmd and Data carry no required=false, so reading a Status element that lacks
     * any of them fails.
     */
    @Element(name = "MsgRef")
    private String msgRef;

    @Element(name = "CmdRef")
    private String cmdRef;

    @Element(name = "Cmd")
    private String cmd;

    /**
     * Inline with required=false, so any number of TargetRef elements, including none, sit
     * directly inside Status without a wrapper; SourceRef below follows the same rule.
     */
    @ElementList(name = "TargetRef", entry = "TargetRef", inline = true,
                 required = false)
    private List<String> targetRef;

    @ElementList(name = "SourceRef", entry = "SourceRef", inline = true,
                 required = false)
    private List<String> sourceRef;

    @Element(name = "Chal", required = false)
    private Chal chal;

    @Element(name = "Data")
    private Data data;

    public Status() {
        this(null);
    }

    public Status(Long cmdID) {
        this(cmdID, null, null);
    }

    public Status(Long cmdID, Cred cred, Meta meta) {
        super(cmdID, cred, meta);
        // Both lists start empty so the add methods work right after construction; after a setter
        // passes null, those add methods throw NullPointerException.
        targetRef = new ArrayList<>();
        sourceRef = new ArrayList<>();
    }

    @Override
    public String getCommandName() {
        return "Status";
    }

    public String getMsgRef() {
        return msgRef;
    }

    public void setMsgRef(String msgRef) {
        this.msgRef = msgRef;
    }

    public String getCmdRef() {
        return cmdRef;
    }

    public void setCmdRef(String cmdRef) {
        this.cmdRef = cmdRef;
    }

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public List<String> getTargetRef() {
        return targetRef;
    }

    public void setTargetRef(List<String> targetRef) {
        this.targetRef = targetRef;
    }

    public List<String> getSourceRef() {
        return sourceRef;
    }

    public void setSourceRef(List<String> sourceRef) {
        this.sourceRef = sourceRef;
    }

    public Chal getChal() {
        return chal;
    }

    public void setChal(Chal chal) {
        this.chal = chal;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public void addSourceRef(String ref) {
        sourceRef.add(ref);
    }

    public void addTargetRef(String ref) {
        targetRef.add(ref);
    }

}
