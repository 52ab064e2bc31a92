/*
 * Builds a signed SOAP ExecCommand request for a user's keyring, posts it over HTTP, and turns the
 * single element in the reply's SOAP body into an ExecCommandResponse. requestKeyring drives the
 * flow: createSOAPRequest assembles the XmlCommand and XmlRequest, signData signs both, the
 * message is written to a connection opened with the customer's truststore, and parseSOAPResponse
 * reads the reply. The signature is computed over whitespace-collapsed text and must be stored in
 * the command before it is serialized into the envelope. Every failure reaches the caller as a
 * SOAPException that wraps the cause.
 */
package com.dalvavio.mobilecontrol.server.commons.sgnintegration;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.sgnconfig.SgnServerConfiguration;
import com.dalvavio.mobilecontrol.server.commons.exception.ParseException;
import com.dalvavio.mobilecontrol.server.commons.http.HttpConnectionFactory;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.sgnintegration.api.ExecCommandResponse;
import com.dalvavio.mobilecontrol.server.commons.sgnintegration.api.XmlCommand;
import com.dalvavio.mobilecontrol.server.commons.sgnintegration.api.XmlRequest;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.SignatureTools;
import com.dalvavio.mobilecontrol.server.commons.tools.XMLTools;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

import javax.enterprise.context.RequestScoped;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.StringUtils;
import org.apache.commons.io.IOUtils;
import org.jboss.logging.Logger;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@RequestScoped
@Interceptors(DebugMethodCallInterceptor.class)
public class SafeGuardApiClient {

    /**
     * Namespace of the ExecCommand body element; the SOAPAction header below names the same
     * operation under this namespace.
     */
    private static final String SERVER_URI_NS = "http://tempuri.org/";
    private static final String SOAP_ACTION_EXEC_CMD = "http://tempuri.org/ExecCommand";
    private static final String CONTENT_TYPE_REQUEST = "text/xml; charset=utf-8";

    private static final Logger LOGGER = Logger.getLogger(SafeGuardApiClient.class);

    @Inject
    private MdmSystemConfiguration config;

    @Inject
    private HttpConnectionFactory connFactory;

