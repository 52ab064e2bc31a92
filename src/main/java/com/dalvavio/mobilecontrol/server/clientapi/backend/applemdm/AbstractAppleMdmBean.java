package com.dalvavio.mobilecontrol.server.clientapi.backend.applemdm;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListFormatException;
import com.dd.plist.PropertyListParser;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCheckerBean;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.ManagedState;
import com.dalvavio.mobilecontrol.server.commons.events.CentralEvent;
import com.dalvavio.mobilecontrol.server.commons.events.EventData;
import com.dalvavio.mobilecontrol.server.commons.events.OnPremEvent;
import com.dalvavio.mobilecontrol.server.commons.exception.ClientApiOperationException;
import com.dalvavio.mobilecontrol.server.commons.tools.x509.CertTools;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionStateHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.util.Collection;
import java.util.Iterator;
import java.util.UUID;

import javax.enterprise.event.Event;
import javax.inject.Inject;
import javax.persistence.EntityManager;
import javax.persistence.EntityNotFoundException;
import javax.persistence.PersistenceContext;
import javax.persistence.PersistenceException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignerDigestMismatchException;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.cms.SignerInformationVerifier;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.OperatorCreationException;
import org.xml.sax.SAXException;

@SuppressWarnings("CdiInjectionPointsInspection")
public abstract class AbstractAppleMdmBean implements NSObjectUtilities {

    @PersistenceContext
    protected EntityManager em;

    @Inject
    protected ComplianceCheckerBean complianceCheckerBean;

    @Inject
    protected TransitionStateHandler transitionStateHandler;

    @Inject
    @OnPremEvent
    @CentralEvent
    protected Event<EventData> eventDataEvents;


    public Device loadDeviceAndVerifyRequestData(Long deviceId, String signature, byte[] data) throws ClientApiOperationException {
        getLogger().debug("loadDeviceAndVerifyRequestData()");
        validateInput(deviceId, signature, data);
        Device device = loadDevice(deviceId);
        verifyCertificateFingerprint(device, data, signature);
        return device;
    }


    public void validateInput(Long deviceId, String signature, byte[] data) throws ClientApiOperationException {
        getLogger().debug("validateInput()");
        if (deviceId == null) {
            throw new ClientApiOperationException("device id is missing", Response.status(Status.BAD_REQUEST).build());
        }
        if (ArrayUtils.isEmpty(data)) {
            throw new ClientApiOperationException("data is missing", Response.status(Status.BAD_REQUEST).build());
        }
        if (StringUtils.isBlank(signature)) {
            throw new ClientApiOperationException("mdm signature is missing", Response.status(Status.BAD_REQUEST).build());
        }
    }


    public Device loadDevice(Long deviceId) throws ClientApiOperationException {
        getLogger().debug("loadDevice()");
        Device device = null;
        try {
            device = em.find(Device.class, deviceId);
        } catch (PersistenceException e) {
            throw new ClientApiOperationException("could not find device with given id [" + e.getMessage() + "]", Response.status(Status.INTERNAL_SERVER_ERROR).build());
        }
        if (device == null) {
            throw new ClientApiOperationException("could not find device with given id", Response.status(Status.UNAUTHORIZED).build());
        }
        if (!(ManagedState.managed.equals(device.getManagedState()) || ManagedState.enrolling.equals(device.getManagedState()))) {
            throw new ClientApiOperationException("canceling Apple MDM request, because " + device + " is not in managed or enrolling state", Response.status(Status.UNAUTHORIZED).build());
        }
        return device;
    }


