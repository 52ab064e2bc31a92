/*
 * Builds the HTTPS URLs, app links, QR code images and Apple MDM bootstrap profiles that a device
 * uses to enroll with the server and then talk to it. Each is built from a customer FQDN plus a
 * token, email, device ID or transition ID. Path pieces are declared once as constants and
 * composed from each other. Templates are filled either by replacing %_NAME_% placeholders or by
 * String.format on %s slots. The link, QR and configurator methods all go through
 * generateEnrollmentUrl, so its parameter layout is shared by every client-facing enrollment link,
 * while the Transition-based helpers classify an enrollment into a SupportedEnrollmentType or
 * serialize its token and email to JSON.
 */
package com.dalvavio.mobilecontrol.server.commons.tools;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.dalvavio.mobilecontrol.server.commons.clientapi.backend.SupportedEnrollmentType;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.enrollment.EnrollmentDataDTO;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.Mdm;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.MobileConfig;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.RootCertificate;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.iosmobileconfig.Scep;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsMdm;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsMobileConfig;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsRootCertificate;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsScep;
import com.dalvavio.mobilecontrol.server.commons.tools.qrcode.QRCodeUtils;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;

public class EnrollmentUtils {
    private static final String HTTPS = "https://";

    /**
     * Placeholders substituted by generateEnrollmentUrl and generateEnrollmentCheckinUrl; they
     * contain no regex metacharacters, so replaceAll matches them literally.
     */
    public static final String ENROLLMENT_TOKEN_PLACEHOLDER = "%_ENROLLMENT_TOKEN_%";
    public static final String EMAIL_PARAM_PLACEHOLDER = "%_EMAIL_PARAM_%";
    public static final String URL_PARAM_PLACEHOLDER = "%_URL_PARAM_%";
    public static final String CUSTOMER_FQDN_PARAM_PLACEHOLDER = "%_CUSTOMER_FQDN_PARAM_%";
    public static final String CERTIFICATE_HASH_PARAM_PLACEHOLDER = "%_CERTHASH_PARAM_%";

    /**
     * Each context part below is built by prefixing its parent, so changing
     * CLIENT_API_CONTEXT_PART moves every client-facing path at once.
     */
    public static final String CLIENT_API_CONTEXT_PART = "/client-api/";
    public static final String ENROLLMENT_CONTEXT_PART = CLIENT_API_CONTEXT_PART + "enroll/";
    public static final String MOBILECONFIG_CONTEXT_PART = ENROLLMENT_CONTEXT_PART + "mobileconfig/";
    /**
     * The single %s slot sits in the devices/ segment and is meant to be filled with
     * String.format.
     */
    public static final String MOBILECONFIG_AUTOCONFIGURED_BY_DEVICE_CONTEXT_PART = ENROLLMENT_CONTEXT_PART + "auto-configured/central/devices/%s/mobileconfig";
    public static final String PPKG_AUTOCONFIGURED_BY_DEVICE_CONTEXT_PART = ENROLLMENT_CONTEXT_PART + "auto-configured/central/devices/%s/ppkg";
    public static final String IOSMDM_CONTEXT_PART = CLIENT_API_CONTEXT_PART + "ios-mdm/";
    public static final String MACOSMDM_CONTEXT_PART = CLIENT_API_CONTEXT_PART + "macos-mdm/";
    public static final String IOSMDMCHECKIN_CONTEXT_PART = CLIENT_API_CONTEXT_PART + "ios-mdm-checkin/";
    public static final String MACOSMDMCHECKIN_CONTEXT_PART = CLIENT_API_CONTEXT_PART + "macos-mdm-checkin/";
    public static final String SCEP_CONTEXT_PART = CLIENT_API_CONTEXT_PART + "scep/";
    public static final String QR_CODE_CONTENT_TYPE = "image/png";