    /**
     * Returns the parsed reply without checking its error code, so callers must inspect
     * getErrorCode themselves. Building, signing, I/O and parsing errors are all logged and
     * rethrown as one SOAPException with the cause attached.
     */
    public ExecCommandResponse requestKeyring(Customer customer,
                                              SgnServerConfiguration sgnServerConfig,
                                              String userGuid,
                                              Certificate clientCertificate)
            throws SOAPException {

        // Declared outside the try so the finally block can close whatever was opened;
        // closeQuietly accepts null when a failure happens before a stream exists.
        InputStream in = null;
        OutputStream out = null;

        try {

            // Built and signed before any connection is opened, so a key or signing failure never
            // touches the network.
            SOAPMessage soapMessage = createSOAPRequest(customer, userGuid, clientCertificate);

            HttpURLConnection conn = connFactory.openHttpConnectionWithCustomerTruststore(sgnServerConfig
                                                                                                  .getSgnServerUrl(),
                                                                                          true, customer, true);

            // add headers
            conn.setAllowUserInteraction(true);
            conn.setRequestProperty("Content-Type", CONTENT_TYPE_REQUEST);
            conn.setRequestProperty("SOAPAction", SOAP_ACTION_EXEC_CMD);
            // Without doOutput, getOutputStream below would throw; writing a body also turns the
            // request into a POST.
            conn.setDoOutput(true);

            // send request
            out = conn.getOutputStream();
            // The body must be fully written before getInputStream, which sends the request and
            // waits for the reply.
            soapMessage.writeTo(out);

            // read and parse response
            MessageFactory factory = MessageFactory.newInstance();
            in = conn.getInputStream();
            // The HTTP response headers are not passed on, so the message is parsed from the
            // stream content alone.
            SOAPMessage message = factory.createMessage(new MimeHeaders(), in);


            return parseSOAPResponse(message);

        } catch (Exception e) {

            // Only the message is logged at error level; the full stack trace goes to debug.
            LOGGER.error(String.format("%s: %s", "could not request sgn keyring", e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);

            throw new SOAPException("could not request sgn keyring", e);

        } finally {

            IOUtils.closeQuietly(out);
            IOUtils.closeQuietly(in);
        }
    }

    /**
     * The SOAP body must hold exactly one child node named ExecCommandResponse. getChildNodes
     * counts text nodes too, so whitespace around the element makes the count greater than one and
     * raises ParseException. The name check uses getNodeName, which includes any prefix.
     */
    ExecCommandResponse parseSOAPResponse(SOAPMessage message) throws SOAPException, ParseException {

        LOGGER.debug("parseSOAPResponse()");
        NodeList nodeList = message.getSOAPBody().getChildNodes();
        if (nodeList.getLength() != 1)
            throw new ParseException(
                    "received unexpected response from SGN, SOAP body has " + nodeList.getLength() + " children " +
                            "instead of 1");

        Node node = nodeList.item(0);

        if (!ExecCommandResponse.NODE_NAME.equals(node.getNodeName()))
            throw new ParseException(
                    "received unexpected response from SGN, SOAP body contains \"" + node.getNodeName() + "\" " +
                            "instead of \"" + ExecCommandResponse.NODE_NAME + "\"");

        StringWriter sw = new StringWriter();

        try {
            // The DOM node is serialized back to a string because ExecCommandResponse.fromXml
            // reads text, not DOM.
            XMLTools.getHardenedTransformerFactory().newTransformer().transform(new DOMSource(node), new StreamResult(sw));
        } catch (TransformerException e) {
            throw new ParseException("could not transform node \"" + node + "\" to xml string", e);
        }

        return ExecCommandResponse.fromXml(sw.toString());
    }

    /**
     * Produces Body > ExecCommand > {Cmd, xmlRequest}. Both inner documents are added as text
     * nodes, so their markup is escaped on output instead of nested as elements. Any failure
     * becomes a SOAPException.
     */
    private SOAPMessage createSOAPRequest(Customer customer, String userGuid, Certificate clientCertificate)
            throws SOAPException {

        LOGGER.debug("createSOAPRequest()");

        try {

            // Machine name is the customer id, a hyphen, then the value of getTime() on the
            // customer's insert date.
            String machineName = customer.getCustomerId() + "-" + customer.getInsertDate().getTime();

            MessageFactory messageFactory = MessageFactory.newInstance();
            SOAPMessage soapMessage = messageFactory.createMessage();
            SOAPPart soapPart = soapMessage.getSOAPPart();

            // SOAP Envelope
            SOAPEnvelope envelope = soapPart.getEnvelope();

            // SOAP Body
            SOAPBody soapBody = envelope.getBody();
            SOAPElement execCommandElem = soapBody.addChildElement("ExecCommand", "", SERVER_URI_NS);

            SOAPElement cmdElem = execCommandElem.addChildElement("Cmd");

            // ISO_INSTANT renders the current moment in UTC with a trailing Z.
            XmlCommand.Machine machine = new XmlCommand.Machine(machineName, ZonedDateTime.now().format(DateTimeFormatter.ISO_INSTANT));
            XmlCommand xmlCmd = new XmlCommand(machine);

            // The certificate's encoded bytes are sent as a single Base64 string.
            XmlRequest xmlRequest = new XmlRequest(userGuid, Base64.encodeBase64String(clientCertificate
                                                                                               .getEncoded()));

            // The signature covers Cmd, SessionID, MACHINE and KeyRequest but not SIGNATURE
            // itself. It must be set before toXml so the serialized command carries it.
            xmlCmd.setSignature(signData(xmlCmd, xmlRequest, customer));

            // Whitespace between tags is stripped so the sent text matches the collapsed form that
            // was signed; for example, "<a>\n   <b>" becomes "<a><b>".
            cmdElem.addTextNode(xmlCmd.toXml().replaceAll(">\\s*<", "><"));

            // add xml request to soap request
            SOAPElement xmlRequestElem = execCommandElem.addChildElement("xmlRequest");
            xmlRequestElem.addTextNode(xmlRequest.toXml().replaceAll(">\\s*<", "><"));
            // Commits the built content and headers before writeTo sends the message.
            soapMessage.saveChanges();

            return soapMessage;

        } catch (Exception e) {

            throw new SOAPException("could not create SOAP request", e);
        }
    }

    /**
     * Joins the two signature strings, collapses whitespace between tags, encodes the result as
     * UTF-16LE, and signs it under the "smc_sgn" label with a key derived per call for the
     * customer. Returns the signature as Base64.
     */
    private String signData(XmlCommand cmd, XmlRequest req, Customer customer) throws SignatureException {

        LOGGER.debug("signMachineData()");

        StringWriter buffer = null;
        byte[] customerKey = null;

        try {

            customerKey = config.generateCustomerSpecificKey(customer.getCustomerId());

            // For example, this gives
            // "<Cmd>KeyRequestUserWithCert</Cmd><SessionID>0</SessionID><MACHINE>…</MACHINE><KeyRequest>…</KeyRequest>".
            String toBeSigned = (cmd.sigString() + req.sigString()).replaceAll(">\\s*<", "><");

            // UTF-16LE uses two bytes per character ("<" becomes 0x3C 0x00), so any verifier must
            // hash the same encoding.
            byte[] sigBytes = SignatureTools.signData("smc_sgn", StringUtils.getBytesUtf16Le(toBeSigned), customer, customerKey);

            return Base64.encodeBase64String(sigBytes);

        } catch (Exception e) {

            throw new SignatureException("could not sign machine data", e);
        } finally {
            IOUtils.closeQuietly(buffer);
            // The derived key is wiped in finally, so it is cleared on both success and failure.
            CommonUtilities.clearByteArrays(new byte[][]{customerKey});
        }
    }
}
