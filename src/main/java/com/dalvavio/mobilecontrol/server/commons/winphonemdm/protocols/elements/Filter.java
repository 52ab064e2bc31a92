/*
 * Holds the parts of a filter element: a Meta plus optional field, record and filter-type
 * children, each exposed by a plain getter and setter.
 */
package com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = ElementName.FILTER,
      strict = false)
public class Filter {

    /**
     * With no required flag given, Simple XML treats Meta as required. Reading a Filter without
     * Meta fails, and the no-arg constructor leaves it null, so set it before writing.
     */
    @Element(name = ElementName.META)
    private Meta meta;

    @Element(name = ElementName.FIELD,
             required = false)
    private Field field;

    @Element(name = ElementName.RECORD,
             required = false)
    private Record record;

    @Element(name = ElementName.FILTERTYPE,
             required = false)
    private String filterType;

    public Filter() {
        this(null, null, null, null);
    }

    public Filter(final Meta meta) {
        this(meta, null, null, null);
    }

    /**
     * The other two constructors end here, passing null for every part they do not take.
     */
    public Filter(final Meta meta, final Field field, final Record record, final String filterType) {
        this.meta = meta;
        this.field = field;
        this.record = record;
        this.filterType = filterType;
    }

    public Meta getMeta() {
        return meta;
    }

    public void setMeta(final Meta meta) {
        this.meta = meta;
    }

    public Field getField() {
        return field;
    }

    public void setField(final Field field) {
        this.field = field;
    }

    public Record getRecord() {
        return record;
    }

    public void setRecord(final Record record) {
        this.record = record;
    }

    public String getFilterType() {
        return filterType;
    }

    public void setFilterType(final String filterType) {
        this.filterType = filterType;
    }
}