    /**
     * Template resolved by generateEnrollmentUrl: the token is a path segment, followed by the
     * email and url query parameters in that order; further parameters are appended with "&"
     * because the "?" is already present.
     */
    public static final String ENROLLMENT_CONTEXT_PATH =
            ENROLLMENT_CONTEXT_PART + ENROLLMENT_TOKEN_PLACEHOLDER + "?email=" + EMAIL_PARAM_PLACEHOLDER + "&url=" +
                    URL_PARAM_PLACEHOLDER;
    public static final String TOKEN_PARAMETER = "token";
    public static final String TRANSITION_PARAMETER = "tid";
    /**
     * Two %s slots, token first and transition ID second, filled by generateConfigurationUrl.
     */
    public static final String ENROLLMENT_CONFIG_REDIRECT_PATH = ENROLLMENT_CONTEXT_PART + "enrollment-config-redirect/%s/%s";
    /**
     * The short iOS setup path sits at the server root, outside /client-api/, unlike the long
     * form.
     */
    public static final String ENROLLMENT_CONTEXT_PART_FOR_IOS_BY_TOKEN_SHORT = "/setup";
    public static final String ENROLLMENT_CONTEXT_PART_FOR_IOS_BY_TOKEN_LONG = IOSMDM_CONTEXT_PART + "setup";
    public static final String ENROLLMENT_CONTEXT_PART_FOR_MACOS_BY_TOKEN_SHORT = MACOSMDM_CONTEXT_PART + "setup";
    public static final String ENROLLMENT_CONTEXT_PART_FOR_MACOS_BY_TOKEN_LONG = MACOSMDM_CONTEXT_PART + "setup";
    /**
     * The %s slot receives the URL-encoded token in generateEnrollmentDownloadUrlForMacOsByToken.
     */
    public static final String ENROLLMENT_DOWNLOAD_CONTEXT_PART_FOR_MACOS_BY_TOKEN = MACOSMDM_CONTEXT_PART + "mobileconfig/%s";
    public static final String ENROLLMENT_THIRD_PARTY_EMM_AUTO_CONFIGURED = ENROLLMENT_CONTEXT_PART + "auto-configured";
    public static final String ENROLLMENT_V2_CHECKIN_BY_TOKEN = ENROLLMENT_CONTEXT_PART + ENROLLMENT_TOKEN_PLACEHOLDER + "/checkin";

    /**
     * The %s slots take the transition ID and then the package UUID.
     */
    public static final String WINDOWS_PPKG_URL = "/EnrollmentServer/ppkg/%s/%s";

    /**
     * Added as a query parameter to enrollment and configuration URLs for the two AFW enrollment
     * types; every other type gets neither.
     */
    public static final String ENROLLMENT_CONFIG_URL_AFW_PROFILE_OWNER_ENROLLMENT_PARAM = "afw=1";
    public static final String ENROLLMENT_CONFIG_URL_AFW_DEVICE_OWNER_ENROLLMENT_PARAM = "afw=2";

    /**
     * Matches the scheme prefix that getSmSecLink produces.
     */
    public static final String SMSEC = "smsec://";

    /**
     * Only static helpers live here, so no instance is ever created.
     */
    private EnrollmentUtils() {
    }

