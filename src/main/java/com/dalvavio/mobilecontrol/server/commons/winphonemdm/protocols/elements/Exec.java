/*
 * Itemized command that adds only an optional correlator element; getCommandName reports it as
 * CMD_EXEC.
 */
package com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = ElementName.EXEC,
      strict = false)
public class Exec extends ItemizedCommand {

    // Optional correlator; its usage is application specific.
    @Element(name = ElementName.CORRELATOR,
             required = false)
    private String correlator;

    /**
     * Leaves cmdID, cred, meta and correlator null.
     */
    public Exec() {
    }

    public Exec(final Long cmdID, final Cred cred, final Meta meta) {
        super(cmdID, cred, meta);
    }

    public Exec(final Long cmdID) {
        super(cmdID);
    }

    public String getCorrelator() {
        return correlator;
    }

    public void setCorrelator(final String correlator) {
        this.correlator = correlator;
    }

    @Override
    public String getCommandName() {
        return CMD_EXEC;
    }
}
