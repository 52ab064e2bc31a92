/*
 * Serves the Apple VPP work of the session's current customer, fetching the customer and its
 * encrypted s-token property from the session information on each call. Calls to Apple go through
 * the injected web-service interface, and in most methods a heavy-load answer is turned by
 * heavyLoad into a stored retry-after property plus a plain web-service exception; isVppAvailable
 * later consults that property. Licenses and VPP users are cached in the database, keyed by a
 * SHA-256 hash of the s-token, and refreshed with a since-modified token that is saved only after
 * the cache merge. Assets live only in this instance, so getAssetByAdamId and getSupportedApps see
 * what the last getAssets or refreshAssets read.
 */
package com.dalvavio.mobilecontrol.server.session.service.applevpp;

import com.dalvavio.mobilecontrol.server.commons.applevpp.AppleVppMultiRegistration;
import com.dalvavio.mobilecontrol.server.commons.applevpp.AppleVppMultiRegistrationException;
import com.dalvavio.mobilecontrol.server.commons.applevpp.AppleVppUser;
import com.dalvavio.mobilecontrol.server.commons.applevpp.AppleVppWebserviceInterface;
import com.dalvavio.mobilecontrol.server.commons.applevpp.applevppuser.AppleVppUserDAO;
import com.dalvavio.mobilecontrol.server.commons.applevpp.dbcache.SinceModifiedTokenForRequest;
import com.dalvavio.mobilecontrol.server.commons.applevpp.dbcache.SinceModifiedTokenForRequestDAO;
import com.dalvavio.mobilecontrol.server.commons.applevpp.dbcache.SinceModifiedTokenForRequestPK;
import com.dalvavio.mobilecontrol.server.commons.applevpp.dbcache.SinceModifiedTokenRequest;
import com.dalvavio.mobilecontrol.server.commons.applevpp.dbcache.VppLicense;
import com.dalvavio.mobilecontrol.server.commons.applevpp.dbcache.VppLicenseDAO;
import com.dalvavio.mobilecontrol.server.commons.applevpp.dbcache.VppUser;
import com.dalvavio.mobilecontrol.server.commons.applevpp.dbcache.VppUserDAO;
import com.dalvavio.mobilecontrol.server.commons.applevpp.dbcache.VppUserPK;
import com.dalvavio.mobilecontrol.server.commons.applevpp.exception.AppleVPPException;
import com.dalvavio.mobilecontrol.server.commons.applevpp.exception.AppleVPPHeavyLoadException;
import com.dalvavio.mobilecontrol.server.commons.applevpp.exception.AppleVPPWebserviceInterfaceException;
import com.dalvavio.mobilecontrol.server.commons.applevpp.json.AssociationType;
import com.dalvavio.mobilecontrol.server.commons.applevpp.json.DisassociationType;
import com.dalvavio.mobilecontrol.server.commons.applevpp.json.entities.AssetJson;
import com.dalvavio.mobilecontrol.server.commons.applevpp.json.entities.ErrorCode;
import com.dalvavio.mobilecontrol.server.commons.applevpp.json.entities.ManageLicenseResult;
import com.dalvavio.mobilecontrol.server.commons.applevpp.json.entities.VppUserJson;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerDAO;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.exception.MailerException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.OperationFailedException;
import com.dalvavio.mobilecontrol.server.commons.http.HttpConnectionFactory;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ServiceExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.commons.ldap.LdapServerConfig;
import com.dalvavio.mobilecontrol.server.commons.mail.Mailer;
import com.dalvavio.mobilecontrol.server.commons.mail.template.AppleVppMailContent;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.App;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.AppDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.AppType;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.JacksonObjectMapperTools;
import com.dalvavio.mobilecontrol.server.commons.tools.MdmUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.MessageUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.aes.AES;
import com.dalvavio.mobilecontrol.server.commons.user.User;
import com.dalvavio.mobilecontrol.server.commons.user.UserDAO;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.enterprise.context.Dependent;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.jboss.logging.Logger;

/**
 * The Apple VPP functions of the current customer of the session: its s-token, the assets of its
 * VPP account, the local cache of licenses and VPP users, and the registration, invitation and
 * retirement of its Apple VPP users.
 */
@Dependent
@Interceptors({DebugMethodCallInterceptor.class, ServiceExceptionInterceptor.class})
public class AppleVppService implements Serializable {

    private static final long serialVersionUID = -2399360434578733962L;