    /**
     * Fills the three placeholders of ENROLLMENT_CONTEXT_PATH, optionally adds a certificate hash,
     * then an AFW flag. Example: FQDN "h", token "t", email "a b", blank hash, AFW_DEVICE_OWNER
     * gives .../client-api/enroll/t?email=a+b&url=h&afw=2.
     */
    public static String generateEnrollmentUrl(String customerFqdn, String enrollmentToken, String email,
                                               String certHash, SupportedEnrollmentType enrollmentType) {
        // At this point all three placeholders are still present and the string already carries
        // "?".
        String enrollmentUrl = HTTPS + customerFqdn + ENROLLMENT_CONTEXT_PATH;

        try {
            // A null or blank hash adds no ch parameter; when present, ch lands after url and
            // before any afw flag, and its placeholder is resolved immediately.
            if (StringUtils.isNotBlank(certHash)) {
                enrollmentUrl += "&ch=" + CERTIFICATE_HASH_PARAM_PLACEHOLDER;
                enrollmentUrl = enrollmentUrl.replaceAll(CERTIFICATE_HASH_PARAM_PLACEHOLDER,
                        URLEncoder.encode(certHash, StandardCharsets.UTF_8.name()));
            }
            // The token is inserted as given, without URL encoding, so it must already be valid in
            // a path segment.
            enrollmentUrl = enrollmentUrl.replaceAll(ENROLLMENT_TOKEN_PLACEHOLDER,
                    enrollmentToken);
            // URLEncoder uses form encoding, turning a space into "+" and "@" into "%40"; a null
            // email makes it throw NullPointerException.
            enrollmentUrl = enrollmentUrl.replaceAll(EMAIL_PARAM_PLACEHOLDER,
                    URLEncoder.encode(email, StandardCharsets.UTF_8.name()));

            // The url parameter carries only the encoded FQDN, with no scheme or path.
            enrollmentUrl = enrollmentUrl.replaceAll(URL_PARAM_PLACEHOLDER,
                    URLEncoder.encode(customerFqdn, StandardCharsets.UTF_8.name()));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a required charset on every Java platform, so this path is not expected to
            // be taken.
            throw new IllegalStateException("could not generate enrollment url", e);
        }

        // The AFW suffix goes last, after every other parameter, including ch.
        if (SupportedEnrollmentType.AFW_PROFILE_OWNER.equals(enrollmentType)) {
            enrollmentUrl = enrollmentUrl + "&" + ENROLLMENT_CONFIG_URL_AFW_PROFILE_OWNER_ENROLLMENT_PARAM;
        } else if (SupportedEnrollmentType.AFW_DEVICE_OWNER.equals(enrollmentType)) {
            enrollmentUrl = enrollmentUrl + "&" + ENROLLMENT_CONFIG_URL_AFW_DEVICE_OWNER_ENROLLMENT_PARAM;
        }

        return enrollmentUrl;
    }

    /**
     * Uses String.replace, which is literal, and leaves the token unencoded; token "t" yields
     * .../client-api/enroll/t/checkin.
     */
    public static String generateEnrollmentCheckinUrl(String customerFqdn, String enrollmentToken) {
        String enrollmentUrl = HTTPS + customerFqdn + ENROLLMENT_V2_CHECKIN_BY_TOKEN;

        enrollmentUrl = enrollmentUrl.replace(ENROLLMENT_TOKEN_PLACEHOLDER, enrollmentToken);
        return enrollmentUrl;
    }

    /**
     * The raw token is appended as a path segment after /client-api/ios-mdm/setup.
     */
    public static String generateEnrollmentUrlForIosByToken(String customerFqdn, String enrollmentToken) {
        return HTTPS + customerFqdn + ENROLLMENT_CONTEXT_PART_FOR_IOS_BY_TOKEN_LONG + "/" + enrollmentToken;
    }

    /**
     * Carries no token and uses the root-level /setup path.
     */
    public static String generateEnrollmentUrlForIosByToken(String customerFqdn) {
        return HTTPS + customerFqdn + ENROLLMENT_CONTEXT_PART_FOR_IOS_BY_TOKEN_SHORT;
    }

    /**
     * Produces exactly the same URL as the token-based iOS setup URL.
     */
    public static String generateIosUserEnrollmentUrlWithToken(String customerFqdn, String enrollmentToken){
        return generateEnrollmentUrlForIosByToken(customerFqdn, enrollmentToken);
    }

    /**
     * Returns the same URL as generateEnrollmentUrlForMacOs.
     */
    public static String generateEnrollmentUrlForMacOsByToken(String customerFqdn) {
        return HTTPS + customerFqdn + ENROLLMENT_CONTEXT_PART_FOR_MACOS_BY_TOKEN_LONG;
    }

