/*
 * Builds device enrollment artifacts: signed Apple bootstrap configuration profiles for iOS and
 * macOS devices, and provisioning package images built by the WIM bakery from Windows enrollment
 * properties. For profiles, getMobileConfig checks an enrollment token, finds its single
 * transition and checks it, makes sure the customer PKI exists, then calls processGetMobileConfig.
 * That method checks the transition again and hands its device to getMobileConfigForDevice, which
 * stores a fresh SCEP challenge, builds the profile around the customer CA certificate and signs
 * it. Failures become HTTP status codes in Response objects, or error keys in a
 * MobileConfigResultDTO.
 */
package com.dalvavio.mobilecontrol.server.commons.clientapi.backend;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DevicePropertyType;
import com.dalvavio.mobilecontrol.server.commons.exception.ClientApiOperationException;
import com.dalvavio.mobilecontrol.server.commons.exception.ExceptionConstants;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugRequestAndResponseInterceptor;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.EnrollmentUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.SignatureTools;
import com.dalvavio.mobilecontrol.server.commons.tools.x509.APNSKeystoreTools;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionState;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionType;
import com.dalvavio.mobilecontrol.server.commons.transitionwizard.EnrollmentWizard;
import com.dalvavio.mobilecontrol.server.commons.wim.WIMEnrollmentBakery;
import com.dalvavio.mobilecontrol.server.commons.wim.WIMEnrollmentBakeryException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.UUID;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;
import javax.ws.rs.core.CacheControl;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.StringUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.jboss.logging.Logger;

@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({ DebugMethodCallInterceptor.class, DebugRequestAndResponseInterceptor.class })
public class EnrollmentHandlingService {

	private static final String COULD_NOT_CREATE_PKI_FOR = "could not create PKI for ";

	private static final String COULD_NOT_FIND_TRANSITION = "could not find transition";

	private static final String COULD_NOT_FIND_TRANSITION_WITH_ID = "could not find transition with id ";

	private static final Logger LOGGER = Logger.getLogger(EnrollmentHandlingService.class);

	// A token longer than 20 characters is rejected before any lookup.
	private static final int MAX_TOKEN_LENGTH = 20;
	// These keys go into MobileConfigResultDTO.errorMsg and tell callers which kind of failure
	// occurred.
	private static final String ENROLL_IOS_BY_TOKEN_ERROR = "enroll_ios_by_token_error";
	private static final String ENROLL_IOS_BY_TOKEN_TOKEN_INVALID = "enroll_ios_by_token_token_invalid";
	private static final String ENROLL_WRONG_OS_PLATFORM = "enroll_wrong_os_platform";

	// Holds either the signed profile bytes, set by the one-argument constructor with token and
	// errorMsg left null, or an error result with the token echoed and an error key, with entity
	// left null. Every construction in this class passes false for outlineInput.
	public static class MobileConfigResultDTO {
		private boolean outlineInput;
		private String token;
		private String errorMsg;
		private byte[] entity;

		public MobileConfigResultDTO(byte[] entity) {
			this.entity = entity;
		}

		public MobileConfigResultDTO(boolean outlineInput, String token, String errorMsg) {
			this.outlineInput = outlineInput;
			this.token = token;
			this.errorMsg = errorMsg;
		}

		public boolean isOutlineInput() {
			return outlineInput;
		}

		public String getToken() {
			return token;
		}

		public String getErrorMsg() {
			return errorMsg;
		}

		public byte[] getEntity() {
			return entity;
		}
	}

	// Supplies the customer server URLs, per-customer keys, the trusted signing keystore and the
	// website CA certificate used below.
	@Inject
	private MdmSystemConfiguration config;
	@Inject
	private EnrollmentWizard enrollmentWizard;
	@Inject
	private WIMEnrollmentBakery wimBakery;

	@PersistenceContext
	private EntityManager em;

