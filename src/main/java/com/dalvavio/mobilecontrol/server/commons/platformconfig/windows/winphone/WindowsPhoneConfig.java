/*
 * Converts WindowsPhoneConfig profiles to and from XML text through a SafePersister, a Simple XML
 * Serializer, under the root element WindowsPhoneProfile. Reading and writing are independent
 * static calls that each create their own serializer. Every failure surfaces as an
 * XMLStreamException that keeps the cause.
 */
package com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.winphone;

import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.WindowsConfig;
import com.dalvavio.mobilecontrol.server.commons.xml.SafePersister;

import java.io.Serializable;
import java.io.StringWriter;

import javax.xml.stream.XMLStreamException;

import org.apache.commons.io.IOUtils;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;

/**
 * With strict = false, input elements and attributes that have no matching field are ignored
 * rather than rejected.
 */
@Root(name = "WindowsPhoneProfile", strict = false)
public class WindowsPhoneConfig extends WindowsConfig implements Serializable {

    private static final long serialVersionUID = -588192490777793692L;

    public static WindowsPhoneConfig fromXml(final String data) throws XMLStreamException {
        final Serializer serializer = new SafePersister();
        try {
            // The doctype check sees the untouched input first; its exception, like any read
            // error, is rewrapped by the catch below.
            rejectDoctype(data);
            return serializer.read(WindowsPhoneConfig.class, data);
        } catch (final Exception e) {
            throw new XMLStreamException("could not read windows phone config profile object from xml", e);
        }
    }

    public static String toXml(final WindowsPhoneConfig profile) throws XMLStreamException {
        final StringWriter sw = new StringWriter();
        try {
            final Serializer s = new SafePersister();
            s.write(profile, sw);

        }
        catch (final Exception e) {
            throw new XMLStreamException("could not write windows phone config profile object to xml", e);
        }
        finally {
            IOUtils.closeQuietly(sw);
        }
        // StringWriter.close has no effect on the buffer, so the XML written above is still
        // returned.
        return sw.toString();
    }


}