    /**
     * Unlike the other token helpers, this one URL-encodes the token and lets
     * UnsupportedEncodingException propagate to the caller; token "a b" yields
     * .../macos-mdm/mobileconfig/a+b.
     */
    public static String generateEnrollmentDownloadUrlForMacOsByToken(String customerFqdn, String enrollmentToken) throws UnsupportedEncodingException{
        String url = HTTPS + customerFqdn + ENROLLMENT_DOWNLOAD_CONTEXT_PART_FOR_MACOS_BY_TOKEN;
        return String.format(url, URLEncoder.encode(enrollmentToken, StandardCharsets.UTF_8.name()));
    }

    /**
     * The raw token is appended after /client-api/macos-mdm/setup.
     */
    public static String generateEnrollmentUrlForMacOsByToken(String customerFqdn, String enrollmentToken) {
        return HTTPS + customerFqdn + ENROLLMENT_CONTEXT_PART_FOR_MACOS_BY_TOKEN_LONG + "/" + enrollmentToken;
    }

    public static String generateEnrollmentUrlForMacOs(String customerFqdn) {
        return HTTPS + customerFqdn + ENROLLMENT_CONTEXT_PART_FOR_MACOS_BY_TOKEN_LONG;
    }

    /**
     * The AFW query is appended to the template before formatting, so one String.format call fills
     * both slots. Example: token "t", transition 7, AFW_PROFILE_OWNER gives
     * .../enroll/enrollment-config-redirect/t/7?afw=1.
     */
    public static String generateConfigurationUrl(String customerFqdn, String enrollmentToken, Long transitionId,
                                                   SupportedEnrollmentType enrollmentType) {
        String url = HTTPS + customerFqdn + ENROLLMENT_CONFIG_REDIRECT_PATH;

        if (SupportedEnrollmentType.AFW_PROFILE_OWNER.equals(enrollmentType)) {
            url = url + "?" + ENROLLMENT_CONFIG_URL_AFW_PROFILE_OWNER_ENROLLMENT_PARAM;
        } else if (SupportedEnrollmentType.AFW_DEVICE_OWNER.equals(enrollmentType)) {
            url = url + "?" + ENROLLMENT_CONFIG_URL_AFW_DEVICE_OWNER_ENROLLMENT_PARAM;
        }

        try {
            // String.valueOf turns a null transitionId into the text "null" instead of throwing.
            return String.format(url,
                    URLEncoder.encode(enrollmentToken, StandardCharsets.UTF_8.name()), String.valueOf(transitionId));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException("could not generate configuration url", e);
        }
    }

    /**
     * The transition ID is concatenated directly, so a null ID yields a path ending in "null".
     */
    public static String generateMobileConfigUrl(String customerFqdn, Long transitionId) {
        return HTTPS + customerFqdn + MOBILECONFIG_CONTEXT_PART + transitionId;
    }

    public static String generateClientApiUrl(String customerFqdn, Long deviceId) {
        return HTTPS + customerFqdn + CLIENT_API_CONTEXT_PART + deviceId;
    }

    public static String generateIosMdmApiUrl(String customerFqdn, Long deviceId) {
        return HTTPS + customerFqdn + IOSMDM_CONTEXT_PART + deviceId;
    }


    public static String generateMacOsMdmApiUrl(String customerFqdn, Long deviceId) {
        return HTTPS + customerFqdn + MACOSMDM_CONTEXT_PART + deviceId;
    }

    public static String generateIosMdmCheckinApiUrl(String customerFqdn, Long deviceId) {
        return HTTPS + customerFqdn + IOSMDMCHECKIN_CONTEXT_PART + deviceId;
    }

    public static String generateMacOsMdmCheckinApiUrl(String customerFqdn, Long deviceId) {
        return HTTPS + customerFqdn + MACOSMDMCHECKIN_CONTEXT_PART + deviceId;
    }

