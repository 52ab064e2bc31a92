package com.dalvavio.mobilecontrol.server.commons.applevpp;

import com.dalvavio.mobilecontrol.server.commons.applevpp.dbcache.VppLicense;
import com.dalvavio.mobilecontrol.server.commons.applevpp.dbcache.VppLicenseDAO;
import com.dalvavio.mobilecontrol.server.commons.applevpp.json.AssociationType;
import com.dalvavio.mobilecontrol.server.commons.applevpp.json.DisassociationType;
import com.dalvavio.mobilecontrol.server.commons.applevpp.json.entities.AssetJson;
import com.dalvavio.mobilecontrol.server.commons.applevpp.json.entities.ManageLicenseResult;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.exception.ExceptionConstants;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.iosmdm.IOSMDMTools;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.App;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.AppDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.AppRevision;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.AppType;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.aes.AES;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.maven.artifact.versioning.DefaultArtifactVersion;
import org.jboss.logging.Logger;

@Stateless
@TransactionAttribute(value = TransactionAttributeType.NOT_SUPPORTED)
@Interceptors(value = DebugMethodCallInterceptor.class)
public class OndemandLicenseAssigner {

    private static final Logger LOGGER = Logger.getLogger(OndemandLicenseAssigner.class);
    private static final String LOG_MSG_ASSIGNMENT_SUCCESSFUL_TO = "Successfully assigned license to ";
    private static final String LOG_MSG_ASSIGNMENT_SUCCESSFUL_TO_USER_OF = "Successfully assigned license to user of ";
    private static final String LOG_MSG_ASSIGNMENT_FAILED_TO = "Failed assigning license to ";
    private static final String LOG_MSG_ASSIGNMENT_FAILED_TO_USER_OF = "Failed assigning license to user of";

    @Inject
    private MdmSystemConfiguration config;
    @Inject
    private VppLicenseDAO vppLicenseDAO;
    @Inject
    private AppDAO appDAO;
    @Inject
    private AppleVppWebserviceInterface appleVppInterface;
    @PersistenceContext
    private EntityManager em;

    /**
     * Unassigns all licenses of the devices which are managed under the VPP account of the customer.
     *
     * @param device     The device.
     * @param transition The transition.
     */
    @TransactionAttribute(value = TransactionAttributeType.SUPPORTS)
    public void unassignAllAppleVppDeviceLicenses(Device device, Transition transition) {
        // Delegates using the transition's customer, whose stoken and customer id drive
        // decryption.
        unassignAllAppleVppDeviceLicenses(device, transition.getCustomer());
    }

    /**
     * Unassigns all licenses of the devices which are managed under the VPP account of the customer.
     *
     * @param device   The device.
     * @param customer The customer.
     */
    @TransactionAttribute(value = TransactionAttributeType.SUPPORTS)
    public void unassignAllAppleVppDeviceLicenses(Device device, Customer customer) {
        // check if iOS or macOS platform
        if (!isAppleOsPlatform(device)) {
            return;
        }

        // check if serial number set
        String deviceSerialNumber = device.getPropertyValue("SerialNumber");
        // Every precondition returns silently. Unassignment is best effort and never signals
        // failure to the caller.
        if (StringUtils.isEmpty(deviceSerialNumber)) {
            return;
        }

        // check if stoken set
        String encryptedStoken = customer.getPropertyValue("apple.vpp.stoken");
        if (StringUtils.isEmpty(encryptedStoken)) {
            return;
        }

        // decrypt stoken
        String decryptedStoken = decryptStoken(customer, encryptedStoken);
        if (StringUtils.isEmpty(decryptedStoken)) {
            return;
        }

        // calculate hash of stoken
        String stokenHash = hashStoken(decryptedStoken);
        if (StringUtils.isEmpty(stokenHash)) {
            return;
        }

        // check cache
        List<VppLicense> listBySerialNumber = vppLicenseDAO.listBySerialNumber(stokenHash, deviceSerialNumber);
        if (listBySerialNumber.isEmpty()) {
            return;
        }

        // unassign licenses
        try {
            for (VppLicense vppLicense : listBySerialNumber) {
                // One API call is made per cached license. A failure is logged and the loop
                // continues. The cache row is deleted only after a successful unassignment, so
                // failed entries remain for a later attempt.
                List<ManageLicenseResult> results = appleVppInterface
                        .manageLicenses(decryptedStoken, vppLicense.getAdamId(), vppLicense.getPricingParam(),
                                AssociationType.NONE, DisassociationType.SERIAL_NUMBER, null,
                                Arrays.asList(deviceSerialNumber));

                if (isLicenseUnassignmentSuccessful(results)) {
                    LOGGER.debug("Successfully unassigned license for adamId=" + vppLicense.getAdamId() + " of " + device);
                    vppLicenseDAO.deleteBySerialNumberAndAdamId(stokenHash, deviceSerialNumber, vppLicense.getAdamId());
                } else {
                    LOGGER.error("Failed unassigning license for adamId=" + vppLicense.getAdamId() + " of " + device
                            + " Error: " + results.get(0));
                }
            }
        } catch (Exception e) {
            ExceptionConstants
                    .handleKnownException(LOGGER, e, "Failed unassigning vpp licenses of " + device);
        }
    }