	// Runs four checks in order, each with its own status: unknown id gives 404, a non-enroll
	// transition gives 400, a device that is neither iOS nor macOS gives 400, and an inactive
	// transition gives 410. The transition's managedAppleId property is then passed on as read.
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public Response processGetMobileConfig(Long transitionId) throws ClientApiOperationException {
		Transition transition = em.find(Transition.class, transitionId);

		if (transition == null) {
            LOGGER.warn(COULD_NOT_FIND_TRANSITION_WITH_ID + transitionId);
	        throw new ClientApiOperationException(COULD_NOT_FIND_TRANSITION, Response.status(Response.Status.NOT_FOUND).build());
		}

		if (TransitionType.enroll != transition.getTransitionType()) {
            LOGGER.warn("could not process get mobileconfig, because " + transition + " is not an enrollment transition");
			throw new ClientApiOperationException("transition is not an enrollment transition", Response.status(Response.Status.BAD_REQUEST)
					.build());
		}

		if (!transition.getDevice().getOs().isIosPlatform() && !transition.getDevice().getOs().isMacOsPlatform()) {
            LOGGER.warn("could not process get mobileconfig, because " + transition + " belongs not to an ios or macos device");
			throw new ClientApiOperationException("device is not an ios or macos device", Response.status(Response.Status.BAD_REQUEST)
					.build());
		}

		if (!TransitionState.ACTIVE_TRANSITION_STATES.contains(transition.getStatus())) {
            LOGGER.info("could not process get mobileconfig, because " + transition + " is not active");
			throw new ClientApiOperationException("transition is not active", Response.status(Response.Status.GONE).build());
		}

		return getMobileConfigForDevice(transition.getDevice(), transition.getPropertyValue("managedAppleId"));
	}

	// Returns 500 if the PKI cannot be prepared or the profile cannot be built or signed, and
	// otherwise returns 200 with the signed bytes; exceptions are logged and never propagated.
	public Response getMobileConfigForDevice(Device device, String managedAppleId) {
		Customer customer = device.getDeviceGroup().getCustomer();
		String scepChallenge;
		byte[] data;

		try {
			prepareCustomerPkiIfNecessary(customer);
		} catch (CertificateException e) {
            LOGGER.error("could not create customer PKI as preparation for bootstrap config for " + device,
                         e);
			return Response.serverError().build();
		}

		// A new random UUID is generated on every call, stored as a server-side device property,
		// and embedded in the same profile.
		scepChallenge = UUID.randomUUID().toString();

		device.setProperty("SCEP iOS MDM challenge", scepChallenge, DevicePropertyType.server);

		String customerFqdn = config.getCustomerizedServerUrl(customer.getPropertyValue("core.ServerFqdn"));
		String apnsTopic = null;
		// This per-customer key is used three ways: it derives the CA keystore password, reads the
		// APNS topic, and signs in the fallback path. The finally block wipes it.
		byte[] customerKey = config.generateCustomerSpecificKey(customer.getCustomerId());
        char[] keyStorePwd = null;
        // Starts as an empty array and is replaced only when a trusted signing keystore is
        // configured.
        char[] trustfulSigningPw = new char[0];

		// The customer's X509_CA_PKCS12 property holds a Base64 PKCS#12 keystore that the PKI
		// preparation above makes sure exists; the stream is closed when the try block ends.
		try (InputStream in = new ByteArrayInputStream(Base64.decodeBase64(customer.getPropertyValue("X509_CA_PKCS12")))
				) {

            String publicCertB64 = null;
            apnsTopic = APNSKeystoreTools.getPushTopic(customer, customerKey);
            KeyStore caKeyStore = KeyStore.getInstance("PKCS12");
            // The keystore password is the Base64 text of the customer key, so it changes whenever
            // that key changes.
            keyStorePwd = Base64.encodeBase64String(customerKey).toCharArray();
            caKeyStore.load(in, keyStorePwd);
            // Only the public certificate under alias smc_ca is taken, DER-encoded and then
            // Base64-encoded, for embedding in the profile.
            X509Certificate caCert = (X509Certificate) caKeyStore.getCertificate("smc_ca");
		    publicCertB64 = Base64.encodeBase64String(caCert.getEncoded());

			String mobileConfig = null;

            // macOS devices get the macOS profile; every other device gets the iOS profile, the
            // only one that receives managedAppleId.
            if (device.getOs().isMacOsPlatform()) {
            mobileConfig = EnrollmentUtils.generateMacOsMdmBootstrapProfile(customerFqdn,
                    device,
                    apnsTopic,
                    scepChallenge,
                    publicCertB64,
                    config.getCoreWebsiteCaCertificate());
            } else {
                mobileConfig = EnrollmentUtils.generateIosMdmBootstrapProfile(customerFqdn,
                        device,
                        apnsTopic,
                        scepChallenge,
                        publicCertB64,
                        config.getCoreWebsiteCaCertificate(),
                        managedAppleId);
            }
			data = StringUtils.getBytesUtf8(mobileConfig);

			KeyStore trustfulSigningKeystore = config.getCoreTrustfulSigningKeyStore();

			// A configured trusted signing keystore takes precedence; without one the profile is
			// signed with the customer's own CA.
			if( trustfulSigningKeystore != null ) {
				trustfulSigningPw = config.getCoreTrustfulSigningKeyStorePassword();
				data = SignatureTools.signDataWithGivenKeystore(data, trustfulSigningKeystore, trustfulSigningPw);
			} else {// default fallback signature
				data = SignatureTools.signDataWithCustomerCa(data, customer, customerKey);
			}

			LOGGER.debug("successfully processed the mobile config request of " + device);
		} catch (Exception e) {
            LOGGER.error("could not create bootstrap mobile config for " + device, e);
			return Response.serverError().build();
		}finally{
			CommonUtilities.clearByteArrays(customerKey);
			CommonUtilities.clearCharArrays(trustfulSigningPw, keyStorePwd);
		}

		// getMobileConfig casts this entity straight to byte[], so it must stay a byte array.
		return Response.ok(data, ClientApiConstantsGeneral.CONTENT_TYPE_MOBILECONFIG).header("Content-Disposition", "filename="+ClientApiConstantsGeneral.FILE_NAME_MOBILECONFIG).build();
	}

