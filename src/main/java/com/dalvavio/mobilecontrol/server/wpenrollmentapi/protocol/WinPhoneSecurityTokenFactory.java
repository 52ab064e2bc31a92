/*
 * Builds the provisioning XML that a Windows phone or desktop device receives at enrollment. It
 * carries the CA, RA and client certificates, the OMA-DM server address with digest credentials
 * for both directions, and the retry and poll schedule. The constructor does all the work: it
 * copies certificates, device properties and customer and system settings into fields, creates one
 * DOM document, and appends the sections in a fixed order. That order is certificate store,
 * application, registry (only for versions starting with "8.0"), then DM client. The private
 * builders read those fields and the shared document, so they only work once both are set.
 * createSecurityToken only serializes the finished document and can be called any number of times.
 */
package com.dalvavio.mobilecontrol.server.wpenrollmentapi.protocol;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.XMLTools;

import java.io.StringWriter;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * <p>
 * This class creates a Windows Phone security token, a XML document containing
 * certificates, etc. for a device.
 * </p>
 */
public class WinPhoneSecurityTokenFactory {

    /**
     * Element and attribute names of the provisioning XML; every characteristic and parm node is
     * built from these by the two helpers at the end of the class.
     */
    private static final String ELEMENT_CHARACTERISTIC = "characteristic";
    private static final String ELEMENT_PARM = "parm";
    private static final String ATTR_TYPE = "type";
    private static final String ATTR_NAME = "name";
    private static final String ATTR_VALUE = "value";
    private static final String ATTR_DATATYPE = "datatype";
    private static final String PARM_DATATYPE_STRING = "string";
    private static final String PARM_DATATYPE_INTEGER = "integer";

    /**
     * Type values for the fixed levels of the characteristic tree; the certificate-level
     * characteristics use a SHA-1 fingerprint as their type instead.
     */
    private static final String CHARACTERISTIC_TYPE_CERT_STORE = "CertificateStore";
    private static final String CHARACTERISTIC_TYPE_ROOT = "Root";
    private static final String CHARACTERISTIC_TYPE_CA = "CA";
    private static final String CHARACTERISTIC_TYPE_MY = "My";
    private static final String CHARACTERISTIC_TYPE_USER = "User";
    private static final String CHARACTERISTIC_TYPE_SYSTEM = "System";
    private static final String CHARACTERISTIC_TYPE_PROVIDER = "Provider";
    private static final String CHARACTERISTIC_TYPE_POLL = "Poll";
    private static final String CHARACTERISTIC_TYPE_APPLICATION = "APPLICATION";
    private static final String CHARACTERISTIC_TYPE_REGISTRY = "Registry";
    private static final String CHARACTERISTIC_TYPE_APPAUTH = "APPAUTH";
    private static final String CHARACTERISTIC_TYPE_DMCLIENT = "DMClient";

    /**
     * Registry paths used as characteristic types in the registry section; each Java "\\" becomes
     * a single backslash in the output.
     */
    private static final String HKLM_ENROLLMENT = "HKLM\\Software\\Microsoft\\Enrollment";
    private static final String HKLM_ENROLLMENT_OMADMRETRY = "HKLM\\Software\\Microsoft\\Enrollment\\OmaDmRetry";

    /**
     * Values written to the OmaDmRetry key for 8.0 versions; they mirror the fixed Poll values
     * used for newer versions (interval 5, count 1, interval 15, count 1, final count 0).
     */
    private static final int OMADMRETRY_DEFAULT_NUMRETRIES         = 1;
    private static final int OMADMRETRY_DEFAULT_RETRYINTERVAL      = 5;
    private static final int OMADMRETRY_DEFAULT_AUXNUMRETRIES      = 1;
    private static final int OMADMRETRY_DEFAULT_AUXRETRYINTERVAL   = 15;
    private static final int OMADMRETRY_DEFAULT_AUX2NUMRETRIES     = 0;

    /**
     * Built once in the constructor; all nodes are created from it, which is what lets the
     * builders append them to each other.
     */
    private Document document;

