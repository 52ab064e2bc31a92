/*
 * Maps a Data element and holds its whole text content as one string.
 */
package com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * Text content of a Data element (status codes, alert codes, values, escaped XML).
 */
@Root(name = ElementName.DATA,
      strict = false)
public class Data {

    /**
     * Not required, so an empty Data element reads with content null.
     */
    @Text(required = false)
    private String content;

    public Data() {
        this(null);
    }

    public Data(final String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setContent(final String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        // Null content shows as Data[null].
        return "Data[" + content + "]";
    }
}