    private static final Logger LOGGER = Logger.getLogger(AppleVppService.class);

    // Customer property names: the encrypted s-token, the store country used for App Store
    // lookups, and the epoch-millisecond time before which Apple asked not to be called.
    private static final String PROPERTY_STOKEN = "apple.vpp.stoken";
    private static final String PROPERTY_STOKEN_COUNTRY = "apple.vpp.stoken.country";
    private static final String PROPERTY_RETRY_AFTER = "apple.vpp.retryAfter";

    // Apple VPP error numbers of a s-token that Apple no longer accepts
    private static final List<Integer> INVALID_STOKEN_ERRORS = Arrays.asList(ErrorCode.LOGIN_REQUIRED, ErrorCode.STOKEN_EXPIRED, ErrorCode.INVALID_STOKEN);

    // Supplies the current customer id, the customer with its properties, and the logged-in user
    // name passed to the DAO writes.
    @Inject
    private SessionInformation sessionInformation;

    // Derives the per-customer AES key used for the s-token and the LDAP configuration.
    @Inject
    private MdmSystemConfiguration config;

    @Inject
    private CustomerDAO customerDAO;

    @Inject
    private UserDAO userDAO;

    @Inject
    private AppDAO appDAO;

    @Inject
    private AppleVppWebserviceInterface appleVppInterface;

    @Inject
    private AppleVppMultiRegistration appleVppMultiRegistration;

    @Inject
    private AppleVppUserDAO appleVppUserDAO;

    @Inject
    private VppUserDAO vppUserDAO;

    @Inject
    private VppLicenseDAO vppLicenseDAO;

    @Inject
    private SinceModifiedTokenForRequestDAO mtokenDAO;

    @Inject
    private Mailer mailer;

    // Opens the HTTP connection for the App Store lookup in getVppAppMetadata.
    @Inject
    private HttpConnectionFactory httpConnectionFactory;

    // assets of the VPP account, as last read by refreshAssets
    private transient List<AssetJson> assets;

    // Only checks that the property is present and not blank. It neither decrypts the token nor
    // asks Apple, so an expired token still counts.
    public boolean hasStoken() {
        return StringUtils.isNotBlank(getCustomer().getPropertyValue(PROPERTY_STOKEN));
    }

    /**
     * @return true if the customer has a s-token and Apple did not ask to wait (retry-after) past now
     */
    public boolean isVppAvailable() {
        final Customer customer = getCustomer();
        if (StringUtils.isBlank(customer.getPropertyValue(PROPERTY_STOKEN))) {
            return false;
        }
        // NumberUtils.toLong gives 0 for a missing or non-numeric value, which lies in the past
        // and so does not block. Example: if heavyLoad stored now plus 60000, this returns false
        // for the next minute.
        final long retryAfter = NumberUtils.toLong(customer.getPropertyValue(PROPERTY_RETRY_AFTER), 0L);
        if (retryAfter > System.currentTimeMillis()) {
            LOGGER.info("Apple VPP is not available until " + new Date(retryAfter));
            return false;
        }
        return true;
    }

    /**
     * @return true if Apple rejects the stored s-token (login required, expired or invalid)
     */
    public boolean isStokenInvalidOnAppleSide() {
        // Any successful read means Apple accepts the token. The returned assets are discarded and
        // the assets field is left untouched.
        try {
            appleVppInterface.getAssets(decryptStoken(getCustomer()), false);
            return false;
        } catch (AppleVPPException e) {
            // Only the error numbers in INVALID_STOKEN_ERRORS count as invalid; any other Apple
            // error answers false.
            return isInvalidStokenError(e);
        } catch (Exception e) {
            // Network, heavy-load and decryption failures (decryptStoken throws
            // IllegalStateException) all answer false, so a false here does not prove Apple
            // reached a verdict.
            LOGGER.warn("could not check the s-token at the Apple VPP service: " + e.getMessage());
            LOGGER.debug("Stacktrace of caught error", e);
            return false;
        }
    }

    /**
     * @param sToken a new, not encrypted s-token
     * @return true if the Apple VPP service accepts the s-token
     */
    public boolean checkStokenValid(final String sToken) {
        try {
            // Checks the raw token passed in, not the stored one, and touches neither the cache
            // nor the retry-after property.
            appleVppInterface.getAssets(sToken, false);
            return true;
        } catch (AppleVPPException e) {
            LOGGER.info("Apple VPP service rejects the s-token: " + e.getErrorCode());
            return false;
        } catch (AppleVPPWebserviceInterfaceException | AppleVPPHeavyLoadException e) {
            LOGGER.warn("could not check the s-token at the Apple VPP service: " + e.getMessage());
            LOGGER.debug("Stacktrace of caught error", e);
            return false;
        }
    }