    public void verifyCertificateFingerprint(Device device, byte[] data, String signature) throws ClientApiOperationException {
        getLogger().debug("verifyCertificateFingerprint()");

        // get client certificate from device properties
        String clientCertB64 = device.getPropertyValue("Client iOS MDM certificate");
        if (StringUtils.isBlank(clientCertB64)) {
            getLogger().info("could not find Apple MDM client certificate for " + device);
            throw new ClientApiOperationException("could not find Apple MDM client certificate for " + device, Response.status(Status.UNAUTHORIZED).build());
        }

        // decode client certificate
        X509Certificate clientCert = null;
        try {
            clientCert = (X509Certificate) CertTools.getCertFromByteArray(Base64.decodeBase64(clientCertB64));
        } catch (CertificateException e) {
            getLogger().error("could not create client certificate from base 64 data for " + device, e);
            throw new ClientApiOperationException("could not create client certificate from base 64 data for " + device, Response.serverError().build());
        }

        if (clientCert.getPublicKey() == null) {
            getLogger().error("public key is null for " + clientCert + " of " + device);
            throw new ClientApiOperationException("public key is null for " + clientCert + " of " + device, Response.serverError().build());
        }

        // construct verifier
        SignerInformationVerifier verifier = null;
        try {
            JcaSimpleSignerInfoVerifierBuilder builder = new JcaSimpleSignerInfoVerifierBuilder();
            verifier = builder.build(clientCert.getPublicKey());
        } catch (OperatorCreationException e) {
            getLogger().error("could not build signer verifier for " + device, e);
            throw new ClientApiOperationException("could not build signer verifier for " + device, Response.serverError().build());
        }

        // verify signature
        boolean verified = false;
        try {
            CMSProcessableByteArray content = new CMSProcessableByteArray(data);
            CMSSignedData signedData = new CMSSignedData(content, Base64.decodeBase64(signature));
            SignerInformationStore signers = signedData.getSignerInfos();
            Collection<SignerInformation> signerList = signers.getSigners();
            Iterator<?> iterator = signerList.iterator();
            while (iterator.hasNext()) {
                SignerInformation signer = (SignerInformation) iterator.next();
                if (signer.verify(verifier)) {
                    verified = true;
                    break;
                }
            }
        } catch (CMSSignerDigestMismatchException e) {
            getLogger().error("could not verify Apple MDM signature for " + device, e);
            throw new ClientApiOperationException("Digest mismatch for " + device, Response.status(Status.UNAUTHORIZED).build());
        } catch (Exception e) {
            getLogger().error("could not verify Apple MDM signature for " + device, e);
            throw new ClientApiOperationException("could not verify mdm signature for " + device, Response.status(Status.BAD_REQUEST).build());
        }

        if (!verified) {
            throw new ClientApiOperationException("received data is not signed with the correct client certificate", Response.status(Status.UNAUTHORIZED).build());
        }

        getLogger().debug("received signature is correct");
    }


    public Transition loadTransition(UUID commandUuid) {
        getLogger().debug("loadTransition()");
        Long transitionId = commandUuid.getMostSignificantBits();
        if (transitionId > -1) {
            try {
                Transition transition = em.find(Transition.class, transitionId);
                return transition;
            } catch (EntityNotFoundException e) {
                getLogger().warn("could not find transition with id " + transitionId);
                getLogger().debug(e.getMessage());
            }
        }
        return null;
    }


    public NSDictionary parseRequestData(byte[] data) throws ClientApiOperationException {
        getLogger().debug("parseRequestData()");

        try {
            //sanitizing data by removing control characters
            String dataString = new String(data, StandardCharsets.UTF_8);
            dataString = dataString.replaceAll("(\\p{Cc})|[^\\u0000-\\uFFFF]", "");
            byte[] sanitizedData = dataString.getBytes(StandardCharsets.UTF_8);
            if (ArrayUtils.isEmpty(sanitizedData)) {
                throw new ClientApiOperationException("could not parse received data to plist, sanitized data is empty", Response.status(Status.BAD_REQUEST).build());
            }

            NSObject nsObj = PropertyListParser.parse(sanitizedData);
            NSDictionary dict = safeNsObjectCast(nsObj, NSDictionary.class);
            if (dict == null) {
                getLogger().error("could not parse received data to plist, root element is not a NSDictionary");
                throw new ClientApiOperationException("could not parse received data to plist, root element is not a NSDictionary", Response.status(Status.BAD_REQUEST).build());
            }
            return dict;
        } catch (ParserConfigurationException | IOException | PropertyListFormatException | ParseException | SAXException | UnsupportedOperationException e) {
            getLogger().error("could not parse received data to plist", e);
            throw new ClientApiOperationException("could not parse received data to plist", Response.status(Status.BAD_REQUEST).build());
        }
    }


    protected Response buildResponseOkMediaTypeApplicationXml(String entity) {
        return Response.ok(entity, MediaType.APPLICATION_XML).build();
    }

}
