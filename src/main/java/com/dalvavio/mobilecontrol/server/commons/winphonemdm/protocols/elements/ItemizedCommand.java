package com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;

/**
 * Base of the commands that carry Item children (Add, Alert, Get, Replace, Results, Status, ...).
 */
public abstract class ItemizedCommand extends AbstractCommand {

    // One Item element per entry directly below the command, no wrapper.
    @ElementList(entry = ElementName.ITEM,
                 inline = true,
                 required = false,
                 type = Item.class)
    private List<Item> items;

    /**
     * All constructors create an empty list, so addItem works right away.
     */
    public ItemizedCommand() {
        this(null, null, null);
    }

    public ItemizedCommand(final Long cmdID) {
        this(cmdID, null, null);
    }

    public ItemizedCommand(final Long cmdID, final Cred cred, final Meta meta) {
        super(cmdID, cred, meta);
        this.items = new ArrayList<>();
    }

    public List<Item> getItems() {
        return items;
    }

    /**
     * After setItems(null), addItem throws.
     */
    public void setItems(final List<Item> items) {
        this.items = items;
    }

    public void addItem(final Item item) {
        items.add(item);
    }
}