	// Wraps any failure from PKI creation in a CertificateException that keeps the original cause.
	public void prepareCustomerPkiIfNecessary(Customer customer) throws CertificateException {
		try {
			CustomerUtils.createPkiIfNecessary(customer, config);
		} catch (Exception e) {
			throw new CertificateException(COULD_NOT_CREATE_PKI_FOR + customer, e);
		}
	}

	// Needs a transaction already started by the caller. Returns the match only when exactly one
	// active transition of the given type exists; none or several both give null.
	@TransactionAttribute(TransactionAttributeType.MANDATORY)
	public Transition findActiveTransition(Device device, TransitionType transitionType) {
		TypedQuery<Transition> tq = em.createNamedQuery("Transition.selectByDeviceAndTypeAndStatus",
																				Transition.class);
		tq.setParameter("param1", device.getDeviceId());
		tq.setParameter("param2", transitionType);
		tq.setParameter("param3", TransitionState.ACTIVE_TRANSITION_STATES);

		List<Transition> result = tq.getResultList();

		if (result != null && result.size() == 1)
			return result.get(0);

		return null;
	}

	// An unknown id is only logged and the method returns normally. getMobileConfig then goes on,
	// processGetMobileConfig throws for the missing transition, and the caller gets the generic
	// error key.
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public void createPkiIfNecessary(Long transitionId) throws CertificateException {
        LOGGER.debug("createPkiIfNecessary()");
        Transition transition = em.find(Transition.class, transitionId);
        if (transition == null) {
            LOGGER.warn(COULD_NOT_FIND_TRANSITION_WITH_ID + transitionId);
        } else {
            try {
                CustomerUtils.createPkiIfNecessary(transition.getCustomer(), config);
            } catch (Exception e) {
                LOGGER.error(COULD_NOT_CREATE_PKI_FOR + transition.getCustomer(), e);
                throw new CertificateException(COULD_NOT_CREATE_PKI_FOR + transition.getCustomer(), e);
            }
        }
    }

