/*
 * Maps a Cred element: an optional Meta followed by a required Data, with plain getters and
 * setters.
 */
package com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Credentials: Meta names the auth type and format, Data holds the credential itself.
 */
@Root(name = ElementName.CRED,
      strict = false)
public class Cred {

    /**
     * Optional, so a Cred without Meta reads with meta null.
     */
    @Element(name = ElementName.META,
             required = false)
    private Meta meta;

    /**
     * Required, so reading a Cred that lacks Data fails.
     */
    @Element(name = ElementName.DATA)
    private Data data;

    public Cred() {
        this(null, null);
    }

    public Cred(final Meta meta, final Data data) {
        this.meta = meta;
        this.data = data;
    }

    public Meta getMeta() {
        return meta;
    }

    public void setMeta(final Meta meta) {
        this.meta = meta;
    }

    public Data getData() {
        return data;
    }

    public void setData(final Data data) {
        this.data = data;
    }
}