    /**
     * Each certificate yields a lowercase 40-character SHA-1 hex fingerprint, used as a
     * characteristic type, and a Base64 string of its DER bytes, used as the EncodedCertificate
     * value.
     */
    private String clientCertFingerprint;
    private String encodedClientCert;
    private String caCertFingerprint;
    private String encodedCaCert;
    private String raCertFingerprint;
    private String encodedRaCert;
    /**
     * serviceUrl ends with the device id, so every device gets its own endpoint.
     */
    private String serviceName;
    private String serviceUrl;
    /**
     * URL-encoded subject DN of the client certificate, placed in the client certificate search
     * criteria.
     */
    private String deviceCN;
    /**
     * Copied from device properties; server values feed the CLIENT-level APPAUTH block and client
     * values feed the APPSRV-level block.
     */
    private String omaDmServerId;
    private String omaDmServerPassword;
    private String omaDmServerNonce;
    private String omaDmClientUsername;
    private String omaDmClientPassword;
    private String omaDmClientNonce;
    /**
     * Written only in the registry section, so it has no effect for versions outside "8.0".
     */
    private int certRenewalPeriod;
    /**
     * Sync interval in minutes, used both as the final Poll interval and as Aux2RetryInterval.
     */
    private int omaDmSyncIntervalWindowsDevices;

    /**
     * Defaults in minutes: 360 is 6 × 60 and 1440 is 24 × 60.
     */
    private static final String INTERVAL_6_HOURS = "360";

    private static final String INTERVAL_24_HOURS = "1440";

    /**
     * @throws WinPhoneSecurityTokenFactoryException Indicates an error during the creation of the WinPhoneSecurityTokenFactory instance
     */
    public WinPhoneSecurityTokenFactory(Device device, Certificate clientCert, Certificate raCert, Certificate caCert, MdmSystemConfiguration config, String applicationVersion) throws WinPhoneSecurityTokenFactoryException {
        // Every failure below is wrapped in WinPhoneSecurityTokenFactoryException. This includes a
        // missing device group, a client certificate that is not X.509, and a null
        // applicationVersion, which reaches the unguarded version check further down.
        try {
            Customer customer = device.getDeviceGroup().getCustomer();

            // getEncoded returns the DER bytes; each certificate is encoded twice, once for the
            // hash and once for Base64.
            clientCertFingerprint = DigestUtils.sha1Hex(clientCert.getEncoded());
            encodedClientCert = Base64.encodeBase64String(clientCert.getEncoded());
            caCertFingerprint = DigestUtils.sha1Hex(caCert.getEncoded());
            encodedCaCert = Base64.encodeBase64String(caCert.getEncoded());
            raCertFingerprint = DigestUtils.sha1Hex(raCert.getEncoded());
            encodedRaCert = Base64.encodeBase64String(raCert.getEncoded());
            omaDmClientUsername = device.getPropertyValue("OmaDmClientUsername");
            omaDmClientPassword = device.getPropertyValue("OmaDmClientPassword");
            omaDmClientNonce = device.getPropertyValue("OmaDmClientNonce");
            omaDmServerId = device.getPropertyValue("OmaDmServerId");
            omaDmServerPassword = device.getPropertyValue("OmaDmServerPassword");
            omaDmServerNonce = device.getPropertyValue("OmaDmServerNonce");
            serviceName = config.getCoreWinPhoneServiceName();
            // The base URL comes from the system configuration for the customer's server FQDN
            // property.
            serviceUrl = config.getCoreWinPhoneServiceUrl(customer.getPropertyValue("core.ServerFqdn"));
            // Adds a slash only when missing, so bases ending in "svc" and in "svc/" both end as
            // "svc/" before the id is appended.
            if (!serviceUrl.endsWith("/")) {
                serviceUrl += "/";
            }
            // For device id 42, a base "svc/" becomes "svc/42".
            serviceUrl += String.valueOf(device.getDeviceId());
            // getName returns the DN in RFC 2253 form. URLEncoder turns "=" into %3D, a space into
            // "+" and "," into %2C, so "CN=Dev 1,O=X" becomes "CN%3DDev+1%2CO%3DX".
            deviceCN = URLEncoder.encode(((X509Certificate)clientCert).getSubjectX500Principal().getName().trim(), StandardCharsets.UTF_8.name()); // must be encoded for URL!!!
            certRenewalPeriod = config.getCoreWinPhoneCertRenewalPeriod();

            //get DMClient checkSchedule parameter from properties
            try {
                // Starts empty, so an OS that is neither phone nor desktop leaves "", parseInt
                // fails, and the catch below picks 1440.
                String tmp = "";
                if (device.getOs().isWinPhonePlatform()) {
                    // Phone versions from 8.1 read one property with a 24-hour default; 8.0 reads
                    // another with a 6-hour default.
                    if (isWinPhone81OrHigher(applicationVersion)) {
                        tmp = CustomerUtils.getPropertyValueOrDefault(customer, "dmclient.winmobile.omaDmSyncInterval", INTERVAL_24_HOURS);
                    } else {
                        tmp = CustomerUtils.getPropertyValueOrDefault(customer, "dmclient.winphone.omaDmSyncInterval", INTERVAL_6_HOURS);
                    }
                } else if (device.getOs().isWinDesktopPlatform()) {
                        tmp = CustomerUtils.getPropertyValueOrDefault(customer, "dmclient.windesktop.omaDmSyncInterval", INTERVAL_24_HOURS);
                }
                omaDmSyncIntervalWindowsDevices = Integer.parseInt(tmp);
            } catch (Exception e) {
				// Any failure here, such as a value like "6h", a null OS or a null version, falls
				// back to 24 hours instead of failing construction.
				omaDmSyncIntervalWindowsDevices = Integer.parseInt(INTERVAL_24_HOURS);
            }

            // The document must exist before any builder runs, because every helper creates nodes
            // from this field.
            DocumentBuilder documentBuilder = XMLTools.getHardenedDocumentBuilderFactory().newDocumentBuilder();
            document = documentBuilder.newDocument();

            // Root element of the token; each section below is appended as a direct child, in call
            // order.
            Element provisioningElement = document.createElement("wap-provisioningdoc");
            provisioningElement.setAttribute("version", "1.1");
            document.appendChild(provisioningElement);

            // Add certificate store characteristic
            provisioningElement.appendChild(createCertificateStoreCharacteristic());

            // Add service application characteristic
            provisioningElement.appendChild(createApplicationCharacteristic());

            // Add registry characteristics section only for WinPhone 8.0 devices.
            if (!isWinPhone81OrHigher(applicationVersion)) {
                provisioningElement.appendChild(createRegistryCharacteristics());
            }

            // Add DM client characteristics section
            provisioningElement.appendChild(createDMClientCharacteristics(applicationVersion));

        } catch (Exception exception) {
            // The cause is kept, so callers can see the underlying XML, encoding or null-pointer
            // error.
            throw new WinPhoneSecurityTokenFactoryException("could not instantiate WinPhoneSecurityTokenFactory", exception);
        }
    }

