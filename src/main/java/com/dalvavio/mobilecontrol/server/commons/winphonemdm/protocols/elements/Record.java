package com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Record part of a Filter: a single Item with the filter expression.
 */
@Root(name = ElementName.RECORD,
      strict = false)
public class Record {

    /**
     * Exactly one required Item; the no-arg constructor leaves it null.
     */
    @Element(name = ElementName.ITEM)
    private Item item;

    public Record() {
        this(null);
    }

    public Record(final Item item) {
        this.item = item;
    }

    public Item getItem() {
        return item;
    }

    public void setItem(final Item item) {
        this.item = item;
    }
}
