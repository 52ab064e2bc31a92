/*
 * Holds one key/value entry that Simple XML maps to XML. Key, value, encrypted flag and encoding
 * become attributes, and a nested Result element holds the outcome. Only key is required, so any
 * other attribute or element that is absent leaves its field null.
 */
package com.dalvavio.mobilecontrol.android.profile;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

/**
 * A key/value entry of a profile section or meta block, optionally with an encoding of its value
 * (e.g. "b64") and the result the device reported for it.
 */
public class Parameter implements Serializable {

    private static final long serialVersionUID = -2412397104863310772L;

    @Attribute(name = "key", required = true)
    private String key;

    @Attribute(name = "value", required = false)
    private String value;

    /**
     * A boxed Boolean, so an absent attribute stays null and can be told apart from an explicit
     * false.
     */
    @Attribute(name = "encrypted", required = false)
    private Boolean encrypted;

    @Attribute(name = "encoding", required = false)
    private String encoding;

    /**
     * No constructor fills this. It stays null until setResult is called or a Result element is
     * read from XML.
     */
    @Element(name = "Result", required = false)
    private Result result;

    public Parameter() {
        this(null, null);
    }

    public Parameter(String key, String value) {
        this(key, value, null, null);
    }

    /**
     * The shorter constructors chain here and pass null for every value they don't take.
     */
    public Parameter(String key, String value, Boolean encrypted, String encoding) {
        this.key = key;
        this.value = value;
        this.encrypted = encrypted;
        this.encoding = encoding;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Boolean getEncrypted() {
        return encrypted;
    }

    public void setEncrypted(Boolean encrypted) {
        this.encrypted = encrypted;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

}
