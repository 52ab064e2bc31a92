package com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Field part of a Filter: a single Item with the filter expression.
 */
@Root(name = ElementName.FIELD,
      strict = false)
public class Field {

    /**
     * Exactly one required Item; the no-arg constructor leaves it null.
     */
    @Element(name = ElementName.ITEM)
    private Item item;

    public Field() {
        this(null);
    }

    public Field(final Item item) {
        this.item = item;
    }

    public Item getItem() {
        return item;
    }

    public void setItem(final Item item) {
        this.item = item;
    }
}