    /**
     * Unassigns the device-based license of an application from a device.
     *
     * @param device         The device.
     * @param transition     The transition.
     * @param appIdentifier  Application identifier of the removed application.
     */
    @TransactionAttribute(value = TransactionAttributeType.SUPPORTS)
    public void handleAppleVppLicenseUnassignment(Device device, Transition transition, String appIdentifier) {
        // check if iOS or macOS platform
        if (!isAppleOsPlatform(device)) {
            return;
        }

        if (StringUtils.isBlank(appIdentifier)) {
            return;
        }

        // check if serial number set
        String deviceSerialNumber = device.getPropertyValue("SerialNumber");
        if (StringUtils.isEmpty(deviceSerialNumber)) {
            return;
        }

        // device assignable
        if (!isDeviceAssignmentSupported(device)) {
            return;
        }

        // The identifier is resolved to adamIds through the customer's Apple link apps. Zero
        // matches means nothing to unassign. More than one match is refused, because only a single
        // adamId can be passed to the API call below.
        Set<String> adamIdsToCheck = getAdamIdsByIdentifier(transition.getCustomer().getCustomerId(), appIdentifier);
        if (adamIdsToCheck.isEmpty()) {
            return;
        }
        if (adamIdsToCheck.size() > 1) {
            LOGGER.error("Can't proceed to unassign device based license. There is more than one adamId for the same identifier");
            return;
        }

        // check if stoken set
        String encryptedStoken = transition.getCustomer().getPropertyValue("apple.vpp.stoken");
        if (StringUtils.isEmpty(encryptedStoken)) {
            return;
        }

        // decrypt stoken
        String decryptedStoken = decryptStoken(transition.getCustomer(), encryptedStoken);
        if (StringUtils.isEmpty(decryptedStoken)) {
            return;
        }

        // calculate hash of stoken
        String stokenHash = hashStoken(decryptedStoken);
        if (StringUtils.isEmpty(stokenHash)) {
            return;
        }

        // unassign licenses
        try {
            // The set is known to hold exactly one element here because of the size checks above.
            String adamId = adamIdsToCheck.iterator().next();

            // get remote app details from VPP-API, to check if the adamId exists in customer's account
            List<AssetJson> assets = appleVppInterface.getAssets(decryptedStoken, false);
            Optional<AssetJson> optionalVppAsset = assets.stream()
                    .filter(asset -> adamId.equals(asset.getAdamIdStr()))
                    .findFirst();
            if (!optionalVppAsset.isPresent()) {
                LOGGER.debug("AdamId " + adamId + " is not an asset of the VPP account of " + transition.getCustomer());
                return;
            }
            AssetJson vppAsset = optionalVppAsset.get();


            List<ManageLicenseResult> results = appleVppInterface
                    .manageLicenses(decryptedStoken, adamId, vppAsset.getPricingParam(),
                            AssociationType.NONE, DisassociationType.SERIAL_NUMBER, null,
                            Arrays.asList(deviceSerialNumber));

            if ( isLicenseUnassignmentSuccessful(results)) {
                LOGGER.debug("Successfully unassigned license for adamId=" + adamId + " of " + device);
                vppLicenseDAO.deleteBySerialNumberAndAdamId(stokenHash, deviceSerialNumber, adamId);
            } else {
                LOGGER.error("Failed unassigning license for adamId=" + adamId + " of " + device
                        + " Error: " + results.get(0));
            }
        } catch (Exception e) {
            ExceptionConstants
                    .handleKnownException(LOGGER, e, "VPP license assignment failed");
        }
    }

