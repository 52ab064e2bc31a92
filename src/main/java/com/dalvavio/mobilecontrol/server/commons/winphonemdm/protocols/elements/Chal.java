package com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Authentication challenge: its Meta carries the auth type, format and next nonce.
 */
@Root(name = ElementName.CHAL,
      strict = false)
public class Chal {

    /**
     * Required, but the no-arg constructor leaves it null, so it must be set before writing.
     */
    @Element(name = ElementName.META)
    private Meta meta;

    public Chal() {
        this(null);
    }

    public Chal(final Meta meta) {
        this.meta = meta;
    }

    public Meta getMeta() {
        return meta;
    }

    public void setMeta(final Meta meta) {
        this.meta = meta;
    }
}
