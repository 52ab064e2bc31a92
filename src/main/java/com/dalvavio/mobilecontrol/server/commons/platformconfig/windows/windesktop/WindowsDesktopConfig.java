/*
 * Converts WindowsDesktopConfig profiles to and from XML text through a SafePersister, which is a
 * Simple XML Serializer, under the root element WindowsDesktopProfile. Each static call builds its
 * own serializer, so calls share no state. Both directions wrap any failure in an
 * XMLStreamException that keeps the original cause.
 */
package com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.windesktop;

import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.WindowsConfig;
import com.dalvavio.mobilecontrol.server.commons.xml.SafePersister;

import java.io.Serializable;
import java.io.StringWriter;

import javax.xml.stream.XMLStreamException;

import org.apache.commons.io.IOUtils;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;

/**
 * strict = false makes Simple XML skip elements and attributes it cannot map instead of failing
 * the whole read.
 */
@Root(name = "WindowsDesktopProfile", strict = false)
public class WindowsDesktopConfig extends WindowsConfig implements Serializable {

    private static final long serialVersionUID = -588192490777793692L;

    public static WindowsDesktopConfig fromXml(final String data) throws XMLStreamException {
        final Serializer serializer = new SafePersister();
        try {
            // The doctype check runs on the raw string before the serializer parses it; anything
            // it throws is wrapped by the catch below like a parse error.
            rejectDoctype(data);
            return serializer.read(WindowsDesktopConfig.class, data);
        } catch (final Exception e) {
            throw new XMLStreamException("could not read windows desktop config profile object from xml", e);
        }
    }

    public static String toXml(final WindowsDesktopConfig profile) throws XMLStreamException {
        final StringWriter sw = new StringWriter();
        try {
            final Serializer s = new SafePersister();
            s.write(profile, sw);

        }
        catch (final Exception e) {
            throw new XMLStreamException("could not write windows desktop config profile object to xml", e);
        }
        finally {
            IOUtils.closeQuietly(sw);
        }
        // Closing a StringWriter leaves its buffer intact, so toString still returns the written
        // XML after the finally block.
        return sw.toString();
    }


}