    /**
     * Unassigns the device-based license of an application from a device.
     *
     * @param deviceSerialNumber         The serial-number of the device.
     * @param customer     The customer,in charge of the device.
     * @param appIdentifier  Application identifier of the removed application.
     */
    @TransactionAttribute (value = TransactionAttributeType.SUPPORTS)
    public void handleAppleVppLicenseUnassignment (String deviceSerialNumber, Customer customer, String appIdentifier) {
        LOGGER.debug("handleAppleVppLicenseUnassignment()");

        // verify device serial number
        if (StringUtils.isBlank(deviceSerialNumber)) {
            LOGGER.error("Device serial number is empty");
            return;
        }

        //verify app identifier
        if (StringUtils.isBlank(appIdentifier)){
            LOGGER.error("App identifier is empty");
            return;
        }

        //retrieve app adamID:
        Set<String> adamIdsToCheck = getAdamIdsByIdentifier(customer.getCustomerId(), appIdentifier);
        if (adamIdsToCheck.isEmpty()) {
            LOGGER.error("adam id is empty");
            return;
        }
        if (adamIdsToCheck.size() > 1) {
            LOGGER.error("Can't proceed to unassign device based license. There is more than one adamId for the same identifier");
            return;
        }

        // check if stoken set
        String encryptedStoken = customer.getPropertyValue("apple.vpp.stoken");
        if (StringUtils.isEmpty(encryptedStoken)) {
            LOGGER.error("encrypted s token is empty");
            return;
        }

        // decrypt stoken
        String decryptedStoken = decryptStoken(customer, encryptedStoken);
        if (StringUtils.isEmpty(decryptedStoken)) {
            LOGGER.error("decrypted s token is empty");
            return;
        }

        // calculate hash of stoken
        String stokenHash = hashStoken(decryptedStoken);
        if (StringUtils.isEmpty(stokenHash)) {
            LOGGER.error("s token hash is empty");
            return;
        }

        // unassign licenses
        try {
            String adamId = adamIdsToCheck.iterator().next();

            // get remote app details from VPP-API, to check if the adamId exists in customer's account
            List<AssetJson> assets = appleVppInterface.getAssets(decryptedStoken, false);
            Optional<AssetJson> optionalVppAsset = assets.stream()
                    .filter(asset -> adamId.equals(asset.getAdamIdStr()))
                    .findFirst();
            if (!optionalVppAsset.isPresent()) {
                LOGGER.debug("AdamId " + adamId + " is not an asset of the VPP account of " + customer);
                return;
            }
            AssetJson vppAsset = optionalVppAsset.get();


            List<ManageLicenseResult> results = appleVppInterface
                    .manageLicenses(decryptedStoken, adamId, vppAsset.getPricingParam(),
                            AssociationType.NONE, DisassociationType.SERIAL_NUMBER, null,
                            Arrays.asList(deviceSerialNumber));

            if ( isLicenseUnassignmentSuccessful(results)) {
                LOGGER.debug("Successfully unassigned license for adamId=" + adamId + " of device with serial number: " + deviceSerialNumber);
                vppLicenseDAO.deleteBySerialNumberAndAdamId(stokenHash, deviceSerialNumber, adamId);
            } else {
                LOGGER.error("Failed unassigning license for adamId=" + adamId + " of device with serial number: " + deviceSerialNumber
                        + " Error: " + results.get(0));
            }
        } catch (Exception e) {
            ExceptionConstants
                    .handleKnownException(LOGGER, e, "VPP license assignment failed");
        }
    }

