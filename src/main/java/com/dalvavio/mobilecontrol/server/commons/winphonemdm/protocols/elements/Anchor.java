/*
 * Maps an Anchor element with Last and Next text children; the element and both children share one
 * namespace.
 */
package com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * Sync anchors below Meta, in the syncml:metinf namespace; Next is required, Last optional.
 */
@Root(name = ElementName.ANCHOR,
      strict = false)
@Namespace(reference = ElementName.NAMESPACE_SYNCML_METINF)
public class Anchor {

    /**
     * Optional, so a missing Last reads as null.
     */
    @Element(name = ElementName.LAST,
             required = false)
    @Namespace(reference = ElementName.NAMESPACE_SYNCML_METINF)
    private String last;

    /**
     * Required, so reading an Anchor without Next fails.
     */
    @Element(name = ElementName.NEXT)
    @Namespace(reference = ElementName.NAMESPACE_SYNCML_METINF)
    private String next;

    /**
     * Leaves both values null until the XML reader or the setters fill them.
     */
    public Anchor() {
        this(null, null);
    }

    public Anchor(final String last, final String next) {
        this.last = last;
        this.next = next;
    }

    public String getLast() {
        return last;
    }

    public void setLast(final String last) {
        this.last = last;
    }

    public String getNext() {
        return next;
    }

    public void setNext(final String next) {
        this.next = next;
    }
}