    /**
     * Creates the security token.
     * 
     * @return XML document as String
     */
    public String createSecurityToken() throws TransformerException {
        // Writes the whole DOM through a new Transformer into a string; the document is not
        // changed, so repeated calls give the same text.
        StringWriter sw = new StringWriter();
        Transformer transformer = XMLTools.getHardenedTransformerFactory().newTransformer();
        transformer.transform(new DOMSource(document), new StreamResult(sw));
        return sw.toString();
    }

    /*
<characteristic type="CertificateStore">
    <characteristic type="Root">
        <characteristic type="System">
            <characteristic type="${CaCertificateFingerprint}">
                <parm name="EncodedCertificate" value="${EncodedCaCertificate}" />
            </characteristic>
        </characteristic>
    </characteristic>
    <characteristic type="CA">
        <characteristic type="System">
            <characteristic type="${RaCertificateFingerprint}">
                <parm name="EncodedCertificate" value="${EncodedRaCertificate}" />
            </characteristic>
        </characteristic>
    </characteristic>
    <characteristic type="My">
        <characteristic type="User">
            <characteristic type="${ClientCertificateFingerprint}">
                <parm name="EncodedCertificate" value="${EncodedClientCertificate}"/>
            </characteristic>
           <characteristic type="PrivateKeyContainer">
                <parm name="KeySpec" value="2"/>
                <parm name="ContainerName" value="ConfigMgrEnrollment"/>
                <parm name="ProviderType" value="1"/>
              </characteristic>
        </characteristic>
    </characteristic>
</characteristic>
    */
    private Element createCertificateStoreCharacteristic() {
        // Setup characteristic CERTIFICATESTORE
        Element certStoreElement = createCharacteristicsElement(CHARACTERISTIC_TYPE_CERT_STORE);

        // Root
        Element rootElement = createCharacteristicsElement(CHARACTERISTIC_TYPE_ROOT);
        // System
        Element systemElement = createCharacteristicsElement(CHARACTERISTIC_TYPE_SYSTEM);
        // CA certificate
        Element rootCertElement = createCharacteristicsElement(caCertFingerprint);
        // CA certificate goes to CertificateStore/Root/System/<fingerprint>.
        Element parm = createParmElement("EncodedCertificate", encodedCaCert);
        rootCertElement.appendChild(parm);
        systemElement.appendChild(rootCertElement);
        rootElement.appendChild(systemElement);
        certStoreElement.appendChild(rootElement);

        // RA
        Element raElement = createCharacteristicsElement(CHARACTERISTIC_TYPE_CA);
        // System
        Element systemElement1 = createCharacteristicsElement(CHARACTERISTIC_TYPE_SYSTEM);
        // RA certificate
        Element raCertElement = createCharacteristicsElement(raCertFingerprint);
        // RA certificate goes to CertificateStore/CA/System/<fingerprint>.
        Element parm1 = createParmElement("EncodedCertificate", encodedRaCert);
        raCertElement.appendChild(parm1);
        systemElement1.appendChild(raCertElement);
        raElement.appendChild(systemElement1);
        certStoreElement.appendChild(raElement);

        // Client
        Element myElement = createCharacteristicsElement(CHARACTERISTIC_TYPE_MY);
        // User
        Element userElement = createCharacteristicsElement(CHARACTERISTIC_TYPE_USER);
        // Client certificate
        Element clientCertElement = createCharacteristicsElement(clientCertFingerprint);
        // Client certificate goes to CertificateStore/My/User/<fingerprint>; the key container
        // added next is its sibling under User.
        Element parm2 = createParmElement("EncodedCertificate", encodedClientCert);
        clientCertElement.appendChild(parm2);
        userElement.appendChild(clientCertElement);

        // Client certificate key container
        Element keyContainerElement = createCharacteristicsElement("PrivateKeyContainer");
        keyContainerElement.appendChild(createParmElement("KeySpec", "2")); // Exchange-key value (full signing and encryption support)
        keyContainerElement.appendChild(createParmElement("ContainerName", "ConfigMgrEnrollment"));
        keyContainerElement.appendChild(createParmElement("ProviderType", "1")); // RSA full (sign and key exchange)

        // Add private key container
        userElement.appendChild(keyContainerElement);
        // Add user
        myElement.appendChild(userElement);
        // Appended last, so the store lists Root, CA and My in that order.
        certStoreElement.appendChild(myElement);

        return certStoreElement;
    }