    /**
     * Returns a set of adamIDs of an appIdentifier
     * There should be only one adamId, but we have to account for the possibility of more.
     *
     * @param customerId   The customer.
     * @param appIdentifier The AppIdentifier.
     */
    Set<String> getAdamIdsByIdentifier (Long customerId, String appIdentifier){
        // collect the app store ids of the customer's Apple link apps with this identifier
        Set<String> adamIdsToCheck = new HashSet<>();
        List<App> listByCustomerAndIdentifier = appDAO.listByCustomerAndIdentifier(customerId, appIdentifier);
        for (App app : listByCustomerAndIdentifier) {

            // Only iosLink or macosLink apps with a non-empty identifier contribute an adamId.
            if (isAppleLinkType(app) && !StringUtils.isEmpty(app.getIdentifier())) {
                // extractAppStoreIdFromLink returns null for URLs without a store id, and those
                // apps are skipped. Using a Set means duplicate apps pointing at the same store id
                // collapse into one entry.
                Long adamIdAsInteger = IOSMDMTools.extractAppStoreIdFromLink(app.getFileUrl());
                if (adamIdAsInteger != null) {
                    adamIdsToCheck.add(String.valueOf(adamIdAsInteger));
                }
            }
        }
        return adamIdsToCheck;
    }

    protected boolean isAppleLinkType(App app) {
        boolean isIosLink = app.getAppType().equals(AppType.iosLink);
        boolean isMacOsLink = app.getAppType().equals(AppType.macosLink);
        // XOR of the two flags is true exactly when one of them holds. An app type cannot equal
        // both iosLink and macosLink, so in practice this behaves like a plain OR. getAppType()
        // must not be null, or equals throws.
        return BooleanUtils.xor(ArrayUtils.toArray(isIosLink, isMacOsLink));
    }

    /**
     * Tries to assign a license to the user/device of a device. The true is returned if a license either has been
     * assigned in this method or already has been assigned before.
     *
     * @param device         The device.
     * @param transition     The transition.
     * @param appRevision    The appRevision which is going to be assigned.
     * @return true if assigned, false otherwise;
     */
    @TransactionAttribute(value = TransactionAttributeType.SUPPORTS)
    public boolean handleAppleVppLicenseAssignment(Device device, Transition transition, AppRevision appRevision) {
        LOGGER.debug("handleAppleVppLicenseAssignment()");

        // check if iOS or macOS platform
        if (!isAppleOsPlatform(device)) {
            return false;
        }

        // check if iOS file or macOS pkg file
        if (appRevision.getAppType().equals(AppType.iosFile) ||
                appRevision.getAppType().equals(AppType.macosPkgFile)) {
            LOGGER.debug(appRevision + " is an IPA or a PKG. Skip VPP");
            return false;
        }

        // check if file url is set
        if (StringUtils.isEmpty(appRevision.getFileUrl())) {
            LOGGER.debug(appRevision + " has no file url. Skip VPP");
            return false;
        }

        // check if app is linked to app store
        Long adamIdAsInteger = IOSMDMTools.extractAppStoreIdFromLink(appRevision.getFileUrl());
        if (adamIdAsInteger == null) {
            LOGGER.debug(appRevision + " has no adamid. Skip VPP");
            return false;
        }
        String adamId = String.valueOf(adamIdAsInteger);

        // check if stoken set
        String encryptedStoken = transition.getCustomer().getPropertyValue("apple.vpp.stoken");
        if (StringUtils.isEmpty(encryptedStoken)) {
            return false;
        }

        // decrypt stoken
        String decryptedStoken = decryptStoken(transition.getCustomer(), encryptedStoken);
        if (StringUtils.isEmpty(decryptedStoken)) {
            return false;
        }

        // calculate hash of stoken
        String stokenHash = hashStoken(decryptedStoken);
        if (StringUtils.isEmpty(stokenHash)) {
            return false;
        }

        // get clientUserIdStr
        String clientUserIdStr = null;
        if (device.getUser() != null && device.getUser().getAppleVppUser() != null) {
            clientUserIdStr = device.getUser().getAppleVppUser().getClientUserIdStr();
        }

        // get device serial number
        String deviceSerialNumber = device.getPropertyValue("SerialNumber");
        // A missing serial number does not abort here, because user-based assignment may still
        // succeed. Device-based paths are blocked by isDeviceAssignmentSupported.
        if (StringUtils.isEmpty(deviceSerialNumber)) {
            LOGGER.warn("VPP device assignment will not work, there is no serialNumber for " + device);
        }

        return performLicenseAssignment(decryptedStoken, stokenHash, clientUserIdStr, adamId, deviceSerialNumber,
                device, transition);
    }

