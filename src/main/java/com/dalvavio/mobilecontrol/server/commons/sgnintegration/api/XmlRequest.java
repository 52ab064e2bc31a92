/*
 * Models the DataRoot document that carries a user's guid and Base64 certificate as KeyRequest >
 * Requestor > USER > ADGUID and KeyRequest > CERT > P7. sigString serializes only KeyRequest, with
 * no DataRoot wrapper, as the request's part of the signed text. toXml serializes the full
 * DataRoot for sending. Nested classes without @Root take their element names from the @Element
 * annotation on the parent field.
 */
package com.dalvavio.mobilecontrol.server.commons.sgnintegration.api;

import com.dalvavio.mobilecontrol.server.commons.xml.SafePersister;

import java.io.StringWriter;

import javax.xml.stream.XMLStreamException;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;

@Root(name = "DataRoot", strict = false)
public class XmlRequest {

    @Element(name = "KeyRequest", required = true)
    private KeyRequest keyRequest; 

    /**
     * certP7 is expected as Base64 text; the client passes the certificate's encoded bytes in that
     * form.
     */
    public XmlRequest(String userGuid, String certP7) {
        keyRequest = new KeyRequest(userGuid, certP7);
    }

    /**
     * After whitespace collapsing this reads
     * "<KeyRequest><Requestor><USER><ADGUID>guid</ADGUID></USER></Requestor><CERT><P7>…</P7></CERT></KeyRequest>".
     */
    public String sigString() throws XMLStreamException {

        return keyRequest.toXml();
    }

    /**
     * Wraps the same KeyRequest in DataRoot; the client embeds this text in the xmlRequest SOAP
     * element.
     */
    public String toXml() throws XMLStreamException {

        StringWriter sw = new StringWriter();

        try {

            Serializer s = new SafePersister();
            s.write(this, sw);

        } catch (Exception e) {

            throw new XMLStreamException("could not write SGN xml request object to xml", e);

        } finally {

            try {
                sw.close();
            } catch (Exception e) {
                // do nothing
            }
        }

        return sw.toString();
    }



    @Root(name = "KeyRequest", strict = false)
    static class KeyRequest {

        @Element(name = "Requestor", required = true)
        private Requestor requestor;

        @Element(name = "CERT", required = true)
        private Cert cert;

        KeyRequest(String userGuid, String certP7) {
            this.requestor = new Requestor(userGuid);
            this.cert = new Cert(certP7);
        }

        public String toXml() throws XMLStreamException {

            StringWriter sw = new StringWriter();

            try {

                Serializer s = new SafePersister();
                s.write(this, sw);

            } catch (Exception e) {

                throw new XMLStreamException("could not write SGN xml request object to xml", e);

            } finally {

                try {
                    sw.close();
                } catch (Exception e) {
                    // do nothing
                }
            }

            return sw.toString();
        }

        public Requestor getRequestor() {
            return requestor;
        }

        public Cert getCert() {
            return cert;
        }
    }


    static class Requestor {

        @Element(name = "USER", required = true)
        User user;

        Requestor(String userGuid) {
            this.user = new User(userGuid);
        }

        public User getUser() {
            return user;
        }
    }


    /**
     * The guid is written unchanged inside ADGUID.
     */
    static class User {

        @Element(name = "ADGUID", required = true)
        String activeDirectoryGuid;

        User(String userGuid) {
            this.activeDirectoryGuid = userGuid;
        }

        public String getActiveDirectoryGuid() {
            return activeDirectoryGuid;
        }
    }


    static class Cert {

        /**
         * Carries the Base64 certificate text exactly as it was passed to the XmlRequest
         * constructor.
         */
        @Element(name = "P7", required = true)
        String p7;

        Cert(String p7) {
            this.p7 = p7;
        }

        public String getP7() {
            return p7;
        }
    }


}
