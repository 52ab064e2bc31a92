package com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Root name and getCommandName() both give "Alert". Besides the inherited fields it can carry one
 * Data and one Correlator.
 */
@Root(name = ElementName.ALERT,
      strict = false)
public class Alert extends ItemizedCommand {

    /**
     * The alert's own optional Data child, separate from the Data inside any Item.
     */
    @Element(name = ElementName.DATA,
             required = false)
    private Data data;

    // Optional correlator; its usage is application specific.
    @Element(name = ElementName.CORRELATOR,
             required = false)
    private String correlator;

    /**
     * Creates a new {@link Alert} with no CmdID set. Invoking {@link #getCmdID()} returns null.
     */
    public Alert() {
    }

    /**
     * Creates a new {@link Alert} with a CmdID set. Invoking {@link #getCmdID()} returns the given CmdID.
     */
    public Alert(final Long cmdID) {
        super(cmdID);
    }

    public Alert(final Long cmdID, final Cred cred, final Meta meta) {
        super(cmdID, cred, meta);
    }

    public String getCorrelator() {
        return correlator;
    }

    public void setCorrelator(final String correlator) {
        this.correlator = correlator;
    }

    @Override
    public String getCommandName() {
        return CMD_ALERT;
    }

    public Data getData() {
        return data;
    }

    public void setData(final Data data) {
        this.data = data;
    }
}