    /**
     * Return a SHA256 hash in Base64 representation of the decrypted stoken.
     *
     * @param decryptedStoken The decrypted specific token.
     * @return A SHA256 hash in Base64 representation of the decrypted stoken.
     */
    protected String hashStoken(String decryptedStoken) {
        // The cache stores the Base64 SHA-256 of the token, never the token itself. The same
        // decrypted token always yields the same 44-character key, so cached licenses stay keyed
        // per VPP account.
        return Base64.encodeBase64String(DigestUtils.sha256(decryptedStoken));
    }

    /**
     * Returns the decrypted stoken.
     *
     * @param customer        The customer, owning the stoken.
     * @param encryptedStoken The encrypted stoken.
     * @return The decrypted stoken.
     */
    protected String decryptStoken(Customer customer, String encryptedStoken) {
        // The key is set to an empty array first so the finally block can always clear it. This
        // holds even when key generation throws before the variable is reassigned.
        byte[] aesKey = new byte[0];
        try {
            aesKey = config.generateCustomerSpecificKey(customer.getCustomerId());
            return new String(AES.decodeAndDecrypt(encryptedStoken, aesKey), StandardCharsets.UTF_8);
        } catch (Exception e) {
            ExceptionConstants.handleKnownException(LOGGER, e, "Could not decrypt stoken");
            return null;
        } finally {
            // The customer key bytes are wiped whether decryption succeeds or fails. Any failure
            // is reported through handleKnownException and yields null, and callers treat null the
            // same as an empty token.
            CommonUtilities.clearByteArrays(aesKey);
        }
    }

    /**
     * Returns true if the device supports device-based license assignment.
     *
     * @param device The device.
     * @return true if the device supports device-based license assignment.
     */
    protected boolean isDeviceAssignmentSupported(Device device) {
        boolean returnValue = false;
        // device assignment requires OS version 9 or later and a serial number
        DefaultArtifactVersion actualVersion =
                new DefaultArtifactVersion(device.getOs().getVersion().replaceAll(" ", ""));
        DefaultArtifactVersion minVersion = new DefaultArtifactVersion("9");
        if (actualVersion.compareTo(minVersion) >= 0) {
            returnValue = true;
            // Even on version 9 or later, a missing or empty serial number turns the result back
            // to false.
            returnValue &= StringUtils.isNotEmpty(device.getPropertyValue("SerialNumber"));
        } else {
            LOGGER.warn("Unsupported OS version for VPP of " + device);
        }

        return returnValue;
    }