    // Format checks come first: a blank token, a token of 21 characters, or a non-alphanumeric one
    // such as "abc-123" all return the invalid-token key with an empty token, so rejected input is
    // never echoed back.
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public MobileConfigResultDTO getMobileConfig(final String token, final OsPlatform osPlatform) {
        if (org.apache.commons.lang3.StringUtils.isBlank(token)) {
            return new MobileConfigResultDTO(false, "", ENROLL_IOS_BY_TOKEN_TOKEN_INVALID);
        }

        if (token.length() > MAX_TOKEN_LENGTH || !org.apache.commons.lang3.StringUtils.isAlphanumeric(token)) {
            return new MobileConfigResultDTO(false, "", ENROLL_IOS_BY_TOKEN_TOKEN_INVALID);
        }

        List<Transition> transitions = enrollmentWizard.getTransitionsForEnrollmentToken(token);
        if (transitions.isEmpty()) {
            LOGGER.debug(COULD_NOT_FIND_TRANSITION + " for enrollment token \"" + token + "\"");

            return new MobileConfigResultDTO(false, token, ENROLL_IOS_BY_TOKEN_TOKEN_INVALID);
        }

        // More than one transition for a token gives the generic error key rather than
        // invalid-token, because the token itself was found.
        if (transitions.size() > 1) {
            LOGGER.warn("found " + transitions.size() + " transitions for enrollment token \"" + token + "\", rejecting request");
            return new MobileConfigResultDTO(false, token, ENROLL_IOS_BY_TOKEN_ERROR);
        }

        if (TransitionType.enroll != transitions.get(0).getTransitionType()) {
            LOGGER.warn("could not enroll iOS device because " + transitions.get(0) + " is not an enrollment transition");

            return new MobileConfigResultDTO(false, token, ENROLL_IOS_BY_TOKEN_TOKEN_INVALID);
        }

        if (!transitions.get(0).getDevice().getOs().isIosPlatform() && !transitions.get(0).getDevice().getOs().isMacOsPlatform()) {
            LOGGER.info("could not process get mobileconfig, because " + transitions.get(0)
                        + " does not belong to an iOS device or macOS device");
            return new MobileConfigResultDTO(false, token, ENROLL_IOS_BY_TOKEN_TOKEN_INVALID);
        }

        // The device's platform must equal the requested one; a null osPlatform therefore always
        // gives the wrong-platform key.
        if (!transitions.get(0).getDevice().getOs().getPlatform().equals(osPlatform)) {
            LOGGER.info("os platform does not match with device os platform");
            return new MobileConfigResultDTO(false, token, ENROLL_WRONG_OS_PLATFORM);
        }

        if (!TransitionState.ACTIVE_TRANSITION_STATES.contains(transitions.get(0).getStatus())) {
            LOGGER.info("could not process get mobileconfig, because " + transitions.get(0) + " is not active");

            return new MobileConfigResultDTO(false, token, ENROLL_IOS_BY_TOKEN_TOKEN_INVALID);
        }

        // A CertificateException ends at once with an error, while any other exception is retried.
        // With three runtime failures in a row, the counter goes 1 and 2 and the loop continues,
        // then reaches 3, which is over 2, so the method returns an error after at most three
        // attempts.
        boolean pkiFinal = false;
        int pkiAttempts = 0;
        while (!pkiFinal) {
            pkiAttempts = pkiAttempts + 1;
            try {
                createPkiIfNecessary(transitions.get(0).getTransitionId());
                pkiFinal = true;
            } catch (CertificateException e) {
                LOGGER.error("could not get ca certificate for transition with id " + transitions.get(0).getTransitionId(), e);

                return new MobileConfigResultDTO(false, token, ENROLL_IOS_BY_TOKEN_ERROR);
            } catch (Exception e) {
                if (pkiAttempts > 2) {
                    LOGGER.error("could not get ca certificate for transition with id " + transitions.get(0).getTransitionId(), e);

                    return new MobileConfigResultDTO(false, token, ENROLL_IOS_BY_TOKEN_ERROR);
                }
            }
        }

        try {
            // Any status other than 200, such as the 500 from getMobileConfigForDevice, becomes
            // the generic error key.
            Response resp = processGetMobileConfig(transitions.get(0).getTransitionId());

            if (resp.getStatus() != 200) {
                LOGGER.error("could not generate mobileconfig, status is " + resp.getStatus());

                return new MobileConfigResultDTO(false, token, ENROLL_IOS_BY_TOKEN_ERROR);
            }

            return new MobileConfigResultDTO((byte[]) resp.getEntity());
        } catch (ClientApiOperationException e) {
            ExceptionConstants.handleKnownException(LOGGER, e, "could not generate mobileconfig");

            return new MobileConfigResultDTO(false, token, ENROLL_IOS_BY_TOKEN_ERROR);
        }
    }