    /**
     * @param sToken a new, not encrypted s-token
     * @return true if the customer has no Apple VPP users yet, or if the VPP account of the new
     *         s-token knows at least one of them (the s-token belongs to the same account)
     */
    public boolean checkTokenBelongsToExistingUsers(final String sToken)
            throws AppleVPPWebserviceInterfaceException, AppleVPPException, AppleVPPHeavyLoadException {
        // Client user id strings of the Apple VPP users stored locally for the current customer.
        final List<String> existing = appleVppUserDAO.findClientIdUserStrsByCustomerId(sessionInformation.getCurrentCustomerId());
        if (existing.isEmpty()) {
            return true;
        }
        // A new since-modified token that is never saved; it is built the way
        // loadSinceModifiedToken builds one when none is stored, and it is discarded after the
        // call.
        final SinceModifiedTokenForRequest fullFetch = new SinceModifiedTokenForRequest();
        final Set<String> known = appleVppInterface.getVppUsers(sToken, fullFetch).stream()
                .map(VppUserJson::getClientUserIdStr)
                .collect(Collectors.toSet());
        // One shared id is enough. Example: stored ids {a, b} and Apple ids {b, c} give true,
        // while Apple ids {c} alone give false.
        return existing.stream().anyMatch(known::contains);
    }

    /**
     * @return true unless the customer's users come from LDAP without a mapped e-mail field
     */
    public boolean hasLdapEmailField() {
        final Customer customer = getCustomer();
        // Any mode other than "external", including a missing property, needs no LDAP field and
        // returns true.
        if (!"external".equals(customer.getPropertyValue("general.usermanagement.mode"))) {
            return true;
        }
        // Declared outside the try so that the finally block can clear the key even when the LDAP
        // read throws.
        byte[] aesKey = null;
        try {
            aesKey = config.generateCustomerSpecificKey(customer.getCustomerId());
            final LdapServerConfig ldapServerConfig = CustomerUtils.getLdapServerConfig(customer, aesKey);
            // A missing LDAP configuration and a blank e-mail field mapping both give false.
            return ldapServerConfig != null && StringUtils.isNotBlank(ldapServerConfig.getFieldEmailAddress());
        } catch (Exception e) {
            LOGGER.error("could not read the LDAP configuration of " + customer, e);
            return false;
        } finally {
            // Clears the key bytes whether or not the read succeeded.
            CommonUtilities.clearByteArrays(aesKey);
        }
    }

    /**
     * @param useCache true to return the assets already read, if any
     */
    public List<AssetJson> getAssets(final boolean useCache)
            throws AppleVPPWebserviceInterfaceException, AppleVPPException {
        // A null field means nothing has been read yet or clearCache has run, so the service is
        // called even when useCache is true.
        if (!useCache || assets == null) {
            refreshAssets();
        }
        // Returns the field's list itself, not a copy; a later refresh assigns a new list and does
        // not change this one.
        return assets;
    }

    public void refreshAssets() throws AppleVPPWebserviceInterfaceException, AppleVPPException {
        try {
            // The field is assigned only after the call returns, so on any exception the previous
            // assets stay in place.
            assets = appleVppInterface.getAssets(decryptStoken(getCustomer()), true);
        } catch (AppleVPPHeavyLoadException e) {
            // heavyLoad records the retry-after time on the customer and returns the exception to
            // throw, so the signature needs no heavy-load type.
            throw heavyLoad(e);
        }
    }

    /**
     * @return the asset of the adam id among the assets read last, or null
     */
    public AssetJson getAssetByAdamId(final String adamId) {
        // Reads only the in-memory list: before any getAssets or refreshAssets, or after
        // clearCache, every lookup gives null.
        if (assets == null) {
            return null;
        }
        return assets.stream().filter(asset -> StringUtils.equals(adamId, asset.getAdamIdStr())).findFirst().orElse(null);
    }

