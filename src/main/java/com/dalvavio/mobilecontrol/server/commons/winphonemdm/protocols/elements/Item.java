/*
 * Describes one item of an itemized command: optional target, source, parent references, meta,
 * data and a more-data flag. The flag is held as an optional empty MoreData element rather than a
 * boolean, so it is written only when true. Every constructor ends in the seven-argument one.
 */
package com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = ElementName.ITEM,
      strict = false)
public class Item {

    // Optional target of the action.
    @Element(name = ElementName.TARGET,
             required = false)
    private Target target;

    // Optional source of the action.
    @Element(name = ElementName.SOURCE,
             required = false)
    private Source source;

    @Element(name = ElementName.SOURCEPARENT,
             required = false)
    private SourceParent sourceParent;

    @Element(name = ElementName.TARGETPARENT,
             required = false)
    private TargetParent targetParent;

    // Optional metainformation about the content of this item.
    @Element(name = ElementName.META,
             required = false)
    private Meta meta;

    @Element(name = ElementName.DATA,
             required = false)
    private Data data;

    @Element(name = ElementName.MOREDATA,
             required = false)
    private MoreData moreData;

    /**
     * All shorter constructors pass false for moreData, so the MoreData element starts out absent.
     */
    public Item() {
        this(null, null, null, null, null, null, false);
    }

    public Item(final Source source) {
        this(null, source, null, null, null, null, false);
    }

    public Item(final Target target) {
        this(target, null, null, null, null, null, false);
    }

    public Item(final Target target, final Data data) {
        this(target, null, null, null, null, data, false);
    }

    /**
     * Builds a fresh Meta that holds only the format, replacing the null meta passed above. For
     * example, new Item(target, data, Meta.FORMAT_CHR) gives meta.getFormat() equal to "chr" with
     * every other Meta field null.
     */
    public Item(final Target target, final Data data, final String format) {
        this(target, null, null, null, null, data, false);
        final Meta m = new Meta();
        m.setFormat(format);
        setMeta(m);
    }

    public Item(final Target target, final Source source, final SourceParent sourceParent,
                final TargetParent targetParent, final Meta meta, final Data data,
                final boolean moreData) {
        this.target = target;
        this.source = source;
        this.sourceParent = sourceParent;
        this.targetParent = targetParent;
        this.meta = meta;
        this.data = data;
        // Goes through setMoreData so the boolean becomes either a MoreData instance or null.
        setMoreData(moreData);
    }

    public Target getTarget() {
        return target;
    }

    public void setTarget(final Target target) {
        this.target = target;
    }

    public Source getSource() {
        return source;
    }

    public void setSource(final Source source) {
        this.source = source;
    }

    public SourceParent getSourceParent() {
        return sourceParent;
    }

    public void setSourceParent(final SourceParent sourceParent) {
        this.sourceParent = sourceParent;
    }

    public TargetParent getTargetParent() {
        return targetParent;
    }

    public void setTargetParent(final TargetParent targetParent) {
        this.targetParent = targetParent;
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

    /**
     * True when a MoreData object is held, whether set through setMoreData(true) or read from XML.
     */
    public boolean hasMoreData() {
        return moreData != null;
    }

    /**
     * True stores a new MoreData on each call and false drops it, so the element is left out on
     * write.
     */
    public void setMoreData(final boolean moreData) {
        this.moreData = moreData ? new MoreData() : null;
    }
}