    /**
     * The SCEP URL is embedded in both the iOS and the macOS bootstrap profiles.
     */
    public static String generateScepUrl(String customerFqdn, Long deviceId) {
        return HTTPS + customerFqdn + SCEP_CONTEXT_PART + deviceId;
    }

    /**
     * Assembles a plist whose SCEP payload requests a 2048-bit RSA identity certificate and whose
     * MDM payload points at the per-device check-in and server URLs and uses that certificate as
     * its identity. It then adds the customer CA and, optionally, the website CA as root
     * certificates. IOException comes from plist serialization.
     */
    public static String generateIosMdmBootstrapProfile(String customerFqdn, Device device, String apnsTopic, String scepChallenge, String publicCertB64, String websiteCaCertB64, String managedAppleId) throws IOException {
        MobileConfig mobileConfig = new MobileConfig();
        mobileConfig.setPayloadIdentifier("com.mdm");
        mobileConfig.setPayloadDisplayName("Dalvavio Mobile");
        mobileConfig.setPayloadDescription("This profile enables your company to manage your mobile device with Dalvavio Mobile.");
        mobileConfig.setPayloadOrganization(customerFqdn);
        mobileConfig.setPayloadVersion(1);

        Scep scep = new Scep();
        scep.setKeyType("RSA");
        scep.setKeySize(2048);
        scep.setKeyUsage(Scep.VALUE_KEYUSAGE_ENCRYPTANDSIGN);
        scep.setChallenge(scepChallenge);
        scep.setUrl(generateScepUrl(customerFqdn, device.getDeviceId()));
        // The CN embeds the device ID, the same ID used in the SCEP, check-in and server URLs.
        scep.setSubject("CN=com.apple.mdm.agent." + device.getDeviceId() + ",OU=Dalvavio Mobile,O=Dalvavio Ltd.");

        mobileConfig.setScep(scep);

        Mdm mdm = new Mdm();
        mdm.setAccessRights(Mdm.ACCESS_RIGHTS_IOS5);
        mdm.setCheckInUrl(generateIosMdmCheckinApiUrl(customerFqdn, device.getDeviceId()));
        mdm.setServerUrl(generateIosMdmApiUrl(customerFqdn, device.getDeviceId()));
        mdm.setTopic(apnsTopic);
        // The MDM payload refers to the SCEP payload by its UUID, so this must be the same Scep
        // object that was set on mobileConfig.
        mdm.setIdentityCertificateUuid(scep.getPayloadUUID());
        mdm.setCheckOutWhenRemoved(true);
        mdm.setSignMessage(true);

        // The managed Apple ID is written only when it is non-empty; the six-argument overload
        // passes null, so it is left out there.
        if (StringUtils.isNotEmpty(managedAppleId)) {
            mdm.setManagedAppleId(managedAppleId);
        }

        mobileConfig.setMdm(mdm);

        // Certificate display names are looked up under a fixed key in US English, regardless of
        // the device's locale.
        MessageUtils messageUtils = new MessageUtils(Locale.US.toLanguageTag());

        // The customer CA is always added; description and details are set to empty strings
        // instead of being left unset.
        RootCertificate customerCa = new RootCertificate();
        customerCa.setPayloadContent(publicCertB64);
        customerCa.setConfigName(messageUtils.getLocalizedMessage("general_rootCertificate"));
        customerCa.setDescription("");
        customerCa.setDetails("");
        customerCa.setPayloadCertificateFileName("customerca");
        mobileConfig.addRootCertificate(customerCa);

        // The website CA is added only when one is supplied; a null or empty value skips it.
        if (StringUtils.isNotEmpty(websiteCaCertB64)) {
            RootCertificate websiteSsl = new RootCertificate();
            websiteSsl.setPayloadContent(websiteCaCertB64);
            websiteSsl.setConfigName(messageUtils.getLocalizedMessage("general_rootCertificate"));
            websiteSsl.setDescription("");
            websiteSsl.setDetails("");
            websiteSsl.setPayloadCertificateFileName("websitessl");
            mobileConfig.addRootCertificate(websiteSsl);
        }

        return mobileConfig.toPlist();
    }