    /**
     * @return the apps of the customer from the App Store whose adam id is an asset of the VPP account
     */
    public List<App> getSupportedApps() {
        // Only the App Store link apps of the current customer are candidates.
        final List<App> apps = appDAO.listByTypes(sessionInformation.getCurrentCustomerId(),
                Arrays.asList(AppType.iosLink, AppType.macosLink));
        // Each app link is reduced to its store id and matched against the cached assets, so when
        // no assets have been read the result is empty.
        return apps.stream()
                .filter(app -> getAssetByAdamId(MdmUtils.extractAppStoreIdFromLink(app.getFileUrl())) != null)
                .collect(Collectors.toList());
    }

    /**
     * Updates the local license cache with the changes since the last update.
     */
    public void refreshLicenses() throws AppleVPPWebserviceInterfaceException, AppleVPPException {
        final String sToken = decryptStoken(getCustomer());
        final String sTokenHash = hashStoken(sToken);
        // Loads the saved since-modified token for this s-token hash and the LICENSES request, or
        // a new one keyed the same way.
        final SinceModifiedTokenForRequest mToken = loadSinceModifiedToken(sTokenHash, SinceModifiedTokenRequest.LICENSES);
        try {
            // The same mToken object is passed to the service and saved afterwards, so whatever
            // state the call leaves in it becomes the start of the next refresh.
            vppLicenseDAO.merge(appleVppInterface.getLicenses(sToken, null, true, mToken), sTokenHash);
        } catch (AppleVPPHeavyLoadException e) {
            throw heavyLoad(e);
        }
        // Saved only after the merge. If the call or the merge throws, the old token stays and the
        // same changes are requested again next time.
        mtokenDAO.merge(mToken);
    }

    /**
     * Updates the local VPP user cache with the changes since the last update.
     */
    public void refreshUsers() throws AppleVPPWebserviceInterfaceException, AppleVPPException {
        final String sToken = decryptStoken(getCustomer());
        final String sTokenHash = hashStoken(sToken);
        // Follows the same sequence as refreshLicenses, but with its own token row keyed by USERS,
        // so users and licenses advance independently.
        final SinceModifiedTokenForRequest mToken = loadSinceModifiedToken(sTokenHash, SinceModifiedTokenRequest.USERS);
        try {
            vppUserDAO.merge(appleVppInterface.getVppUsers(sToken, mToken), sTokenHash);
        } catch (AppleVPPHeavyLoadException e) {
            throw heavyLoad(e);
        }
        mtokenDAO.merge(mToken);
    }

    /**
     * Brings the license cache up to date after licenses were assigned; failures are only logged.
     */
    public void updateLicenseAfterAssignment() {
        try {
            // Exceptions, heavy load included, are logged and not rethrown. The caller's
            // assignment result therefore stands, even if the cache lags until the next refresh.
            refreshLicenses();
        } catch (Exception e) {
            LOGGER.error("could not update the Apple VPP licenses after the assignment: " + e.getMessage());
            LOGGER.debug("Stacktrace of caught error", e);
        }
    }

    /**
     * Removes the cached licenses, VPP users and since-modified tokens of the customer's s-token,
     * so that the next refresh reads everything again.
     */
    public void clearCache() {
        // Decryption failure throws before anything is deleted. Because all three caches are keyed
        // by the hash of the current s-token, entries stored under another s-token are left alone.
        final String sTokenHash = hashStoken(decryptStoken(getCustomer()));
        vppUserDAO.deleteBySTokenHash(sTokenHash);
        vppLicenseDAO.deleteBySTokenHash(sTokenHash);
        mtokenDAO.deleteBySTokenHash(sTokenHash);
        // Also forgets the in-memory assets so that the next getAssets call reads from Apple.
        assets = null;
    }

    public List<VppLicense> getLicensesOfAppWithDeviceSerialNumberNotEmpty(final String adamId) {
        final Customer customer = getCustomer();
        // Without a stored s-token this returns an empty list instead of querying the cache with a
        // null hash.
        if (StringUtils.isBlank(customer.getPropertyValue(PROPERTY_STOKEN))) {
            return Collections.emptyList();
        }
        return vppLicenseDAO.listByAdamIdAndSerialNumberNotEmpty(hashStoken(decryptStoken(customer)), adamId);
    }

    public void deleteLicenseFromCacheByClientUserIdStr(final String clientUserIdStr, final String adamId) {
        // These delete helpers decrypt and hash the stored s-token on each call; when there is no
        // s-token, the hash handed to the DAO is null.
        vppLicenseDAO.deleteByClientUserIdStrAndAdamId(hashStoken(decryptStoken(getCustomer())), clientUserIdStr, adamId);
    }