	// Lets the enrollment wizard be set outside of injection.
	public void setEnrollmentWizard(EnrollmentWizard enrollmentWizard) {
		this.enrollmentWizard = enrollmentWizard;
	}

	// Builds a binary attachment response with headers that ask clients not to cache it. If the
	// bakery fails, the error is logged and 500 is returned.
	protected Response createPpkgEnrollmentImage(String userName, String secret, String uuid, Customer customer) {
		LOGGER.debug("createPpkgEnrollmentImage()");
		String fqdn = config.getCustomerizedServerUrl(customer);
		// The customer name is XML-escaped and joined to the user name with a backslash, e.g.
		// customer A&B and user joe give A&amp;B\joe.
		String upnName = StringEscapeUtils.escapeXml11(customer.getName())+"\\"+userName;
		try {
			byte[] ppkg = wimBakery.createEnrollmentImage(upnName, secret, fqdn, uuid);
			MultivaluedMap<String, Object> headers = new MultivaluedHashMap<String, Object>();
			CacheControl cacheControl = CacheControl.valueOf("must-revalidate, post-check=0, pre-check=0");
			headers.add("Pragma", "private");
			headers.add("Expires", "0");
			headers.add("Cache-Control", "must-revalidate, post-check=0, pre-check=0");
			headers.add("Content-Disposition", "attachment; filename=\"DalvavioMobile.ppkg\";");
			headers.add("Content-Transfer-Encoding", "binary");
			// The length header is the exact byte count of the image.
			headers.add("Content-Length", ppkg.length);
			return Response.ok(ppkg).cacheControl(cacheControl).replaceAll(headers).type(MediaType.APPLICATION_OCTET_STREAM_TYPE).build();
		} catch (WIMEnrollmentBakeryException e) {
			ExceptionConstants.handleKnownException(LOGGER, e, "Failed creating WIM image");
		}
		return Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
	}
	
	// Reads the enrollment user, password and UUID from transition properties; only the user name
	// is XML-escaped here.
	public Response createPpkgEnrollmentImageByTransition(Transition transition, Customer customer) {
		LOGGER.debug("createPpkgEnrollmentImageByTransition()");

		String userName = StringEscapeUtils.escapeXml11(transition.getPropertyValue("enrollmentUser"));
		String secret = transition.getPropertyValue("enrollmentPassword");
		String uuid = transition.getPropertyValue("windowsEnrollmentUUID");
		return createPpkgEnrollmentImage(userName, secret, uuid, customer);
	}

	// Works like the transition variant, but reads the Windows desktop enrollment user, password
	// and UUID from device properties.
	public Response createPpkgEnrollmentImageByDevice(Device device, Customer customer) {
		LOGGER.debug("createPpkgEnrollmentImageByDevice()");

		String userName = StringEscapeUtils.escapeXml11(device.getPropertyValue("WindowsDesktopEnrollmentUser"));
		String secret = device.getPropertyValue("WindowsDesktopEnrollmentPassword");
		String uuid = device.getPropertyValue("WindowsDesktopEnrollmentUuid");
		return createPpkgEnrollmentImage(userName, secret, uuid, customer);
	}

}