    /**
     * Delegates with a null managed Apple ID, which leaves that field out of the MDM payload.
     */
    public static String generateIosMdmBootstrapProfile(String customerFqdn, Device device, String apnsTopic, String scepChallenge, String publicCertB64, String websiteCaCertB64) throws IOException {
        return generateIosMdmBootstrapProfile(customerFqdn, device, apnsTopic, scepChallenge,
                publicCertB64, websiteCaCertB64 ,null);
    }

    /**
     * Mirrors the iOS profile using the macOS payload types and the macos-mdm endpoints. It
     * differs in three ways: no SCEP key usage is set, the MDM payload declares a server
     * capability, and there is no managed Apple ID.
     */
    public static String generateMacOsMdmBootstrapProfile(String customerFqdn, Device device, String apnsTopic, String scepChallenge, String publicCertB64, String websiteCaCertB64) throws IOException {
        MacOsMobileConfig mobileConfig = new MacOsMobileConfig();
        mobileConfig.setPayloadIdentifier("com.mdm");
        mobileConfig.setPayloadDisplayName("Dalvavio Mobile");
        mobileConfig.setPayloadDescription("This profile enables your company to manage your device with Dalvavio Mobile.");
        mobileConfig.setPayloadOrganization(customerFqdn);
        mobileConfig.setPayloadVersion(1);

        MacOsScep scep = new MacOsScep();
        scep.setKeyType("RSA");
        scep.setKeySize(2048);
        scep.setChallenge(scepChallenge);
        scep.setUrl(generateScepUrl(customerFqdn, device.getDeviceId()));
        scep.setSubject("CN=com.apple.mdm.agent." + device.getDeviceId() + ",OU=Dalvavio Mobile,O=Dalvavio Ltd.");

        mobileConfig.setScep(scep);

        MacOsMdm mdm = new MacOsMdm();
        mdm.setAccessRights(MacOsMdm.ACCESS_RIGHTS_IOS5);
        mdm.setCheckInUrl(generateMacOsMdmCheckinApiUrl(customerFqdn, device.getDeviceId()));
        mdm.setServerUrl(generateMacOsMdmApiUrl(customerFqdn, device.getDeviceId()));
        mdm.setTopic(apnsTopic);
        mdm.setIdentityCertificateUuid(scep.getPayloadUUID());
        mdm.setCheckOutWhenRemoved(true);
        mdm.setSignMessage(true);
        // The per-user-connections capability is declared only in this macOS MDM payload, not in
        // the iOS one.
        mdm.setServerCapabilities(new String[]{"com.apple.mdm.per-user-connections"});

        mobileConfig.setMdm(mdm);

        MessageUtils messageUtils = new MessageUtils(Locale.US.toLanguageTag());

        MacOsRootCertificate customerCa = new MacOsRootCertificate();
        customerCa.setPayloadContent(publicCertB64);
        customerCa.setConfigName(messageUtils.getLocalizedMessage("general_rootCertificate"));
        customerCa.setDescription("");
        customerCa.setDetails("");
        customerCa.setPayloadCertificateFileName("customerca");
        mobileConfig.addRootCertificate(customerCa);

        if (StringUtils.isNotEmpty(websiteCaCertB64)) {
            MacOsRootCertificate websiteSsl = new MacOsRootCertificate();
            websiteSsl.setPayloadContent(websiteCaCertB64);
            websiteSsl.setConfigName(messageUtils.getLocalizedMessage("general_rootCertificate"));
            websiteSsl.setDescription("");
            websiteSsl.setDetails("");
            websiteSsl.setPayloadCertificateFileName("websitessl");
            mobileConfig.addRootCertificate(websiteSsl);
        }

        return mobileConfig.toPlist();
    }