    public void deleteLicenseFromCacheByLicenseId(final String licenseId) {
        vppLicenseDAO.deleteByLicenseId(hashStoken(decryptStoken(getCustomer())), licenseId);
    }

    public void deleteLicenseFromCacheBySerialNumberAndAdamId(final String serialNumber, final String adamId) {
        vppLicenseDAO.deleteBySerialNumberAndAdamId(hashStoken(decryptStoken(getCustomer())), serialNumber, adamId);
    }

    /**
     * Associates and disassociates licenses of the app at the Apple VPP service.
     */
    public List<ManageLicenseResult> managedLicenses(final String adamId, final String pricingParam,
                                                     final AssociationType associationType,
                                                     final DisassociationType disassociationType,
                                                     final List<String> associateList,
                                                     final List<String> disassociateList)
            throws AppleVPPWebserviceInterfaceException, AppleVPPException {
        try {
            // The lists are passed straight through and the local license cache is not changed
            // here; refreshLicenses or updateLicenseAfterAssignment brings it up to date.
            return appleVppInterface.manageLicenses(decryptStoken(getCustomer()), adamId, pricingParam,
                    associationType, disassociationType, associateList, disassociateList);
        } catch (AppleVPPHeavyLoadException e) {
            throw heavyLoad(e);
        }
    }

    /**
     * @return the Apple VPP users of the customer, each with its cached VPP user of the current s-token
     */
    public List<AppleVppUser> synchronizedList() {
        final Customer customer = getCustomer();
        // The hash is computed once for the whole list rather than once per user.
        final String sTokenHash = hashStoken(decryptStoken(customer));
        final List<AppleVppUser> users = appleVppUserDAO.list(customer.getCustomerId());
        for (AppleVppUser appleVppUser : users) {
            // Sets whatever the cache holds for this client id and hash, replacing any VPP user
            // already on the object.
            attachVppUser(appleVppUser, sTokenHash);
        }
        return users;
    }

    /**
     * @param userId      id of the user
     * @param synchronize true to attach the cached VPP user of the current s-token
     * @return the Apple VPP user of the user in the current customer
     */
    public AppleVppUser findByUserId(final Long userId, final boolean synchronize) {
        // Scoped to the session's customer, so a user of another customer is not matched.
        final AppleVppUser appleVppUser = appleVppUserDAO.findByUserIdAndCustomerId(userId, sessionInformation.getCurrentCustomerId());
        if (synchronize) {
            // Precondition for synchronize: the lookup must have found a user, since attachVppUser
            // reads its client id.
            attachVppUser(appleVppUser, hashStoken(decryptStoken(getCustomer())));
        }
        return appleVppUser;
    }

    /**
     * Creates and stores a not yet registered Apple VPP user for the user.
     */
    public AppleVppUser create(final Long userId) throws OperationFailedException {
        final User user;
        try {
            user = userDAO.getById(userId);
        } catch (ObjectNotFoundException | IllegalArgumentException e) {
            // Lookup failures are wrapped in OperationFailedException, the one checked type this
            // method declares.
            throw new OperationFailedException(e);
        }
        final AppleVppUser appleVppUser = new AppleVppUser();
        appleVppUser.setUser(user);
        appleVppUser.setCustomer(getCustomer());
        // Starts uninvited; sendInvitationToAppleVppUser sets the flag after the mail is sent.
        appleVppUser.setInvited(false);
        // A random UUID becomes the client user id that links the local record to its VPP user at
        // Apple and in the cache key.
        appleVppUser.setClientUserIdStr(UUID.randomUUID().toString());
        // Stored before any Apple call; saveAndRegister can register it afterwards.
        return appleVppUserDAO.save(appleVppUser, sessionInformation.getLoggedInUserName());
    }

    /**
     * Registers the Apple VPP user at the Apple VPP service and stores it with its invitation URL.
     */
    public AppleVppUser saveAndRegister(final AppleVppUser appleVppUser)
            throws AppleVPPWebserviceInterfaceException, AppleVPPException {
        final String sToken = decryptStoken(getCustomer());
        try {
            // Registers with the user's e-mail and the UUID client id. The answer becomes a
            // VppUser tagged with the s-token hash, so it matches the cache keys.
            final VppUser vppUser = VppUser.fromJson(appleVppInterface.registerVppUser(sToken,
                    appleVppUser.getClientUserIdStr(), appleVppUser.getUser().getEmail()), hashStoken(sToken));
            appleVppUser.setInviteUrl(vppUser.getInviteUrl());
            appleVppUser.setVppUser(vppUser);
        } catch (AppleVPPHeavyLoadException e) {
            throw heavyLoad(e);
        }
        // Saved only after a successful registration; on failure nothing is stored and the invite
        // URL stays unset.
        return save(appleVppUser);
    }