    /**
     * Builds the APPLICATION characteristic that tells the device where and how to reach the
     * OMA-DM server, and how both sides authenticate each other.
     */
    private Element createApplicationCharacteristic() {
        Element applicationElement = createCharacteristicsElement(CHARACTERISTIC_TYPE_APPLICATION);

        applicationElement.appendChild(createParmElement("APPID", "w7"));
        // The same server id names the provider under DMClient, so both sections refer to one
        // server.
        applicationElement.appendChild(createParmElement("PROVIDER-ID", omaDmServerId));
        applicationElement.appendChild(createParmElement("NAME", serviceName));
        applicationElement.appendChild(createParmElement("ADDR", serviceUrl));
        // Connection retry and backoff settings are fixed strings, not taken from configuration.
        applicationElement.appendChild(createParmElement("CONNRETRYFREQ", "3"));
        applicationElement.appendChild(createParmElement("INITIALBACKOFFTIME", "16000"));
        applicationElement.appendChild(createParmElement("MAXBACKOFFTIME", "86400000"));
        // A null value makes the helper omit the value attribute, so these two come out as
        // name-only parm elements.
        applicationElement.appendChild(createParmElement("BACKCOMPATRETRYDISABLED", null));
        applicationElement.appendChild(createParmElement("INIT", null));
        applicationElement.appendChild(createParmElement("DEFAULTENCODING", "application/vnd.syncml.dm+xml"));

        // "%5C" is a percent-encoded backslash, so the store reads MY\User once decoded. deviceCN
        // is already encoded, so the whole value is URL query syntax.
        String searchCriteria = "Subject=" + deviceCN + "&Stores=MY%5CUser";
        applicationElement.appendChild(createParmElement("SSLCLIENTCERTSEARCHCRITERIA", searchCriteria));

        // Server -> Client authentication
        Element appAuth = createCharacteristicsElement(CHARACTERISTIC_TYPE_APPAUTH);
        // Credentials the server presents to the device, with the server nonce as AAUTHDATA.
        appAuth.appendChild(createParmElement("AAUTHLEVEL", "CLIENT"));
        appAuth.appendChild(createParmElement("AAUTHTYPE", "DIGEST"));
        appAuth.appendChild(createParmElement("AAUTHSECRET", omaDmServerPassword));
        appAuth.appendChild(createParmElement("AAUTHDATA", omaDmServerNonce));
        applicationElement.appendChild(appAuth);

        // Client -> Server authentication
        appAuth = createCharacteristicsElement(CHARACTERISTIC_TYPE_APPAUTH);
        // Credentials the device presents to the server; unlike the block above, this one also
        // carries a user name.
        appAuth.appendChild(createParmElement("AAUTHLEVEL", "APPSRV"));
        appAuth.appendChild(createParmElement("AAUTHTYPE", "DIGEST"));
        appAuth.appendChild(createParmElement("AAUTHNAME", omaDmClientUsername));
        appAuth.appendChild(createParmElement("AAUTHSECRET", omaDmClientPassword));
        appAuth.appendChild(createParmElement("AAUTHDATA", omaDmClientNonce));
        applicationElement.appendChild(appAuth);

        return applicationElement;
    }