    /**
     * Encodes the token-based iOS setup URL as a 210×210 PNG.
     */
    public static byte[] generateQrCodeForIosUserEnrollment(String customerFqdn, String enrollmentToken){
        String qrCodeUrl = generateIosUserEnrollmentUrlWithToken(customerFqdn, enrollmentToken);

        return QRCodeUtils.createPNGQRCode(qrCodeUrl, 210, 210, 0);
    }

    /**
     * Encodes the same URL that getAppLink returns, as a 210×210 PNG.
     */
    public static byte[] generateQrCode(String customerFqdn, String enrollmentToken, String email,
                                        String serverSslCertHashed, boolean skipHashInQrCode, SupportedEnrollmentType enrollmentType) {
        String qrCodeUrl = "";

        // Skipping the hash passes null, so generateEnrollmentUrl emits no ch parameter.
        if (skipHashInQrCode) {
            qrCodeUrl = EnrollmentUtils.generateEnrollmentUrl(customerFqdn, enrollmentToken, email, null,
                    enrollmentType);
        } else {
            qrCodeUrl = EnrollmentUtils.generateEnrollmentUrl(customerFqdn, enrollmentToken, email, serverSslCertHashed,
                    enrollmentType);
        }

        return QRCodeUtils.createPNGQRCode(qrCodeUrl, 210, 210, 0);
    }

    /**
     * When skipHashInQrCode is true, the hash is dropped even if one is given.
     */
    public static String getAppLink(String customerFqdn, String enrollmentToken, String deviceEmail,
                                    String serverSslCertHashed, boolean skipHashInQrCode, SupportedEnrollmentType enrollmentType) {
        if (skipHashInQrCode) {
            return EnrollmentUtils.generateEnrollmentUrl(customerFqdn, enrollmentToken, deviceEmail, null, enrollmentType);
        }
        return EnrollmentUtils.generateEnrollmentUrl(customerFqdn, enrollmentToken, deviceEmail, serverSslCertHashed, enrollmentType);
    }

    public static String getSmcLink(String customerFqdn, String enrollmentToken, String deviceEmail,
                                    String serverSslCertHashed, boolean skipHashInQrCode, SupportedEnrollmentType enrollmentType) {
        return getAppLink(customerFqdn, enrollmentToken, deviceEmail, serverSslCertHashed, skipHashInQrCode, enrollmentType).replaceFirst("https", "smc");
    }

    public static String getSmSecLink(String customerFqdn, String enrollmentToken, String deviceEmail,
                                    String serverSslCertHashed, boolean skipHashInQrCode, SupportedEnrollmentType enrollmentType) {
        return getAppLink(customerFqdn, enrollmentToken, deviceEmail, serverSslCertHashed, skipHashInQrCode, enrollmentType).replaceFirst("https", "smsec");
    }

    /**
     * Transition 7 and UUID "u" give .../EnrollmentServer/ppkg/7/u; a null transition ID becomes
     * "null".
     */
    public static String generateWindowsPpkgFileUrl(String customerFqdn, Long transitionId, String uuid) {
        String url = HTTPS + customerFqdn + WINDOWS_PPKG_URL;
        return String.format(url, String.valueOf(transitionId), uuid);
    }

    /**
     * A null array returns false. Entries are compared by transfer name, with equals called on the
     * constant, so null entries simply fail to match.
     */
    public static boolean isDalvavioContainerEnrollmentSupported(String[] supportedEnrollmentTypes) {
        boolean status = false;

        if (supportedEnrollmentTypes != null) {
            status = Arrays.stream(supportedEnrollmentTypes).anyMatch(s -> SupportedEnrollmentType.DALVAVIO_CONTAINER.transferName().equals(s));
        }

        return status;
    }