    /**
     * Registers the users that are not yet registered and mails the invitation to those not yet invited.
     */
    public void registerAndInviteUserList(final List<? extends User> users)
            throws AppleVPPWebserviceInterfaceException, AppleVppMultiRegistrationException {
        final Customer customer = getCustomer();
        final String sToken = decryptStoken(customer);
        // A customer without an s-token fails here with a web-service exception instead of passing
        // null to the registration.
        if (StringUtils.isBlank(sToken)) {
            throw new AppleVPPWebserviceInterfaceException("no Apple VPP s-token for " + customer);
        }
        // Registration, mailing and saving of each user happen inside AppleVppMultiRegistration.
        // It receives the decrypted token, its hash and a mail template in the customer's mail
        // language.
        appleVppMultiRegistration.registerUsersAndSendMail(users, appleVppInterface, sToken, hashStoken(sToken),
                new AppleVppMailContent(loadMessageUtils(customer)), sessionInformation.getLoggedInUserName(),
                customer.getPropertyValue("email.personalName"), customer, sessionInformation.getLoggedInUserName());
    }

    /**
     * Mails the invitation URL to the user and marks the Apple VPP user as invited.
     */
    public void sendInvitationToAppleVppUser(final AppleVppUser appleVppUser)
            throws OperationFailedException, MailerException {
        // A user that was never registered has no invite URL, so the mail is refused before any
        // template is built.
        if (appleVppUser == null || StringUtils.isEmpty(appleVppUser.getInviteUrl())) {
            throw new OperationFailedException("the Apple VPP user has no invitation URL");
        }
        final Customer customer = getCustomer();
        final AppleVppMailContent mailContent = new AppleVppMailContent(loadMessageUtils(customer));
        mailContent.setInvitationUrl(appleVppUser.getInviteUrl());
        final String[] recipients = new String[]{appleVppUser.getUser().getEmail()};
        final String personalName = customer.getPropertyValue("email.personalName");
        // The sender display name is used only when the customer property is set; otherwise the
        // overload without a name is called.
        if (StringUtils.isNotEmpty(personalName)) {
            mailer.sendHtmlMail(mailContent.buildEmailSubject(), mailContent.buildEmailContent(), recipients, personalName);
        } else {
            mailer.sendHtmlMail(mailContent.buildEmailSubject(), mailContent.buildEmailContent(), recipients);
        }
        // Set only after sendHtmlMail returns, so a MailerException leaves the user uninvited and
        // unsaved.
        appleVppUser.setInvitationDate(new Date());
        appleVppUser.setInvited(true);
        save(appleVppUser);
    }

    public long countDevicesForVppUser(final AppleVppUser appleVppUser) {
        return vppUserDAO.countDevicesForVppUser(appleVppUser);
    }

    /**
     * Deletes the Apple VPP user (and an external or cloud user without devices), then retires it
     * at the Apple VPP service and drops its cached licenses.
     */
    public void deleteAndRetire(final AppleVppUser appleVppUser)
            throws AppleVPPWebserviceInterfaceException, AppleVPPException {
        final Customer customer = getCustomer();
        // Decrypted only when the property is present; without an s-token the user is deleted
        // locally and Apple is not contacted.
        final String sToken = StringUtils.isNotBlank(customer.getPropertyValue(PROPERTY_STOKEN)) ? decryptStoken(customer) : null;

        // The local delete comes first. If the retire call then throws, the record is already gone
        // and its cached licenses are kept.
        appleVppUserDAO.delete(appleVppUser, sessionInformation.getLoggedInUserName());

        if (StringUtils.isNotEmpty(sToken)) {
            try {
                appleVppInterface.retireVppUser(sToken, appleVppUser.getClientUserIdStr());
            } catch (AppleVPPHeavyLoadException e) {
                throw heavyLoad(e);
            }
            vppLicenseDAO.deleteLicensesOfRetiredUser(hashStoken(sToken), appleVppUser.getClientUserIdStr());
        }
    }