    /**
     * Registry section for 8.0 versions only: the certificate renewal period and the OMA-DM retry
     * schedule.
     */
    private Element createRegistryCharacteristics() {
        Element registryElement = createCharacteristicsElement(CHARACTERISTIC_TYPE_REGISTRY);

        // HKLM\\Software\\Microsoft\\Enrollment
        Element enrollementElemen = createCharacteristicsElement(HKLM_ENROLLMENT);
        // Written with datatype "integer", so the value must be a plain decimal string, which
        // Integer.toString gives.
        enrollementElemen.appendChild(createParmElement("RenewalPeriod", Integer.toString(certRenewalPeriod), PARM_DATATYPE_INTEGER));
        registryElement.appendChild(enrollementElemen);

        // HKLM\\Software\\Microsoft\\Enrollment\\OmaDmRetry
        Element omadmretryElement = createCharacteristicsElement(HKLM_ENROLLMENT_OMADMRETRY);
        omadmretryElement.appendChild(createParmElement("NumRetries",        Integer.toString(OMADMRETRY_DEFAULT_NUMRETRIES),       PARM_DATATYPE_INTEGER));
        omadmretryElement.appendChild(createParmElement("RetryInterval",     Integer.toString(OMADMRETRY_DEFAULT_RETRYINTERVAL),    PARM_DATATYPE_INTEGER));
        omadmretryElement.appendChild(createParmElement("AuxNumRetries",     Integer.toString(OMADMRETRY_DEFAULT_AUXNUMRETRIES),    PARM_DATATYPE_INTEGER));
        omadmretryElement.appendChild(createParmElement("AuxRetryInterval",  Integer.toString(OMADMRETRY_DEFAULT_AUXRETRYINTERVAL), PARM_DATATYPE_INTEGER));
        omadmretryElement.appendChild(createParmElement("Aux2NumRetries",    Integer.toString(OMADMRETRY_DEFAULT_AUX2NUMRETRIES),        PARM_DATATYPE_INTEGER));
        // Last interval uses the per-customer sync interval, matching
        // IntervalForRemainingScheduledRetries in the Poll block for newer versions.
        omadmretryElement.appendChild(createParmElement("Aux2RetryInterval", Integer.toString(omaDmSyncIntervalWindowsDevices), PARM_DATATYPE_INTEGER));
        registryElement.appendChild(omadmretryElement);
        return registryElement;
    }

