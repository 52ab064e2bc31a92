/*
 * Holds at most one toast and one tile payload and serializes itself with Simple XML into a
 * Notification document in the WPNotification namespace with the "wp" prefix. Both children are
 * optional, so a null child is left out of the XML; MPNSConnectionManager rejects a notification
 * where both are null before calling toXml.
 */
package com.dalvavio.mobilecontrol.server.worker.windowsappnotify.mpns;

import com.dalvavio.mobilecontrol.server.commons.xml.SafePersister;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.stream.Format;

/**
 * This bean represents a notification in the Microsoft Message Passing Notification Service (MPNS).
 */
@Root(name = "Notification", strict = false)
@Namespace(reference="WPNotification", prefix="wp")
public class MPNSNotification {

    // static String for xml prefix
    public static final String PREFIX = "wp";

    /**
     * The name is built from PREFIX, giving "wp:Toast".
     */
    @Element(name = PREFIX + ":Toast", required = false)
    private MPNSToastNotification mpnsToastNotification;

    @Element(name = PREFIX + ":Tile", required = false)
    private MPNSTileNotification mpnsTileNotification;

    /**
     * get this object as xml string
     * @return this object as xml
     */
    public String toXml()
            throws Exception {
        // The Format's prolog string is written at the start of the output.
        Serializer serializer = new SafePersister(new Format("<?xml version=\"1.0\" encoding= \"UTF-8\" ?>"));
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // Serializes into memory; any serializer error propagates to the caller, where
        // MPNSConnectionManager maps it to CONNECTION_FAILED.
        serializer.write(this, baos);
        baos.flush();
        baos.close();

        return new String(baos.toByteArray(), StandardCharsets.UTF_8);
    }

    public MPNSToastNotification getMpnsToastNotification() {
        return mpnsToastNotification;
    }

    public void setMpnsToastNotification(MPNSToastNotification mpnsToastNotification) {
        this.mpnsToastNotification = mpnsToastNotification;
    }

    public MPNSTileNotification getMpnsTileNotification() {
        return mpnsTileNotification;
    }

    public void setMpnsTileNotification(MPNSTileNotification mpnsTileNotification) {
        this.mpnsTileNotification = mpnsTileNotification;
    }
}