    /**
     * Performs the license assignment.
     *
     * @param decryptedStoken    The decrypted stoken.
     * @param stokenHash         The base64 encoded sha256 hash of the decrypted stoken.
     * @param clientUserIdStr    The unique Client User Idstring.
     * @param adamId             The Apple ID of the application.
     * @param deviceSerialNumber The serial-number of the device.
     * @param device             The device.
     * @param transition         The transition.
     * @return true if assignment was successful or not necessary, false otherwise.
     */
    protected boolean performLicenseAssignment(String decryptedStoken, String stokenHash, String clientUserIdStr,
            String adamId, String deviceSerialNumber, Device device, Transition transition) {
        try {
            // check if device assignment is supported
            boolean deviceAssignmentSupported = isDeviceAssignmentSupported(device);

            // check if a license is already assigned to the user
            boolean alreadyAssigned = false;
            if (StringUtils.isNotEmpty(clientUserIdStr)) {
                // User-level check: it runs only when the device's user has a VPP client user id.
                // The named query returns a single Boolean, so getSingleResult() is expected to
                // always yield exactly one row.
                TypedQuery<Boolean> tq = em.createNamedQuery("Device.existsLicenseForAdamidAndUser", Boolean.class);
                tq.setParameter("sTokenHash", stokenHash);
                tq.setParameter("adamId", adamId);
                tq.setParameter("clientUserIdStr", clientUserIdStr);
                alreadyAssigned = tq.getSingleResult();
                if (alreadyAssigned) {
                    LOGGER.debug(
                            "License for adamId= " + adamId + " already assigned to user of " + device);
                }
            }

            // check if a license is already assigned to the device
            if (!alreadyAssigned && deviceAssignmentSupported) {
                TypedQuery<Boolean> tq =
                        em.createNamedQuery("Device.existsLicenseForAdamidAndDevice", Boolean.class);
                tq.setParameter("sTokenHash", stokenHash);
                tq.setParameter("adamId", adamId);
                tq.setParameter("serialNumber", deviceSerialNumber);
                alreadyAssigned = tq.getSingleResult();
                if (alreadyAssigned) {
                    LOGGER.debug("License for adamId= " + adamId + " already assigned to " + device);
                }
            }

            // license already assigned to user or device
            if (alreadyAssigned) {
                return true;
            }

            // get and check the auto-assignment mode
            String assignmentMode = transition.getCustomer().getPropertyValue("apple.vpp.autoassign");
            // A missing mode or "disabled" stops here, after the already-assigned checks. A
            // license assigned earlier is still reported as true even when auto-assignment is off.
            if (StringUtils.isEmpty(assignmentMode) || "disabled".equals(assignmentMode)) {
                return false;
            }

            // get remote app details from VPP-API
            List<AssetJson> assets = appleVppInterface.getAssets(decryptedStoken, false);
            Optional<AssetJson> optionalVppAsset = assets.stream()
                    .filter(asset -> adamId.equals(asset.getAdamIdStr()))
                    .findFirst();
            if (!optionalVppAsset.isPresent()) {
                LOGGER.debug("AdamId " + adamId + " is not an asset of the VPP account of " + transition.getCustomer());
                return false;
            }
            AssetJson vppAsset = optionalVppAsset.get();

            // In "device" mode, device-based assignment comes first and user-based second. Any
            // other value besides "device" or "user" falls through to the final return false.
            if ("device".equals(assignmentMode)) {
                // try device-based assignment
                if (deviceAssignmentSupported && vppAsset.isDeviceAssignable()) {
                    List<ManageLicenseResult> results = appleVppInterface
                            .manageLicenses(decryptedStoken, adamId, vppAsset.getPricingParam(),
                                    AssociationType.SERIAL_NUMBER, DisassociationType.NONE,
                                    Arrays.asList(deviceSerialNumber), null);

                    if (isLicenseAssignmentSuccessful(results)) {
                        LOGGER.debug(LOG_MSG_ASSIGNMENT_SUCCESSFUL_TO + device);
                        return true;
                    } else {
                        // When device-based assignment fails with error code 9602 or 9610, the
                        // method returns false without trying the user-based fallback. Any other
                        // failure code falls through to the user-based attempt below.
                        LOGGER.error(LOG_MSG_ASSIGNMENT_FAILED_TO + device + results.get(0));

                        // return if error code to prevent retry of user-based assignment
                        if (results.get(0).getErrorCode() == 9602 || results.get(0).getErrorCode() == 9610) {
                            return false;
                        }
                    }
                }
                // try user-based assignment
                if (StringUtils.isEmpty(clientUserIdStr)) {
                    return false;
                }
                List<ManageLicenseResult> results = appleVppInterface
                        .manageLicenses(decryptedStoken, adamId, vppAsset.getPricingParam(),
                                AssociationType.CLIENT_USER_ID_STR, DisassociationType.NONE,
                                Arrays.asList(clientUserIdStr), null);

                if (isLicenseAssignmentSuccessful(results)) {
                    LOGGER.debug(LOG_MSG_ASSIGNMENT_SUCCESSFUL_TO_USER_OF + device);
                    return true;
                } else {
                    LOGGER.error(LOG_MSG_ASSIGNMENT_FAILED_TO_USER_OF + device + results.get(0));
                    return false;
                }

            } else if ("user".equals(assignmentMode)) {
                // try user-based assignment
                if (StringUtils.isNotEmpty(clientUserIdStr)) {
                    List<ManageLicenseResult> results = appleVppInterface
                            .manageLicenses(decryptedStoken, adamId, vppAsset.getPricingParam(),
                                    AssociationType.CLIENT_USER_ID_STR, DisassociationType.NONE,
                                    Arrays.asList(clientUserIdStr), null);

                    if (isLicenseAssignmentSuccessful(results)) {
                        LOGGER.debug(LOG_MSG_ASSIGNMENT_SUCCESSFUL_TO_USER_OF + device);
                        return true;
                    } else {
                        LOGGER.error(LOG_MSG_ASSIGNMENT_FAILED_TO_USER_OF + device + results.get(0));

                        // return if error code to prevent retry of device-based assignment
                        if (results.get(0).getErrorCode() == 9602 || results.get(0).getErrorCode() == 9610) {
                            return false;
                        }
                    }
                }

                // try device-based assignment
                if (!deviceAssignmentSupported || !vppAsset.isDeviceAssignable()) {
                    return false;
                }

                List<ManageLicenseResult> results = appleVppInterface
                        .manageLicenses(decryptedStoken, adamId, vppAsset.getPricingParam(),
                                AssociationType.SERIAL_NUMBER, DisassociationType.NONE,
                                Arrays.asList(deviceSerialNumber), null);

                if (isLicenseAssignmentSuccessful(results)) {
                    LOGGER.debug(LOG_MSG_ASSIGNMENT_SUCCESSFUL_TO + device);
                    return true;
                } else {
                    LOGGER.error(LOG_MSG_ASSIGNMENT_FAILED_TO + device + results.get(0));
                    return false;
                }
            }
            return false;
        } catch (Exception e) {
            ExceptionConstants
                    .handleKnownException(LOGGER, e, "VPP license assignment failed");
            return false;
        }
    }