    /**
     * Reads name, bundle id, store URL, genres and platform of the App Store app from the store
     * lookup, in the s-token's store country and the given language.
     *
     * @return the metadata, or null if the app could not be looked up
     */
    public MetaDataResultJSON getVppAppMetadata(final String adamId, final Customer customer, final Locale locale) {
        // The adam id is appended directly to the configured lookup URL and later parameters start
        // with '&', so the configured URL must end where the id value begins. Example: base +
        // 12345 + &country=de + &lang=de_de.
        final StringBuilder url = new StringBuilder(config.getCoreItunesStoreLookupUrl()).append(adamId);
        final String country = customer.getPropertyValue(PROPERTY_STOKEN_COUNTRY);
        if (StringUtils.isNotEmpty(country)) {
            url.append("&country=").append(country);
        }
        if (locale != null) {
            // Locale.toString gives forms like de_DE, sent as de_de; Locale.ROOT keeps the
            // lowercasing independent of the server's default locale.
            url.append("&lang=").append(locale.toString().toLowerCase(Locale.ROOT));
        }

        // Declared outside the try so that finally can close it; it stays null on the early
        // return, which closeQuietly accepts.
        InputStream in = null;
        try {
            final HttpURLConnection conn = httpConnectionFactory.openHttpConnection(url.toString(), false);
            conn.setRequestMethod("GET");
            conn.setUseCaches(false);
            // Reading the response code sends the request; any status other than 200 gives null.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LOGGER.error("could not look up adamId " + adamId + ", response code is " + conn.getResponseCode());
                return null;
            }
            in = conn.getInputStream();
            // path returns a missing node rather than null when there is no results field, and its
            // size is 0, so such a reply also ends in the count check.
            final JsonNode results = JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.readTree(in).path("results");
            // Exactly one hit is required; zero hits and several hits both yield null.
            if (results.size() != 1) {
                LOGGER.error("found " + results.size() + " apps in the store for adamId " + adamId);
                return null;
            }
            // Unknown store fields are skipped because of the class-level ignoreUnknown.
            return JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.treeToValue(results.get(0), MetaDataResultJSON.class);
        } catch (Exception e) {
            // Failures during the request and parsing are logged and turned into null rather than
            // thrown.
            LOGGER.error("could not look up adamId " + adamId, e);
            return null;
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    /**
     * Saves the Apple VPP user and gives the caller's instance the new version, so that callers
     * that keep their instance can save it again.
     */
    private AppleVppUser save(final AppleVppUser appleVppUser) {
        final AppleVppUser saved = appleVppUserDAO.save(appleVppUser, sessionInformation.getLoggedInUserName());
        // Only the tan is copied back; any other field the save changed is visible only on the
        // returned object.
        appleVppUser.setTan(saved.getTan());
        return saved;
    }

    private Customer getCustomer() {
        // Called by most public methods, so each one reads the customer and its properties from
        // the session at that moment.
        return sessionInformation.getCurrentCustomerWithProperties();
    }

    private void attachVppUser(final AppleVppUser appleVppUser, final String sTokenHash) {
        // The cache key is the client user id plus the s-token hash, so a VPP user cached under
        // another s-token is not attached.
        final VppUserPK key = new VppUserPK();
        key.setClientUserIdStr(appleVppUser.getClientUserIdStr());
        key.setsTokenHash(sTokenHash);
        appleVppUser.setVppUser(vppUserDAO.find(key));
    }

    private SinceModifiedTokenForRequest loadSinceModifiedToken(final String sTokenHash, final SinceModifiedTokenRequest request) {
        final SinceModifiedTokenForRequestPK key = new SinceModifiedTokenForRequestPK();
        key.setSinceModifiedTokenRequest(request);
        key.setsTokenHash(sTokenHash);
        SinceModifiedTokenForRequest token = mtokenDAO.find(key);
        if (token == null) {
            // no token yet: the first request reads everything
            token = new SinceModifiedTokenForRequest();
            // The key is set so that mtokenDAO.merge later stores the token under this hash and
            // request type.
            token.setId(key);
        }
        return token;
    }

    /**
     * @return the not encrypted s-token of the customer, or null if it has none
     */
    private String decryptStoken(final Customer customer) {
        final String encrypted = customer.getPropertyValue(PROPERTY_STOKEN);
        // Blank and missing properties both give null, which hashStoken passes on as null.
        if (StringUtils.isBlank(encrypted)) {
            return null;
        }
        byte[] aesKey = null;
        try {
            // The key is derived from the customer id on each call.
            aesKey = config.generateCustomerSpecificKey(customer.getCustomerId());
            // The decrypted bytes are read as UTF-8.
            return new String(AES.decodeAndDecrypt(encrypted, aesKey), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Failures become an unchecked IllegalStateException, which the checked exceptions
            // declared by the callers do not cover.
            throw new IllegalStateException("could not decrypt the Apple VPP s-token of " + customer, e);
        } finally {
            // Clears the key bytes whether or not decryption succeeded.
            CommonUtilities.clearByteArrays(aesKey);
        }
    }

    static String hashStoken(final String sToken) {
        // The cache tables are keyed by this value rather than by the token. Example: any token
        // maps to the 44-character Base64 form of its 32-byte SHA-256 digest, and null stays null.
        return sToken == null ? null : Base64.encodeBase64String(DigestUtils.sha256(sToken));
    }

    private static boolean isInvalidStokenError(final AppleVPPException e) {
        // Example: an exception with error number ErrorCode.STOKEN_EXPIRED gives true, while one
        // without an error code gives false.
        return e.getErrorCode() != null && INVALID_STOKEN_ERRORS.contains(e.getErrorCode().getErrorNumber());
    }

    private AppleVPPWebserviceInterfaceException heavyLoad(final AppleVPPHeavyLoadException e) {
        // An absolute time in epoch milliseconds, stored as a decimal string under
        // apple.vpp.retryAfter for isVppAvailable to compare with the clock.
        final long retryAfter = e.getRetryAfterDateMillis();
        LOGGER.error("Apple Vpp wants us to wait because of heavy load. We retry after " + new Date(retryAfter));
        // Persisted for the session's current customer before the exception is returned, so later
        // isVppAvailable calls report unavailable until that time.
        customerDAO.insertOrUpdateCustomerProperty(sessionInformation.getCurrentCustomerId(), PROPERTY_RETRY_AFTER,
                String.valueOf(retryAfter), sessionInformation.getLoggedInUserName());
        // Returned rather than thrown, so callers write throw heavyLoad(e) and the compiler sees
        // the branch end.
        return new AppleVPPWebserviceInterfaceException("Webservice answered with retry-after header", e);
    }

    private static MessageUtils loadMessageUtils(final Customer customer) {
        // Falls back to "en" when the customer has no default mail language property.
        return new MessageUtils(CustomerUtils.getPropertyValueOrDefault(customer, "email.default.language", "en"));
    }

    /**
     * An app as the App Store lookup describes it.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class MetaDataResultJSON implements Serializable {

        private static final long serialVersionUID = 8140036339296217412L;

        // "software" for iOS apps, "mac-software" for macOS apps
        private String kind;
        /**
         * The field names match the keys of the App Store lookup JSON, so Jackson binds them by
         * name through the setters.
         */
        private String trackName;
        private String bundleId;
        private String trackViewUrl;
        /**
         * Starts as an empty list, so a reply without genres leaves it empty; an explicit null in
         * the JSON would still set null.
         */
        private List<String> genres = new ArrayList<>();

        public String getKind() {
            return kind;
        }

        public void setKind(String kind) {
            this.kind = kind;
        }

        public String getTrackName() {
            return trackName;
        }

        public void setTrackName(String trackName) {
            this.trackName = trackName;
        }

        public String getBundleId() {
            return bundleId;
        }

        public void setBundleId(String bundleId) {
            this.bundleId = bundleId;
        }

        public String getTrackViewUrl() {
            return trackViewUrl;
        }

        public void setTrackViewUrl(String trackViewUrl) {
            this.trackViewUrl = trackViewUrl;
        }

        public List<String> getGenres() {
            return genres;
        }

        public void setGenres(List<String> genres) {
            this.genres = genres;
        }

        /**
         * getName, getUrl and getGenreNames return the same values as the track and genre getters,
         * under other names.
         */
        public String getName() {
            return trackName;
        }

        public String getUrl() {
            return trackViewUrl;
        }

        public List<String> getGenreNames() {
            return genres;
        }

        public OsPlatform getOsPlatform() {
            // Any kind other than "mac-software", including null, counts as iOS.
            return "mac-software".equals(kind) ? OsPlatform.macos : OsPlatform.ios;
        }

        public AppType getAppType() {
            // Same rule as getOsPlatform: only "mac-software" gives macosLink.
            return "mac-software".equals(kind) ? AppType.macosLink : AppType.iosLink;
        }
    }
}