    /**
     * Builds DMClient/Provider/<server id>; the server id must match PROVIDER-ID in the
     * application section.
     */
    private Element createDMClientCharacteristics(String applicationVersion) {
        //<characteristic type="DMClient">
        //  <characteristic type="Provider">
        //    <characteristic type="${omaDmServerId}">
        //      <characteristic type="Poll">
        //        <parm name="IntervalForFirstSetOfRetries" value="5" datatype="integer"/>
        //        <parm name="NumberOfFirstRetries" value="1" datatype="integer"/>
        //        <parm name="IntervalForSecondSetOfRetries" value="15" datatype="integer"/>
        //        <parm name="NumberOfSecondRetries" value="1" datatype="integer"/>
        //        <parm name="IntervalForRemainingScheduledRetries" value="${omaDmSyncIntervalWindowsDevices}" datatype="integer"/>
        //        <parm name="NumberOfRemainingScheduledRetries" value="0" datatype="integer"/>
        //      </characteristic>
        //      <parm name="EntDeviceName" value="Administrator_WindowsPhone" datatype="string"/>
        //    </characteristic>
        //  </characteristic>
        //</characteristic>
        Element dmClientElement = createCharacteristicsElement(CHARACTERISTIC_TYPE_DMCLIENT);
        Element providerElement = createCharacteristicsElement(CHARACTERISTIC_TYPE_PROVIDER);
        Element serverIdElement = createCharacteristicsElement(omaDmServerId);
        // Poll schedule only for 8.1 and higher, the same versions that get no registry section,
        // so each device receives the retry schedule in exactly one of the two forms.
        if (isWinPhone81OrHigher(applicationVersion)) {
            //setup poll schedule characteristic.
            Element pollSchedule = createCharacteristicsElement(CHARACTERISTIC_TYPE_POLL);
            pollSchedule.appendChild(createParmElement("IntervalForFirstSetOfRetries",              "5",                                    PARM_DATATYPE_INTEGER));
            pollSchedule.appendChild(createParmElement("NumberOfFirstRetries",                      "1",                                    PARM_DATATYPE_INTEGER));
            pollSchedule.appendChild(createParmElement("IntervalForSecondSetOfRetries",             "15",                                   PARM_DATATYPE_INTEGER));
            pollSchedule.appendChild(createParmElement("NumberOfSecondRetries",                     "1",                                    PARM_DATATYPE_INTEGER));
            // For example, a customer value of "720" or the 1440 fallback appears here unchanged.
            pollSchedule.appendChild(createParmElement("IntervalForRemainingScheduledRetries",      String.valueOf(omaDmSyncIntervalWindowsDevices), PARM_DATATYPE_INTEGER));
            pollSchedule.appendChild(createParmElement("NumberOfRemainingScheduledRetries",         "0",                                    PARM_DATATYPE_INTEGER));
            serverIdElement.appendChild(pollSchedule);
        }
        // Added for every version, after the Poll block when present.
        serverIdElement.appendChild(createParmElement("EntDeviceName", "Administrator_WindowsPhone", PARM_DATATYPE_STRING));
        providerElement.appendChild(serverIdElement);
        dmClientElement.appendChild(providerElement);
        return dmClientElement;
    }

    /**
     * Writes no datatype attribute, as used by the application and certificate sections.
     */
    private Element createParmElement(String name, String value) {
        return createParmElement(name, value, null);
    }

    /**
     * Null value or datatype leaves that attribute out rather than writing an empty string; the
     * name is always set, even when null is passed.
     */
    private Element createParmElement(String name, String value, String datatype) {
        Element parm = document.createElement(ELEMENT_PARM);
        parm.setAttribute(ATTR_NAME, name);
        if (value != null) {
            parm.setAttribute(ATTR_VALUE, value);
        }
        if (datatype != null) {
            parm.setAttribute(ATTR_DATATYPE, datatype);
        }
        return parm;
    }

    /**
     * Creates a characteristic node owned by the shared document; it is not attached anywhere
     * until a caller appends it.
     */
    private Element createCharacteristicsElement(String type) {
        Element result = document.createElement(ELEMENT_CHARACTERISTIC);
        result.setAttribute(ATTR_TYPE, type);
        return result;
    }

    /**
     * Throws NullPointerException on a null version. "8.0.1" gives false, while "10.0", "8.1" and
     * "" give true.
     */
    private boolean isWinPhone81OrHigher(String version) {
        // every version not starting with "8.0" counts as 8.1 or higher
        return !version.startsWith("8.0");
    }
}