    /**
     * Checks if the license assignment was successful
     *
     * @param results The result list of the API call.
     * @return true if the assignment status is good, false otherwise.
     */
    protected boolean isLicenseAssignmentSuccessful(List<ManageLicenseResult> results) {
        // Success means an empty result list, or a first result with code 0 or 9616. Only the
        // first result is inspected, because every call in this class sends a single serial number
        // or client user id.
        return results.isEmpty()
                || results.get(0).getErrorCode() == 0
                || results.get(0).getErrorCode() == 9616;
    }

    /**
     * Checks if the license unassignment was successful
     *
     * @param results The result list of the API call.
     * @return true if the unassignment status is good, false otherwise.
     */
    protected boolean isLicenseUnassignmentSuccessful(List<ManageLicenseResult> results) {
        // Unassignment accepts more codes than assignment: 0, 9619, 9610 and 9602 all count as
        // success. Callers then delete the cached license row, so any code added here also removes
        // the cache entry.
        return results.isEmpty()
                || results.get(0).getErrorCode() == 0
                || results.get(0).getErrorCode() == 9619
                || results.get(0).getErrorCode() == 9610
                || results.get(0).getErrorCode() == 9602;
    }

    /**
     * Checks if the device is an iOS or a macOS device.
     *
     * @param device The device.
     * @return true, is the device is iOS / macOS device.
     */
    protected boolean isAppleOsPlatform(Device device) {
        // Both checks call getOs(), so a device without an OS object throws here.
        return device.getOs().isIosPlatform() || device.getOs().isMacOsPlatform();
    }
}