    /**
     * Same check as above, against the AFW device-owner transfer name.
     */
    public static boolean isAfwDeviceOwnerEnrollmentSupported(String[] supportedEnrollmentTypes) {
        boolean status = false;

        if (supportedEnrollmentTypes != null) {
            status = Arrays.stream(supportedEnrollmentTypes).anyMatch(s -> SupportedEnrollmentType.AFW_DEVICE_OWNER.transferName().equals(s));
        }

        return status;
    }

    /**
     * Same check as above, against the Chrome security transfer name.
     */
    public static boolean isChromeSecurityEnrollmentSupported(String[] supportedEnrollmentTypes) {
        boolean status = false;

        if (supportedEnrollmentTypes != null) {
            status = Arrays.stream(supportedEnrollmentTypes).anyMatch(s -> SupportedEnrollmentType.CHROME_SECURITY.transferName().equals(s));
        }

        return status;
    }

    public static String getEnrollmentType(Transition transition) {
        // Returns the transfer name string of the enum chosen below.
        return getEnrollmentTypeEnum(transition).transferName();
    }

    /**
     * The first matching check wins, so reordering the checks changes the result for transitions
     * that satisfy several of them. The Chrome check is reached only after the three
     * TransitionUtils checks fail, and it dereferences the device and its OS. Everything else
     * falls back to FULL.
     */
    public static SupportedEnrollmentType getEnrollmentTypeEnum(Transition transition) {
        if (TransitionUtils.isDalvavioContainerEnrollmentTransition(transition)) {
            return SupportedEnrollmentType.DALVAVIO_CONTAINER;
        } else if (TransitionUtils.isAfwProfileOwnerEnrollmentTransition(transition)) {
            return SupportedEnrollmentType.AFW_PROFILE_OWNER;
        } else if (TransitionUtils.isAfwDeviceOwnerEnrollmentTransition(transition)) {
            return SupportedEnrollmentType.AFW_DEVICE_OWNER;
        } else if (transition.getDevice().getOs().isChromePlatform()){
                return SupportedEnrollmentType.CHROME_SECURITY;
        }

        return SupportedEnrollmentType.FULL;
    }

    public static String generateEnrollmentUrlForThirdPartyEnrollments(String customerFqdn) {
        // Returns the FQDN unchanged, with no scheme or path added.
        return customerFqdn;
    }

    public static String generateEnrollmentDataAsJsonB64(String customerFqdn, Transition transition)
            throws JsonProcessingException {
        // Wraps the JSON bytes from generateEnrollmentDataAsJson in a Base64 string.
        return Base64.encodeBase64String(generateEnrollmentDataAsJson(customerFqdn, transition));
    }

    public static byte[] generateEnrollmentDataAsJson(String customerFqdn, Transition transition)
            throws JsonProcessingException {
        // The URL here is only the scheme plus the FQDN, with no enrollment path.
        String url = HTTPS + customerFqdn;
        // Token and email come from the transition's properties and are passed to the DTO
        // constructor in the order URL, email, token.
        String token = transition.getPropertyValue("enrollmentToken");
        String email = transition.getPropertyValue("enrollmentEmail");

        EnrollmentDataDTO enrollmentDataDTO = new EnrollmentDataDTO(url, email, token);

        // Serialized with the unconfigured shared mapper.
        return JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.writeValueAsBytes(enrollmentDataDTO);
    }

    public static String generateEnrollmentUrlForConfiguratorAutoEnrolledDevice(String customerFqdn,
            String enrollmentToken, String email, String certHash, SupportedEnrollmentType enrollmentType, Long deviceId) {
        // The configurator parameter is appended after everything else, including any afw flag; a
        // null deviceId is written as "null".
        return generateEnrollmentUrl(customerFqdn, enrollmentToken, email, certHash, enrollmentType) +
                "&configuratorAutoEnrollmentDevice=" + deviceId;
    }
}
