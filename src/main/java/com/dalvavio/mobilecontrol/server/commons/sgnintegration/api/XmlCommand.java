/*
 * Models the TransRef command document: a fixed command name KeyRequestUserWithCert, session id
 * "0", the MACHINE block and a SIGNATURE. sigString renders the signed portion (Cmd, SessionID,
 * MACHINE) without the root element or the signature. toXml serializes the whole object. Callers
 * sign the sigString output first, then set the signature, then call toXml.
 */
package com.dalvavio.mobilecontrol.server.commons.sgnintegration.api;

import com.dalvavio.mobilecontrol.server.commons.xml.SafePersister;

import java.io.StringWriter;

import javax.xml.stream.XMLStreamException;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;

@Root(name = "TransRef", strict = false)
public class XmlCommand {

    @Element(name = "Cmd", required = true)
    private String cmd;

    @Element(name = "SessionID", required = true)
    private String sessionId;

    @Element(name = "MACHINE", required = true)
    private Machine machine;

    @Element(name = "SIGNATURE", required = true)
    private String signature;

    /************************************************************************************************
     *
     * Static final definitions
     *
     ***********************************************************************************************/
    private static final String CMD_KEY_REQUEST_USER_WITH_CERT = "KeyRequestUserWithCert";
    /**
     * "0" is sent whenever no session exists; the constructor always uses it.
     */
    private static final String NO_SESSION_ID = "0";

    public XmlCommand(Machine machine) {
        this.machine = machine;
        this.sessionId = NO_SESSION_ID;
        this.cmd = CMD_KEY_REQUEST_USER_WITH_CERT;
    }

    /**
     * Cmd and SessionID are written by hand in that order, followed by the serialized Machine. Any
     * indentation produced by the serializer is collapsed by the caller before signing.
     */
    public String sigString() throws XMLStreamException {

        StringBuilder sb = new StringBuilder();

        sb.append("<Cmd>");
        sb.append(cmd);
        sb.append("</Cmd>");

        sb.append("<SessionID>");
        sb.append(sessionId);
        sb.append("</SessionID>");

        StringWriter sw = new StringWriter();

        try {

            Serializer s = new SafePersister();
            s.write(machine, sw);

        } catch (Exception e) {

            throw new XMLStreamException("could not write SGN xml command object to xml", e);

        } finally {

            try {
                // StringWriter.close has no effect, so the ignored exception cannot hide lost
                // output.
                sw.close();
            } catch (Exception e) {
                // do nothing
            }
        }

        sb.append(sw.toString());

        return sb.toString();
    }


    /**
     * Includes SIGNATURE, so setSignature must be called first; the root element is TransRef.
     */
    public String toXml() throws XMLStreamException {

        StringWriter sw = new StringWriter();

        try {

            Serializer s = new SafePersister();
            s.write(this, sw);

        } catch (Exception e) {

            throw new XMLStreamException("could not write SGN xml command object to xml", e);

        } finally {

            try {
                sw.close();
            } catch (Exception e) {
                // do nothing
            }
        }

        return sw.toString();
    }



    /**
     * Holds the machine name and timestamp that appear in both the signed text and the sent
     * command.
     */
    @Root(name = "MACHINE", strict = false)
    public static class Machine {

        @Element(name = "Name", required = true)
        String name;

        @Element(name = "TIMESTAMP", required = true)
        String timeStamp;

        Machine() {
            // hide constructor
        }

        public Machine(String name, String timeStamp) {
            this.name = name;
            this.timeStamp = timeStamp;
        }

        public String getName() {
            return name;
        }

        public String getTimeStamp() {
            return timeStamp;
        }
    }


    /**
     * Expects the Base64 output of the client's signData.
     */
    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getSignature() {
        return signature;
    }
}
