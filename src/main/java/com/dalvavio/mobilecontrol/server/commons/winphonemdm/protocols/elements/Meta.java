/*
 * Holds metainformation for commands, items and filters, with each field an optional child element
 * in the metinf namespace. There is no explicit constructor, so every field starts null and is
 * filled by setters or by reading XML. Item's format constructor is one caller, and it sets only
 * the format.
 */
package com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

@Root(name = ElementName.META,
      strict = false)
public class Meta {

    /**
     * Format values callers can pass to setFormat or to Item's format constructor; Meta itself
     * never checks format against them.
     */
    public static final String FORMAT_CHR = "chr";

    public static final String FORMAT_INT = "int";

    public static final String FORMAT_BOOL = "bool";

    // Format of the associated data.
    @Element(name = ElementName.FORMAT,
             required = false)
    @Namespace(reference = ElementName.NAMESPACE_SYNCML_METINF)
    private String format;

    /**
     * Type, Mark and Version are free strings; nothing in this class checks their content.
     */
    @Element(name = ElementName.TYPE,
             required = false)
    @Namespace(reference = ElementName.NAMESPACE_SYNCML_METINF)
    private String type;

    @Element(name = ElementName.MARK,
             required = false)
    @Namespace(reference = ElementName.NAMESPACE_SYNCML_METINF)
    private String mark;

    // Size of the item in bytes.
    @Element(name = ElementName.SIZE,
             required = false)
    @Namespace(reference = ElementName.NAMESPACE_SYNCML_METINF)
    private Long size;

    // Holds the "next" and "last" anchors.
    @Element(name = ElementName.ANCHOR,
             required = false)
    @Namespace(reference = ElementName.NAMESPACE_SYNCML_METINF)
    private Anchor anchor;

    @Element(name = ElementName.VERSION,
             required = false)
    @Namespace(reference = ElementName.NAMESPACE_SYNCML_METINF)
    private String version;

    /**
     * NextNonce is stored exactly as given; this class does no encoding or decoding.
     */
    @Element(name = ElementName.NEXTNONCE,
             required = false)
    @Namespace(reference = ElementName.NAMESPACE_SYNCML_METINF)
    private String nextNonce;

    // Maximum message size in bytes the sender can receive.
    @Element(name = ElementName.MAXMSGSIZE,
             required = false)
    @Namespace(reference = ElementName.NAMESPACE_SYNCML_METINF)
    private Long maxMsgSize;

    // Maximum object size in bytes the sender can handle.
    @Element(name = ElementName.MAXOBJSIZE,
             required = false)
    @Namespace(reference = ElementName.NAMESPACE_SYNCML_METINF)
    private Long maxObjSize;

    /**
     * Inline list, so each string becomes its own EMI element with no wrapping element. The field
     * stays null until setEmi is called or EMI elements are read.
     */
    @ElementList(name = ElementName.EMI,
                 required = false,
                 inline = true,
                 entry = ElementName.EMI)
    @Namespace(reference = ElementName.NAMESPACE_SYNCML_METINF)
    private List<String> emi;

    /**
     * The Mem class also declares the metinf namespace at its root, so this annotation and that
     * one agree.
     */
    @Element(name = ElementName.MEM,
             required = false)
    @Namespace(reference = ElementName.NAMESPACE_SYNCML_METINF)
    private Mem mem;

    public String getFormat() {
        return format;
    }

    public void setFormat(final String format) {
        this.format = format;
    }

    public String getType() {
        return type;
    }

    public void setType(final String type) {
        this.type = type;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(final String mark) {
        this.mark = mark;
    }

    public Long getSize() {
        return size;
    }

    public void setSize(final Long size) {
        this.size = size;
    }

    public Anchor getAnchor() {
        return anchor;
    }

    public void setAnchor(final Anchor anchor) {
        this.anchor = anchor;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(final String version) {
        this.version = version;
    }

    public String getNextNonce() {
        return nextNonce;
    }

    public void setNextNonce(final String nextNonce) {
        this.nextNonce = nextNonce;
    }

    public Long getMaxMsgSize() {
        return maxMsgSize;
    }

    /**
     * Null removes the element; no bound, such as a positive size, is enforced on this or the
     * other Long fields.
     */
    public void setMaxMsgSize(final Long maxMsgSize) {
        this.maxMsgSize = maxMsgSize;
    }

    public Long getMaxObjSize() {
        return maxObjSize;
    }

    public void setMaxObjSize(final Long maxObjSize) {
        this.maxObjSize = maxObjSize;
    }

    public List<String> getEmi() {
        return emi;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show up in getEmi.
     */
    public void setEmi(final List<String> emi) {
        this.emi = emi;
    }

    public Mem getMem() {
        return mem;
    }

    public void setMem(final Mem mem) {
        this.mem = mem;
    }
}
