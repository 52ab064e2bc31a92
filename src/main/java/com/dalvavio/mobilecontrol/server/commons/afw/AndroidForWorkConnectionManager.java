/*
 * Connects a customer's device management to Google's Android enterprise and Admin Directory APIs.
 * It finds, creates and deletes Google users, pushes per-user app configurations and product sets,
 * changes app licenses, installs and device policies, and mirrors the enterprise's approved Play
 * products into local ApprovedAfwApp rows. Most methods load the Customer with its properties,
 * read the enterprise id and credentials from them, build a fresh client and send requests one at
 * a time or in batches. Batch results reach the static nested callbacks, which log Google errors
 * and forward them to a bean instance. Customer-specific AES keys are derived per call and zeroed
 * in finally blocks.
 */
package com.dalvavio.mobilecontrol.server.commons.afw;

import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.api.client.googleapis.batch.BatchRequest;
import com.google.api.client.googleapis.batch.json.JsonBatchCallback;
import com.google.api.client.googleapis.json.GoogleJsonError;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClientRequest;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpTransport;
import com.google.api.services.androidenterprise.AndroidEnterprise;
import com.google.api.services.androidenterprise.AndroidEnterpriseRequest;
import com.google.api.services.androidenterprise.model.AdministratorWebToken;
import com.google.api.services.androidenterprise.model.AdministratorWebTokenSpec;
import com.google.api.services.androidenterprise.model.AdministratorWebTokenSpecPlaySearch;
import com.google.api.services.androidenterprise.model.AdministratorWebTokenSpecPrivateApps;
import com.google.api.services.androidenterprise.model.AdministratorWebTokenSpecStoreBuilder;
import com.google.api.services.androidenterprise.model.AdministratorWebTokenSpecWebApps;
import com.google.api.services.androidenterprise.model.AppRestrictionsSchema;
import com.google.api.services.androidenterprise.model.AuthenticationToken;
import com.google.api.services.androidenterprise.model.DeviceState;
import com.google.api.services.androidenterprise.model.DevicesListResponse;
import com.google.api.services.androidenterprise.model.Entitlement;
import com.google.api.services.androidenterprise.model.GroupLicense;
import com.google.api.services.androidenterprise.model.GroupLicenseUsersListResponse;
import com.google.api.services.androidenterprise.model.Install;
import com.google.api.services.androidenterprise.model.ManagedConfiguration;
import com.google.api.services.androidenterprise.model.Policy;
import com.google.api.services.androidenterprise.model.Product;
import com.google.api.services.androidenterprise.model.ProductSet;
import com.google.api.services.androidenterprise.model.ProductsListResponse;
import com.google.api.services.directory.Directory;
import com.google.api.services.directory.model.User;
import com.google.api.services.directory.model.UserName;
import com.google.api.services.directory.model.Users;
import com.google.common.collect.Sets;
import com.dalvavio.mobilecontrol.server.commons.afw.playstore.AndroidForWorkPlaystoreService;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerDAO;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer_;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.errorhandling.RetryHandler;
import com.dalvavio.mobilecontrol.server.commons.events.CentralEvent;
import com.dalvavio.mobilecontrol.server.commons.events.EventData;
import com.dalvavio.mobilecontrol.server.commons.events.EventGenerator;
import com.dalvavio.mobilecontrol.server.commons.events.OnPremEvent;
import com.dalvavio.mobilecontrol.server.commons.exception.DecryptionException;
import com.dalvavio.mobilecontrol.server.commons.exception.EncryptionException;
import com.dalvavio.mobilecontrol.server.commons.exception.ManagedObjectPartOfTaskBundleException;
import com.dalvavio.mobilecontrol.server.commons.exception.MissingPlaceholderValueException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ServiceExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectUtils;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject_;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.BeanManagerUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.ProfilePersonalizer;
import com.dalvavio.mobilecontrol.server.commons.tools.aes.AES;
import com.dalvavio.mobilecontrol.server.commons.user.UserDAO;
import com.dalvavio.mobilecontrol.server.commons.user.UserUtils;
import com.dalvavio.mobilecontrol.server.commons.user.User_;
import com.dalvavio.mobilecontrol.server.commons.user.cloud.CloudUser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.ejb.Asynchronous;
import javax.ejb.SessionContext;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.enterprise.event.Event;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.persistence.NoResultException;

import org.apache.commons.codec.digest.Crypt;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.ejb3.annotation.TransactionTimeout;
import org.jboss.logging.Logger;

@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({DebugMethodCallInterceptor.class, ServiceExceptionInterceptor.class})
public class AndroidForWorkConnectionManager extends AbstractAndroidForWorkConnectionManager {

    // Prefix of customer property keys used as event locks. The full key appends the app
    // identifier without the product prefix, so product "app:com.example.mail" gives
    // "event.lock.requiredAppNotApproved.com.example.mail". The approved-app refresh deletes these
    // keys for every product that is currently approved.
    private static final String EVENT_LOCK_PREFIX = "event.lock.requiredAppNotApproved.";

    // Product id of the secure email app. checkRequestAppRestrictionSchema handles it specially:
    // its restriction schema is requested only when a schema property is already stored.
    public static final String DALVAVIO_SECURE_EMAIL_PRODUCT_ID = "app:com.dalvavio.sse";

    // Count (1) and delay (50) passed to the retry handler whenever app configurations and the
    // product set are pushed to a Google user. The delay is in whatever unit the handler uses.
    public static final int RETRY_DELAY_EXECUTE_REQUEST = 50;
    public static final int RETRY_AMOUNT_EXECUTE_REQUEST = 1;

    public static final int MAX_BATCH_REQUEST_COUNT = 1000;
    public static final String AFW_STORE_LAYOUT_PAGES_ENTERPRISE = "afw_store_layout_pages_enterprise";
    public static final String AFW_STORE_LAYOUT_PAGES_BUSINESS = "afw_store_layout_pages_business";
    public static final String AFW_STORE_LAYOUT_PAGES_TRAVEL = "afw_store_layout_pages_travel";
    public static final String AFW_STORE_LAYOUT_PAGES_PRODUCTIVITY = "afw_store_layout_pages_productivity";
    public static final String AFW_STORE_LAYOUT_PAGES_COMMUNICATION = "afw_store_layout_pages_communication";
    public static final String AFW_STORE_LAYOUT_PAGES_FINANCIAL = "afw_store_layout_pages_financial";
    public static final String AFW_STORE_LAYOUT_PAGES_MEDIA_AND_VIDEO = "afw_store_layout_pages_mediaAndVideo";
    public static final String AFW_STORE_LAYOUT_PAGES_SOCIAL = "afw_store_layout_pages_social";
    public static final String AFW_STORE_LAYOUT_PAGES_EDUCATION = "afw_store_layout_pages_education";
    public static final String AFW_STORE_LAYOUT_PAGES_UTILITIES = "afw_store_layout_pages_utilities";
    public static final String AFW_STORE_LAYOUT_PAGES_OTHER = "afw_store_layout_pages_other";

    private static final Logger LOGGER = Logger.getLogger(AndroidForWorkConnectionManager.class);
    // Only OAuth scope given to the service account credential built in readAdminSdkCredential. It
    // covers the Admin Directory user calls, which are the only calls made through
    // buildDirectory's client in this class.
    public static final Collection<String> SCOPES = Collections.unmodifiableCollection(Arrays.asList(
            "https://www.googleapis.com/auth/admin.directory.user"
    ));

    // Google product ids are the package name with this prefix. extractRegularAppIdentifier strips
    // it and prependAppIdentifierPrefix adds it, so callers of install and uninstall may pass
    // either form.
    private static final String PRODUCT_ID_PREFIX = "app:";

    // Product set behavior that makes every product the enterprise has approved available to a
    // user. It is sent after configuration pushes and with each device policy update.
    public static final String PRODUCT_SET_BEHAVIOR_ALLAPPROVED = "allApproved";

    @Inject
    protected MdmSystemConfiguration config;

    @Inject
    protected CustomerDAO customerDAO;

    @Inject
    protected UserDAO userDAO;

    @Inject
    protected ApprovedAfwAppDAO approvedAfwAppDAO;

    @Inject
    protected RetryHandler retryHandler;

    @Inject
    protected AndroidForWorkPlaystoreService androidForWorkPlaystoreService;

    // Used to get this bean's own container proxy (see refreshApprovedAfwApps), so that the
    // transaction and asynchronous annotations on the called method take effect.
    @Resource
    private SessionContext sc;

    // Both qualifiers sit on the injection point, so CDI observers qualified with either, both or
    // neither of them receive the fired EventData. The same instance is handed to the superclass
    // through getEventQueue.
    @Inject
    @OnPremEvent
    @CentralEvent
    protected Event<EventData> eventDataEvents;

    /**
     * queries the user with the given email address, returns null, if no such user can be found
     */
    public User queryAfwUserByEmail(Long customerId, String email) throws IOException {

        LOGGER.debug("queryAfwUserByEmail()");

        // The properties are fetched with the customer because buildDirectory reads the
        // credentials from them, and the domain filter below reads the domain from them.
        Customer customer = customerDAO.getById(customerId, Customer_.customerProperties);
        Directory directory = buildDirectory(customer);

        Directory.Users.List listRequest = directory.users().list();

        // The search is limited to the customer's configured domain, with the query
        // "email=<address>" and at most one result. If several users match, only the first one
        // returned is used; an absent or empty users list yields null.
        listRequest.setMaxResults(1);
        listRequest.setQuery("email=" + email);
        listRequest.setDomain(customer.getPropertyValue("android.afw.domain"));

        Users usersResponse = executeRequest(listRequest, customer);
        List<User> users = usersResponse.getUsers();

        if (CollectionUtils.isNotEmpty(users)) {
            return users.get(0);
        } else {
            return null;
        }
    }

    /**
     * queries the user with the given google id (object id),
     * returns null, if no such user can be found
     */
    public User queryAfwUserByGoogleId(Long customerId, String googleId) throws IOException {

        LOGGER.debug("queryAfwUserByGoogleId()");

        User user = null;

        // Exceptions from loading the customer or building the directory are not caught here.
        // IOExceptions that are not JSON error responses, such as transport failures, also
        // propagate unchanged.
        try {
            Customer customer = customerDAO.getById(customerId, Customer_.customerProperties);
            Directory directory = buildDirectory(customer);

            user = executeRequest(directory.users().get(googleId), customer);
        } catch (GoogleJsonResponseException googleJsonException) {
            // if it is a 404 error, we only return null, otherwise we rethrow the exception,
            // because an unexpected error occurred
            if (404 != googleJsonException.getStatusCode()) {
                throw googleJsonException;
            }
        }
        return user;
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public User createAfwUser(Long customerId, String firstName, String lastName, String email,
                              byte[] password) throws IOException {
        LOGGER.trace("createAfwUser()");

        Customer customer = customerDAO.getById(customerId, Customer_.customerProperties);
        Directory directory = buildDirectory(customer);

        // The password is hashed locally with Crypt.crypt, and the hash function is declared as
        // "crypt", so the plain password bytes are not placed in the request. This method leaves
        // the password array untouched; the caller owns it.
        User googleAfwUser = new User();
        googleAfwUser.setName(new UserName().setFamilyName(lastName).setGivenName(firstName));
        googleAfwUser.setPrimaryEmail(email);
        googleAfwUser.setHashFunction("crypt");
        googleAfwUser.setPassword(Crypt.crypt(password));

        User result = executeRequest(directory.users().insert(googleAfwUser), customer);
        LOGGER.debug("new afw user \"" + AdditionalStringUtils.obfuscate(result.getPrimaryEmail())
                + "\" successfully created for customer with id " + customerId);
        return result;
    }

    // MANDATORY makes the container reject a call that has no active transaction, so the user
    // changes below always join the caller's transaction.
    @TransactionAttribute(TransactionAttributeType.MANDATORY)
    public void createEmmManagedUserIfNecessary(Long userId, Long customerId) throws IOException,
            AFWOperationFailedException {
        Customer customer = customerDAO.getById(customerId, Customer_.customerProperties);
        // A customer without managed Google accounts gets an AFWOperationFailedException here.
        // deleteEmmManagedUser handles the same case by simply returning.
        if (!CustomerUtils.isAfwManagedGoogleAccountsConfigured(customer)) {
            throw new AFWOperationFailedException("given customer is not afw managed google account configured");
        }
        com.dalvavio.mobilecontrol.server.commons.user.User user =
                userDAO.getByIdWithOwnerCheck(userId, customerId, User_.userProperties);
        if (!UserUtils.isAfwEmmManagedAccount(user)) {
            // user is not an afw emm managed google account, we have to create it
            String accountId = UUID.randomUUID().toString();
            String enterpriseId = customer.getPropertyValue("android.afw.enterpriseId");
            AndroidEnterprise enterprise = buildAndroidEnterprise(customer);
            com.google.api.services.androidenterprise.model.User googleAfwUser =
                    new com.google.api.services.androidenterprise.model.User();
            googleAfwUser.setAccountIdentifier(accountId);
            googleAfwUser.setAccountType("userAccount");
            googleAfwUser.setManagementType("emmManaged");
            AndroidEnterprise.Users.Insert insert = enterprise.users().insert(enterpriseId, googleAfwUser);

            // create user on Google side
            com.google.api.services.androidenterprise.model.User result = executeRequest(insert, customer);

            // write google id and account identifier as user properties
            user.setProperty("google_user_id", result.getId());
            user.setProperty("google_user_account_identifier", accountId);
            // The two new properties are saved with modifier "system" before the configuration
            // push starts.
            userDAO.persistOrMerge(user, "system");

            // send personalized app configurations and product set for the new user
            retryHandler.retry()
                    .times(RETRY_AMOUNT_EXECUTE_REQUEST)
                    .delay(RETRY_DELAY_EXECUTE_REQUEST)
                    .cancelRetryOnException(isGoogleProductApprovalError().negate())
                    .execute(() -> sendAppManagedConfigurationAndSetProductSetBehaviorForGoogleUserId(
                            customer,
                            result.getId(),
                            retrieveUserNameForUser(user),
                            user.getEmail()));
        }
    }

    // Picks the value substituted for the user-name placeholder in managed configurations: a
    // CloudUser's exchange login, otherwise the display name.
    private String retrieveUserNameForUser(com.dalvavio.mobilecontrol.server.commons.user.User user) {
        if (user instanceof CloudUser) {
            return ((CloudUser) user).getExchangeLogin();
        } else {
            return user.getDisplayName();
        }
    }

    // Same flow as the id-based overload, but for a user the caller has already loaded; only the
    // customer is reloaded with its properties. No persistOrMerge follows, so the two new
    // properties are only set on the passed instance, and persisting it is left to the caller's
    // transaction.
    @TransactionAttribute(TransactionAttributeType.MANDATORY)
    public void createEmmManagedUserIfNecessary(com.dalvavio.mobilecontrol.server.commons.user.User user) throws IOException,
            AFWOperationFailedException {
        Customer customer = customerDAO.getById(user.getCustomer().getCustomerId(), Customer_.customerProperties);
        if (!CustomerUtils.isAfwManagedGoogleAccountsConfigured(customer)) {
            throw new AFWOperationFailedException("given customer is not afw managed google account configured");
        }
        if (!UserUtils.isAfwEmmManagedAccount(user)) {
            // user is not an afw emm managed google account, we have to create it
            String accountId = UUID.randomUUID().toString();
            String enterpriseId = customer.getPropertyValue("android.afw.enterpriseId");
            AndroidEnterprise enterprise = buildAndroidEnterprise(customer);
            com.google.api.services.androidenterprise.model.User googleAfwUser =
                    new com.google.api.services.androidenterprise.model.User();
            googleAfwUser.setAccountIdentifier(accountId);
            googleAfwUser.setAccountType("userAccount");
            googleAfwUser.setManagementType("emmManaged");
            AndroidEnterprise.Users.Insert insert = enterprise.users().insert(enterpriseId, googleAfwUser);

            // create user on Google side
            com.google.api.services.androidenterprise.model.User result = executeRequest(insert, customer);

            // write google id and account identifier as user properties
            user.setProperty("google_user_id", result.getId());
            user.setProperty("google_user_account_identifier", accountId);

            // send personalized app configurations and product set for the new user
            retryHandler.retry()
                    .times(RETRY_AMOUNT_EXECUTE_REQUEST)
                    .delay(RETRY_DELAY_EXECUTE_REQUEST)
                    .cancelRetryOnException(isGoogleProductApprovalError().negate())
                    .execute(() -> sendAppManagedConfigurationAndSetProductSetBehaviorForGoogleUserId(
                            customer,
                            result.getId(),
                            retrieveUserNameForUser(user),
                            user.getEmail()));
        }
    }

    // SUPPORTS joins a caller's transaction if there is one and otherwise runs without one. The
    // method returns quietly when the customer has no managed Google accounts or the user has no
    // managed account, so it can be called for any user.
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public void deleteEmmManagedUser(Long userId, Long customerId) throws IOException {
        Customer customer = customerDAO.getById(customerId, Customer_.customerProperties);
        if (!CustomerUtils.isAfwManagedGoogleAccountsConfigured(customer)) {
            return;
        }
        com.dalvavio.mobilecontrol.server.commons.user.User user =
                userDAO.getByIdWithOwnerCheck(userId, customerId, User_.userProperties);
        if (!UserUtils.isAfwEmmManagedAccount(user)) {
            return;
        }
        String enterpriseId = customer.getPropertyValue("android.afw.enterpriseId");
        String googleUserId = user.getPropertyValue("google_user_id");
        AndroidEnterprise enterprise = buildAndroidEnterprise(customer);
        AndroidEnterprise.Users.Delete deleteRequest = enterprise.users().delete(enterpriseId, googleUserId);
        // A 404 is logged and treated as already deleted, so the local properties are still
        // removed. Any other error is rethrown before the properties are touched, which leaves the
        // local link to the Google user intact.
        try {
            executeRequest(deleteRequest, customer);
        } catch (GoogleJsonResponseException e) {
            if (404 == e.getStatusCode()) {
                LOGGER.warn("could not delete EMM managed AFW user, response code is " + e.getStatusCode()
                        + ", maybe user is already deleted on Google side");
            } else {
                throw e;
            }
        }
        user.deleteProperty("google_user_id");
        user.deleteProperty("google_user_account_identifier");
        userDAO.persistOrMerge(user, "system");
    }

    // Runs without a transaction (the class default). An invalid setup is reported as
    // IllegalArgumentException, not as the AFWOperationFailedException used by the creation
    // methods. The token is requested for the user's stored google_user_id.
    public String generateEmmManagedUserAccountAuthenticationToken(Long userId, Long customerId) throws IOException {
        Customer customer = customerDAO.getById(customerId, Customer_.customerProperties);
        if (!CustomerUtils.isAfwManagedGoogleAccountsConfigured(customer)) {
            throw new IllegalArgumentException("given customer is not afw managed google account configured");
        }
        com.dalvavio.mobilecontrol.server.commons.user.User user =
                userDAO.getByIdWithOwnerCheck(userId, customerId, User_.userProperties);
        if (!UserUtils.isAfwEmmManagedAccount(user)) {
            throw new IllegalArgumentException("given user is not an EMM managed AFW user");
        }
        String enterpriseId = customer.getPropertyValue("android.afw.enterpriseId");
        AndroidEnterprise enterprise = buildAndroidEnterprise(customer);
        AndroidEnterprise.Users.GenerateAuthenticationToken tokenRequest = enterprise
                .users()
                .generateAuthenticationToken(enterpriseId, user.getPropertyValue("google_user_id"));
        AuthenticationToken result = executeRequest(tokenRequest, customer);
        return result.getToken();
    }

    // Re-sends the per-user configurations and the allApproved product set to an existing Google
    // user, with the same retry rule used after user creation. The customer is loaded in a new
    // transaction.
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void pushProductSetForAfwUser(Long customerId, String googleUserId, String userName, String userEmailAddress) {
        Customer customer = customerDAO.getById(customerId, Customer_.customerProperties);
        retryHandler.retry()
                .times(RETRY_AMOUNT_EXECUTE_REQUEST)
                .delay(RETRY_DELAY_EXECUTE_REQUEST)
                .cancelRetryOnException(isGoogleProductApprovalError().negate())
                .execute(() -> sendAppManagedConfigurationAndSetProductSetBehaviorForGoogleUserId(
                        customer,
                        googleUserId,
                        userName,
                        userEmailAddress));
    }

    protected void sendAppManagedConfigurationAndSetProductSetBehaviorForGoogleUserId(Customer customer, String googleUserId,
                                                                                      String userName, String userEmailAddress) throws IOException {
        LOGGER.trace("sendAppManagedConfigurationAndSetProductSetBehaviorForGoogleUserId()");
        // The customer-specific key decrypts every stored managed configuration. It is derived
        // once for the whole batch and zeroed in finally, whether or not the requests succeed.
        byte[] decryptionKey = config.generateCustomerSpecificKey(customer.getCustomerId());
        try {
            AndroidEnterprise androidEnterprise = buildAndroidEnterprise(customer);
            String enterpriseId = customer.getPropertyValue("android.afw.enterpriseId");

            // for each app put managed configuration
            BatchRequest sendAppSettingsBatch = getBatch(androidEnterprise);
            // Loaded with properties because personalizeAppManagedConfiguration reads each app's
            // encrypted restriction config. Apps without that property add nothing to the batch.
            List<ApprovedAfwApp> approvedApps = loadCustomersApprovedAfwAppsWithProperties(customer);
            for (ApprovedAfwApp app : approvedApps) {
                personalizeAppManagedConfiguration(customer,
                        googleUserId,
                        userName,
                        userEmailAddress,
                        androidEnterprise,
                        enterpriseId,
                        sendAppSettingsBatch,
                        app,
                        decryptionKey);
            }
            // Runs before the product set request below. A failed configuration update for a
            // single app reaches UpdateManagedConfigurationCallback.onFailure rather than stopping
            // the loop above.
            executeBatch(sendAppSettingsBatch, customer);

            // send product set for user after the app managed configurations were sent
            ProductSet productSet = new ProductSet();
            productSet.setProductSetBehavior(PRODUCT_SET_BEHAVIOR_ALLAPPROVED);
            executeRequest(androidEnterprise
                            .users()
                            .setAvailableProductSet(enterpriseId, googleUserId, productSet),
                    customer);
        } finally {
            CommonUtilities.clearByteArrays(decryptionKey);
        }
    }


    protected void personalizeAppManagedConfiguration(Customer customer, String googleUserId, String userName,
                                                      String userEmailAddress, AndroidEnterprise androidEnterprise, String enterpriseId,
                                                      BatchRequest sendAppSettingsBatch, ApprovedAfwApp app, byte[] decryptionKey)
            throws IOException {
        // A blank or absent config means the app has no managed configuration, so nothing is
        // queued for it.
        String b64Data = app.getPropertyValue("AndroidForWorkAppRestrictionsConfig");
        if (StringUtils.isNotBlank(b64Data)) {
            try {
                // The stored value is encoded AES ciphertext of a JSON ManagedConfiguration. After
                // decryption and UTF-8 decoding, the user placeholders are replaced with the given
                // name and email before parsing, so the JSON sent differs for each user.
                byte[] managedConfig = AES.decodeAndDecrypt(b64Data, decryptionKey);
                StringBuilder sb = new StringBuilder(new String(managedConfig, StandardCharsets.UTF_8));
                ProfilePersonalizer.replaceUserPropsPlaceholder(sb, userName, userEmailAddress);
                ManagedConfiguration configuration = JSON_FACTORY
                        .createJsonParser(sb.toString())
                        .parse(ManagedConfiguration.class);
                AndroidEnterpriseRequest<ManagedConfiguration> request = androidEnterprise
                        .managedconfigurationsforuser().update(enterpriseId,
                                googleUserId,
                                app.getProductId(),
                                configuration);
                queueRequestToBatch(request,
                        sendAppSettingsBatch,
                        new UpdateManagedConfigurationCallback(customer.getCustomerId(),
                                googleUserId,
                                app.getProductId()));
            } catch (DecryptionException e) {
                // A decryption or placeholder failure skips only this app: it logs a warning and
                // lets the other apps continue. A JSON parse failure surfaces as an IOException
                // and aborts the caller.
                LOGGER.warn("could not decrypt managed configuration for \"" + app + "\" ( " + e.getMessage() + ")");
                LOGGER.debug(e);
            } catch (MissingPlaceholderValueException e) {
                LOGGER.warn("could not personalize " + app + " for user with googleid \""
                        + googleUserId + "\" with username \"" + AdditionalStringUtils.obfuscate(userName)
                        + "\" and email address \""
                        + AdditionalStringUtils.obfuscate(userEmailAddress) + "\" (" + e.getMessage() + ")");
                LOGGER.debug(e);
            }
        }
    }


    // True only for a GoogleJsonResponseException with status 403 whose details list at least one
    // error whose "reason" entry equals "productNotApproved". Null details or a null error list
    // give false. For example, a 403 with reason "forbidden" gives false, and so does a 404 with
    // any reason.
    public static Predicate<Exception> isGoogleProductApprovalError() {
        return e ->
                e instanceof GoogleJsonResponseException
                        && ((GoogleJsonResponseException) e).getStatusCode() == 403
                        && ((GoogleJsonResponseException) e).getDetails() != null
                        && ((GoogleJsonResponseException) e).getDetails().getErrors() != null
                        && ((GoogleJsonResponseException) e).getDetails().getErrors().stream()
                        .anyMatch(ei -> {
                            String reasonKey = "reason";
                            String reasonVal = "productNotApproved";
                            Object selectedValue = ei.get(reasonKey);
                            return selectedValue != null && selectedValue.equals(reasonVal);
                        });
    }

    public AFWAppLicenseInformation getAfwAppLicenseInformation(Long customerId, String appIdentifier) throws IOException {
        LOGGER.trace("getAfwAppLicenseInformation()");

        Customer customer = customerDAO.getById(customerId, Customer_.customerProperties);
        String enterpriseId = customer.getPropertyValue("android.afw.enterpriseId");

        GroupLicense groupLicense;
        Map<String, AFWAppAssignedUser> afwAppAssignedUserMap;
        // Every failure in this block, including runtime exceptions from building the user map, is
        // wrapped in one IOException with the same message.
        try {
            // get all google users for customer for name and email address
            afwAppAssignedUserMap = createAfwAppAssignedUserMap(customer);

            AndroidEnterprise androidEnterprise = buildAndroidEnterprise(customer);

            // extract list users of the appropriate app that have an assigned license
            GroupLicenseUsersListResponse response = executeRequest(androidEnterprise
                    .grouplicenseusers()
                    .list(enterpriseId, appIdentifier), customer);
            // Licensed users that are not in the map are ignored, so the result lists only known
            // users, each flagged assigned or not. For example, map {A,B,C} with licensed users
            // {B,X} yields A and C unassigned and B assigned.
            if (response.getUser() != null) {
                for (com.google.api.services.androidenterprise.model.User user : response.getUser()) {
                    if (afwAppAssignedUserMap.containsKey(user.getId())) {
                        afwAppAssignedUserMap.get(user.getId()).setAssigned(true);
                    }
                }
            }

            // extract information about assigned and free licenses
            groupLicense = executeRequest(androidEnterprise.grouplicenses()
                    .get(enterpriseId, appIdentifier), customer);
        } catch (Exception e) {
            throw new IOException("could not get list of afw app assigned users", e);
        }

        // The map values become the user list, so the order follows HashMap iteration and is not
        // sorted.
        return new AFWAppLicenseInformation(groupLicense, new ArrayList<>(afwAppAssignedUserMap.values()));
    }

    // Builds the candidate users keyed by Google user id from one of two sources. With managed
    // Google accounts, the source is local users that carry a google_user_id property; otherwise
    // it is every user in the customer's directory domain. When an id appears twice, the user put
    // last is kept.
    protected Map<String, AFWAppAssignedUser> createAfwAppAssignedUserMap(Customer customer) throws IOException {
        Map<String, AFWAppAssignedUser> result = new HashMap<>();
        if (CustomerUtils.isAfwManagedGoogleAccountsConfigured(customer)) {
            for (com.dalvavio.mobilecontrol.server.commons.user.User user
                    : userDAO.getAllUsersByPropertyKey(customer.getCustomerId(), "google_user_id")) {
                result.put(user.getPropertyValue("google_user_id"),
                        new AFWAppAssignedUser(user.getFirstName(), user.getLastName(), user.getEmail(), user.getPropertyValue("google_user_id")));
            }
        } else {
            for (User user : getAllGoogleUsersForCustomer(customer)) {
                result.put(user.getId(),
                        new AFWAppAssignedUser(user.getName().getGivenName(), user.getName().getFamilyName(), user.getPrimaryEmail(), user.getId()));
            }
        }
        return result;
    }

    protected List<User> getAllGoogleUsersForCustomer(Customer customer) throws IOException {
        LOGGER.trace("getAllGoogleUsersForCustomer()");
        List<User> result = new ArrayList<>();
        String domain = customer.getPropertyValue("android.afw.domain");
        try {
            Directory directory = buildDirectory(customer);
            String nextPage = null;
            // Pages through the domain's users. The first request has no page token, each
            // response's nextPageToken feeds the next request, and the loop stops when that token
            // is blank or null. Pages without users add nothing.
            do {
                Directory.Users.List listRequest = directory.users().list();
                listRequest.setDomain(domain);
                listRequest.setPageToken(nextPage);
                Users users = executeRequest(listRequest, customer);
                if (users.getUsers() != null) {
                    result.addAll(users.getUsers());
                }
                nextPage = users.getNextPageToken();
            } while (StringUtils.isNotBlank(nextPage));
        } catch (Exception e) {
            // Any failure, including a credential error from buildDirectory, is rethrown as an
            // IOException that names the customer.
            throw new IOException("could not get all google users for " + customer, e);
        }
        LOGGER.debug("found " + result.size() + " google users for " + customer);
        return result;
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void changeAppLicenseAssignment(Long customerId, String appIdentifier,
                                           List<String> userIdsToUnassaign, List<String> userIdsToAssign) throws IOException {
        LOGGER.trace("changeAppAssignment()");

        Customer customer = customerDAO.getById(customerId, Customer_.customerProperties);
        String enterpriseId = customer.getPropertyValue("android.afw.enterpriseId");

        try {
            AndroidEnterprise androidEnterprise = buildAndroidEnterprise(customer);
            // Removals are sent as one batch before additions are sent as another, so when both
            // batches succeed, an id present in both lists ends up licensed. An empty list skips
            // its batch; both lists must be non-null.
            if (!userIdsToUnassaign.isEmpty()) {
                BatchRequest batch = getBatch(androidEnterprise);
                for (String userId : userIdsToUnassaign) {
                    queueRequestToBatch(androidEnterprise.entitlements()
                                    .delete(enterpriseId, userId, appIdentifier),
                            batch,
                            new RemoveEntitlementsCallback(userId, appIdentifier, customerId));
                }
                executeBatch(batch, customer);
            }
            if (!userIdsToAssign.isEmpty()) {
                BatchRequest batch = getBatch(androidEnterprise);
                for (String userId : userIdsToAssign) {
                    // Each license is written through entitlements.update with reason
                    // "groupLicense" and the app identifier as the product id.
                    Entitlement content = new Entitlement();
                    content.setReason("groupLicense");
                    content.setProductId(appIdentifier);
                    queueRequestToBatch(androidEnterprise.entitlements()
                                    .update(enterpriseId, userId, appIdentifier, content),
                            batch,
                            new UpdateEntitlementsCallback(userId, appIdentifier, customerId));
                }
                executeBatch(batch, customer);
            }
        } catch (Exception e) {
            // Failures while building the client or running a batch are wrapped in IOException.
            // Failures of single requests go to the per-request callbacks instead.
            throw new IOException("could not change app license assignment", e);
        }
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void setPlayServiceStatus(Customer customer, String userId, String deviceId, boolean status) throws IOException {
        LOGGER.debug("setPlayServiceStatus()");

        // The caller passes in an already loaded Customer whose properties must be readable. A
        // status of true sends account state "enabled" and false sends "disabled" for that user's
        // device.
        String enterpriseId = customer.getPropertyValue("android.afw.enterpriseId");
        AndroidEnterprise androidEnterprise = buildAndroidEnterprise(customer);
        DeviceState deviceState = new DeviceState();
        deviceState.setAccountState(status ? "enabled" : "disabled");
        executeRequest(androidEnterprise.devices().setState(enterpriseId, userId, deviceId, deviceState), customer);
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void refreshApprovedAfwApps(Long customerId) {
        Customer customer = customerDAO.getById(customerId, Customer_.customerProperties);
        // Throttled by the lastApprovedAppSynchronization property. A sync is stamped and started
        // only when AFWUtils reports the last one as long enough ago, so repeated calls in between
        // return at once.
        if (AFWUtils.isLastApprovedAppSyncLongEnoughAgo(customer)) {
            // The calls go through the container proxy from SessionContext, not through this. A
            // plain self-call would skip the REQUIRES_NEW on setCustomerProperty and the
            // @Asynchronous on the refresh, so the stamp would not commit separately and the
            // refresh would block the caller.
            AndroidForWorkConnectionManager me = sc.getBusinessObject(AndroidForWorkConnectionManager.class);
            me.setCustomerProperty(customerId,
                    "android.afw.lastApprovedAppSynchronization",
                    String.valueOf(System.currentTimeMillis()));
            me.refreshApprovedAfwAppsAsynchronous(customerId);
        }
    }

    // Runs on a container thread in its own transaction with a 15-minute timeout, so the product
    // sync, the DB entries and the restriction schemas are committed together.
    @Asynchronous
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    @TransactionTimeout(unit = TimeUnit.MINUTES, value = 15)
    public void refreshApprovedAfwAppsAsynchronous(Long customerId) {

        LOGGER.debug("refreshApprovedAfwAppsAsynchronous()");

        // read all approved products from android
        Customer customer = customerDAO.getById(customerId, Customer_.customerProperties);
        String enterpriseId = customer.getPropertyValue("android.afw.enterpriseId");
        try {
            AndroidEnterprise androidEnterprise = buildAndroidEnterprise(customer);
            List<Product> approvedProducts = getAllApprovedProducts(enterpriseId, androidEnterprise, customer);
            LOGGER.debug(customer + " has " + approvedProducts.size() + " approved products");

            // read all approved afw apps from db
            List<ApprovedAfwApp> approvedAfwApps = loadCustomersApprovedAfwAppsWithProperties(customer);

            // store or update approved apps in db
            storeOrUpdateApprovedAppEntries(customer, enterpriseId, androidEnterprise, approvedProducts, approvedAfwApps);

            // remove all approved apps from db, which are no longer approved
            removeUnusedApprovedAfwApps(approvedProducts, approvedAfwApps, customerId);

            // reset indicator for last approved afw apps synchronization
            customer.setProperty("android.afw.lastApprovedAppSynchronization", "");

            // remove event locks for each formerly missing app that is now approved
            approvedProducts.stream().forEach(
                    product -> customer.deleteProperty(EVENT_LOCK_PREFIX + extractRegularAppIdentifier(product.getProductId()))
            );

            LOGGER.debug("finished refresh approved AFW Apps for " + customer);
        } catch (IOException ioe) {
            // Only IOException is caught and logged. A runtime exception propagates, and the
            // container rolls back this new transaction.
            LOGGER.error("could not refresh approved AfW Apps for " + customer, ioe);
        }
    }

    // converts a product id into the regular app identifier by stripping the product id prefix
    protected String extractRegularAppIdentifier(String afwAppId) {
        // Null, empty and unprefixed ids are returned unchanged. For example,
        // "app:com.example.notes" gives "com.example.notes", and "com.example.notes" stays as it
        // is.
        if (!StringUtils.isEmpty(afwAppId) && afwAppId.startsWith(PRODUCT_ID_PREFIX)) {
            return afwAppId.substring(PRODUCT_ID_PREFIX.length(), afwAppId.length());
        }
        return afwAppId;
    }

    protected void removeUnusedApprovedAfwApps(List<Product> approvedProducts,
                                               List<ApprovedAfwApp> approvedAfwApps, Long customerId) {
        LOGGER.trace("removeUnusedApprovedAfwApps()");

        // find all approved apps in db, which are not approved in android
        List<ApprovedAfwApp> appsToRemove = new ArrayList<>();
        for (ApprovedAfwApp app : approvedAfwApps) {
            // Matching is exact on product id, so an entry is kept only if some approved product
            // carries the identical id. With an empty product list, every DB entry becomes a
            // removal candidate.
            boolean found = approvedProducts.stream().anyMatch(product -> app.getProductId().equals(product.getProductId()));
            if (!found) {
                appsToRemove.add(app);
            }
        }

        LOGGER.debug("remove " + appsToRemove.size() + " unused approved afw apps");

        // apps still used in a task bundle are not deleted
        for (ApprovedAfwApp app : appsToRemove) {
            LOGGER.debug("remove unused ApprovedAfwApp entry with product id \""
                    + app.getProductId() + "\" for customer with id " + app.getCustomer().getCustomerId());
            // Entries referenced by a task bundle are kept, and an event naming the product is
            // fired instead. They are therefore reported again on every refresh for as long as
            // they stay unapproved.
            if (app.getTaskBundles().isEmpty()) {
                approvedAfwAppDAO.delete(app, "system");
            } else {
                LOGGER.warn("could not remove unused ApprovedAfwApp entry with product id \""
                        + app.getProductId() + "\" because it is used as a taskbundle task");
                EventData eventData = EventGenerator.generateAfwUnapprovedAppUsedInOtherObject(
                        customerDAO.getById(customerId), app.getProductId());
                eventDataEvents.fire(eventData);
            }
        }

        LOGGER.debug("unused ApprovedAfwApp entries removed");
    }

    protected void storeOrUpdateApprovedAppEntries(
            Customer customer,
            String enterpriseId, AndroidEnterprise androidEnterprise,
            List<Product> approvedProducts, List<ApprovedAfwApp> approvedAfwApps) throws IOException {
        LOGGER.trace("storeOrUpdateApprovedAppEntries()");


        byte[] encKey = null;
        try {
            // retrieve app restrictions for all products (batch)
            List<AfwBatchRequest> batchRequests = new LinkedList<>();
            // One customer key is shared by every GetAppRestrictionSchemaCallback, and each keeps
            // a reference to this same array. The batch must finish before the finally block
            // zeroes it; otherwise the callbacks would encrypt with a cleared key.
            encKey = config.generateCustomerSpecificKey(customer.getCustomerId());

            for (Product product : approvedProducts) {
                // Each product triggers a linear search of the DB entries, so the cost grows with
                // products times entries. If ids repeat, the first match wins.
                Optional<ApprovedAfwApp> existingAfwApp = approvedAfwApps.stream()
                        .filter(afwApp -> afwApp.getProductId().equals(product.getProductId()))
                        .findFirst();
                ApprovedAfwApp approvedAfwApp;
                if (existingAfwApp.isPresent()) {
                    // app already exists in db, update some data
                    approvedAfwApp = existingAfwApp.get();
                    // Existing entries get their Play details refreshed in place and an update
                    // stamp; no save call is made for them here.
                    fillApprovedAfwAppDetailsFromProduct(approvedAfwApp, product);
                    approvedAfwApp.setUpdatedBy("system");
                    approvedAfwApp.setUpdateDate(new Date());
                } else {
                    // unknown app, create in db
                    approvedAfwApp = storeNewApprovedApp(customer, product);
                }
                // Both branches above ran fillApprovedAfwAppDetailsFromProduct, so product pricing
                // is never null when it is checked here.
                boolean requestAppRestrictionSchema = checkRequestAppRestrictionSchema(approvedAfwApp);
                if (requestAppRestrictionSchema) {
                    AndroidEnterpriseRequest<AppRestrictionsSchema> request = androidEnterprise
                            .products().getAppRestrictionsSchema(enterpriseId, approvedAfwApp.getProductId());
                    // Schema requests are collected rather than sent one by one, then sent
                    // together through executeBatchRequests once every product has been handled.
                    batchRequests.add(new AfwBatchRequest(request,
                            new GetAppRestrictionSchemaCallback(approvedAfwApp, encKey, customer.getCustomerId()))
                    );
                }
            }


            executeBatchRequests(batchRequests, androidEnterprise, customer);
        } finally {
            CommonUtilities.clearByteArrays(encKey);
        }

        LOGGER.debug("ApprovedAfwApp entries stored or updated");
    }

    protected boolean checkRequestAppRestrictionSchema(ApprovedAfwApp approvedAfwApp) {
        boolean requestAppRestrictionSchema = true;
        // Pricing is "unknown" when Play returned none or a value longer than 50 characters, as
        // set in fillApprovedAfwAppDetailsFromProduct.
        if (approvedAfwApp.getProductPricing().equals("unknown")) {
            // skip apps whose product pricing is unknown
            requestAppRestrictionSchema = false;
        } else if (AndroidForWorkConnectionManager.DALVAVIO_SECURE_EMAIL_PRODUCT_ID.equals(approvedAfwApp.getProductId())
                && StringUtils.isBlank(approvedAfwApp.getPropertyValue("AndroidForWorkAppRestrictionsSchema"))) {
            // skip the secure email app while it has no stored restriction schema
            requestAppRestrictionSchema = false;
        }
        return requestAppRestrictionSchema;
    }

    protected void fillApprovedAfwAppDetailsFromProduct(ApprovedAfwApp approvedAfwApp, Product product) {
        LOGGER.trace("fillApprovedAfwAppDetailsFromProduct()");
        // The name falls back to the product id, so it is never blank for products that passed the
        // id filter in getAllApprovedProducts.
        approvedAfwApp.setName(StringUtils.defaultIfBlank(product.getTitle(), product.getProductId()));
        // Values over the length limits (50 for pricing, 255 for the URLs and the channel) are
        // replaced, not truncated: pricing becomes "unknown" and the others become null.
        // StringUtils.length(null) is 0, so a null URL stays null; a 300-character details URL
        // becomes null.
        if (StringUtils.isNotBlank(product.getProductPricing())
                && product.getProductPricing().length() <= 50) {
            approvedAfwApp.setProductPricing(product.getProductPricing());
        } else {
            approvedAfwApp.setProductPricing("unknown");
        }
        approvedAfwApp.setDetailsUrl(StringUtils.length(product.getDetailsUrl()) <= 255 ? product.getDetailsUrl() : null);
        approvedAfwApp.setWorkDetailsUrl(StringUtils.length(product.getWorkDetailsUrl()) <= 255 ? product.getWorkDetailsUrl() : null);
        approvedAfwApp.setDistributionChannel(StringUtils.length(product.getDistributionChannel()) <= 255 ? product.getDistributionChannel() : null);
    }


    protected ApprovedAfwApp storeNewApprovedApp(Customer customer, Product product) {
        LOGGER.trace("storeNewApprovedApp()");

        ApprovedAfwApp approvedAfwApp = new ApprovedAfwApp();
        approvedAfwApp.setProductId(product.getProductId());
        fillApprovedAfwAppDetailsFromProduct(approvedAfwApp, product);
        // New entries start on page "android.afw.pageid.other" with an empty category and revision
        // 0. They are owned by, and assigned only to, this customer.
        approvedAfwApp.setCategory("");
        approvedAfwApp.setPage("android.afw.pageid.other");
        approvedAfwApp.setCustomer(customer);
        approvedAfwApp.setAssignedCustomers(Sets.newHashSet(customer));
        // The description is the raw details URL, without the 255-character check applied to
        // detailsUrl.
        approvedAfwApp.setDescription(product.getDetailsUrl());
        approvedAfwApp.setVersion("Play Store");
        approvedAfwApp.setManagedObjectType(ManagedObjectType.afwapprovedapp);
        approvedAfwApp.setRevision(0L);
        approvedAfwApp.setInsertedBy("system");
        approvedAfwApp.setInsertDate(new Date());
        // The checksum is computed after every other field has been set, so it covers the final
        // values that are saved.
        approvedAfwApp.setChecksum(ManagedObjectUtils.calculateObjectChecksum(approvedAfwApp));
        LOGGER.debug("store new approved afw app " + approvedAfwApp.getProductId()
                + " for customer with id " + customer.getCustomerId());
        approvedAfwAppDAO.save(approvedAfwApp, "system");
        return approvedAfwApp;
    }

    protected List<Product> getAllApprovedProducts(String enterpriseId, AndroidEnterprise androidEnterprise, Customer customer) throws IOException {
        LOGGER.trace("getAllApprovedProducts()");

        List<Product> products = new ArrayList<>();
        String nextPage = null;
        do {
            AndroidEnterprise.Products.List request = androidEnterprise.products().list(enterpriseId);
            request.setApproved(true);
            request.setToken(nextPage);
            ProductsListResponse productsListResponse = executeRequest(request, customer);
            // A null response or a null product list ends paging. Products with blank ids or ids
            // over 255 characters are dropped, so removeUnusedApprovedAfwApps treats any existing
            // entry with such an id as unused.
            if (productsListResponse != null && productsListResponse.getProduct() != null) {
                products.addAll(productsListResponse.getProduct()
                        .stream()
                        .filter(p -> StringUtils.isNotBlank(p.getProductId()))
                        .filter(p -> p.getProductId().length() <= 255)
                        .collect(Collectors.toList()));
                // Paging continues only while tokenPagination holds a non-blank next page token.
                nextPage = (productsListResponse.getTokenPagination() != null)
                        ? productsListResponse.getTokenPagination().getNextPageToken()
                        : null;
            } else {
                nextPage = null;
            }
        } while (StringUtils.isNotBlank(nextPage));

        return products;
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void installApp(Long customerId, String afwUserId, String afwDeviceId, String appIdentifier) throws IOException {
        LOGGER.trace("installApp");

        // build all objects we need communicate with android
        Customer customer = customerDAO.getById(customerId, Customer_.customerProperties);
        AndroidEnterprise androidEnterprise = buildAndroidEnterprise(customer);
        String enterpriseId = customer.getPropertyValue("android.afw.enterpriseId");

        // Accepts either a bare package name or an "app:" product id.
        String productId = prependAppIdentifierPrefix(appIdentifier);

        // Calls installs.update with an empty Install body for the given user, device and product.
        AndroidEnterpriseRequest<Install> installInsert = androidEnterprise
                .installs().update(enterpriseId, afwUserId, afwDeviceId, productId, new Install());
        executeRequest(installInsert, customer);
    }

    @Asynchronous
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void installAppAsync(Long customerId, String afwUserId, String afwDeviceId, String appIdentifier) {
        // Calls installApp directly on this instance, so installApp's own REQUIRES_NEW is not
        // applied again; this method already runs in its own new transaction. IOExceptions are
        // only logged, and runtime exceptions propagate to the container.
        try {
            installApp(customerId, afwUserId, afwDeviceId, appIdentifier);
        } catch (IOException e) {
            LOGGER.error("could not install AFW managed app \""
                    + appIdentifier + "\" on device \"" + afwDeviceId + "\" for customer" + customerId + ":" + e.getMessage());
            LOGGER.debug(e);
        }
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void uninstallApp(Long customerId, String afwUserId, String afwDeviceId, String appIdentifier) throws IOException {
        LOGGER.trace("uninstallApp");

        // build all objects we need communicate with android
        Customer customer = customerDAO.getById(customerId, Customer_.customerProperties);
        AndroidEnterprise androidEnterprise = buildAndroidEnterprise(customer);
        String enterpriseId = customer.getPropertyValue("android.afw.enterpriseId");

        String productId = prependAppIdentifierPrefix(appIdentifier);

        try {
            AndroidEnterpriseRequest<Void> installInsert = androidEnterprise
                    .installs().delete(enterpriseId, afwUserId, afwDeviceId, productId);
            executeRequest(installInsert, customer);
        } catch (GoogleJsonResponseException e) {
            boolean doNotThrowException = false;
            GoogleJsonError error = e.getDetails();
            // Checks the code inside the error details, not the exception's HTTP status. A 404
            // counts as success only when an error entry has domain "global", reason "notFound",
            // location "installId" and location type "parameter". A 404 whose entries differ, for
            // example by location, is still thrown.
            if (error != null && 404 == error.getCode()) {
                // a 404 for the install id means the deinstallation was already triggered
                List<GoogleJsonError.ErrorInfo> errors = error.getErrors();
                if (CollectionUtils.isNotEmpty(errors)) {
                    Predicate<GoogleJsonError.ErrorInfo> isGlobalDomain = errorInfo -> "global".equals(errorInfo.getDomain());
                    Predicate<GoogleJsonError.ErrorInfo> isReasonNotFound = errorInfo -> "notFound".equals(errorInfo.getReason());
                    Predicate<GoogleJsonError.ErrorInfo> isLocationInstallId = errorInfo -> "installId".equals(errorInfo.getLocation());
                    Predicate<GoogleJsonError.ErrorInfo> isLocationTypeParameter = errorInfo -> "parameter".equals(errorInfo.getLocationType());
                    Optional<GoogleJsonError.ErrorInfo> noInstallError = errors.stream()
                            .filter(isGlobalDomain
                                    .and(isReasonNotFound)
                                    .and(isLocationInstallId)
                                    .and(isLocationTypeParameter))
                            .findFirst();
                    doNotThrowException = noInstallError.isPresent();
                }
            }
            if (!doNotThrowException) {
                throw e;
            } else {
                LOGGER.debug("afw app with identifier \"" + appIdentifier
                        + "\" was already notified for deinstallation, deinstallation transition is successful");
            }
        }
    }

    protected String prependAppIdentifierPrefix(String appIdentifier) {
        // For example, "com.example.notes" becomes "app:com.example.notes", and an id that already
        // has the prefix is returned unchanged. The identifier must not be null.
        if (appIdentifier.startsWith(PRODUCT_ID_PREFIX)) {
            return appIdentifier;
        } else {
            return PRODUCT_ID_PREFIX + appIdentifier;
        }
    }

    public void updateStoreLayout(Long customerId) {
        Customer customer = customerDAO.getById(customerId, Customer_.customerProperties);
        // Runs without a transaction. The timestamp is written through the DAO before the job is
        // scheduled, so a second call within the AFWUtils interval sees the new stamp and
        // schedules nothing. The layout update itself is left to the scheduled service job.
        if (AFWUtils.isLastUpdatePlayStoreLongEnoughAgo(customer)) {
            customerDAO.insertOrUpdateCustomerProperty(
                    customerId,
                    "android.afw.lastPlaystoreUpdate",
                    String.valueOf(System.currentTimeMillis()),
                    "system"
            );
            androidForWorkPlaystoreService.scheduleUpdateStoreLayoutForCustomer(customerId);
        }
    }

    // Lists the customer's ApprovedAfwApp rows without their properties. The WithProperties
    // variant below is used wherever restriction configs or schemas are read.
    protected List<ApprovedAfwApp> loadCustomersApprovedAfwApps(Customer customer) {
        LOGGER.trace("loadCustomersApprovedAfwApps()");
        List<ApprovedAfwApp> approvedApps = approvedAfwAppDAO.listByCustomer(customer.getCustomerId());
        LOGGER.debug("customer with id " + customer.getCustomerId()
                + " has " + approvedApps.size() + " approved apps in DB");
        return approvedApps;
    }


    protected List<ApprovedAfwApp> loadCustomersApprovedAfwAppsWithProperties(Customer customer) {
        LOGGER.trace("loadCustomersApprovedAfwAppsWithProperties()");
        List<ApprovedAfwApp> approvedApps = approvedAfwAppDAO.listByCustomerWithProperties(customer.getCustomerId());
        LOGGER.debug("customer with id " + customer.getCustomerId() + " has " + approvedApps.size() + " approved apps in DB");
        return approvedApps;
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void unapproveAfwApp(Long customerId, Long approvedAppId, String modifier)
            throws ManagedObjectPartOfTaskBundleException, AFWOperationFailedException {
        ApprovedAfwApp appToUnapprove;
        try {
            // Loaded together with its task bundles for the check below. When no matching row
            // exists (NoResultException), the call returns without error.
            appToUnapprove = approvedAfwAppDAO.getByIdWithOwnerCheck(approvedAppId, customerId, ManagedObject_.taskBundles);
        } catch (NoResultException nre) {
            LOGGER.debug("could not find approved afw app with id " + approvedAppId +
                    " and customer id " + customerId);
            LOGGER.trace(nre);
            return;
        }

        // check if app is still used inside a task bundle
        if (CollectionUtils.isNotEmpty(appToUnapprove.getTaskBundles())) {
            throw new ManagedObjectPartOfTaskBundleException(
                    "could not unapprove afw app because app is still used in a task bundle task"
            );
        }

        Customer customer = customerDAO.getById(customerId, Customer_.customerProperties);
        String enterpriseId = customer.getPropertyValue("android.afw.enterpriseId");
        // Google is told first, and the local row is deleted only afterwards. A failed unapprove,
        // wrapped as AFWOperationFailedException, therefore leaves the DB entry in place.
        try {
            AndroidEnterprise androidEnterprise = buildAndroidEnterprise(customer);
            executeRequest(androidEnterprise.products().unapprove(enterpriseId, appToUnapprove.getProductId()), customer);
        } catch (IOException e) {
            throw new AFWOperationFailedException("could not unapproved " + appToUnapprove, e);
        }
        approvedAfwAppDAO.delete(appToUnapprove, modifier);
    }

    protected Directory buildDirectory(Customer customer) throws IOException {
        LOGGER.trace("buildDirectory()");
        // A new HTTP transport and credential are built on every call; nothing is cached between
        // requests.
        HttpTransport httpTransport = buildHttpTransport();
        Credential credential = readAdminSdkCredential(httpTransport, customer);
        Directory.Builder directoryBuilder = new Directory.Builder(httpTransport, JSON_FACTORY, credential);
        directoryBuilder.setApplicationName("Dalvavio Mobile");
        return directoryBuilder.build();
    }

    protected Credential readAdminSdkCredential(HttpTransport httpTransport, Customer customer) throws IOException {
        byte[] decryptionKey = null;
        try {
            // The service account id and the directory user it acts as both come from customer
            // properties. The private key is stored encrypted and encoded under
            // android.afw.privateKey.
            String accocountId = customer.getPropertyValue("android.afw.serviceAccount");
            String accountUser = customer.getPropertyValue("android.afw.email");

            // read customer private key for afw
            decryptionKey = config.generateCustomerSpecificKey(customer.getCustomerId());
            String encryptedPivateKeyData = customer.getPropertyValue("android.afw.privateKey");
            byte[] privateKeyData = AES.decodeAndDecrypt(encryptedPivateKeyData, decryptionKey);
            // The decrypted bytes must form a PKCS#8 RSA key. Any failure in this try, such as a
            // missing property or a malformed key, is rethrown as IOException.
            PrivateKey privateKey = KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(privateKeyData));

            return new GoogleCredential.Builder()
                    .setJsonFactory(JSON_FACTORY)
                    .setServiceAccountScopes(SCOPES)
                    .setTransport(httpTransport)
                    .setServiceAccountId(accocountId)
                    .setServiceAccountUser(accountUser)
                    .setServiceAccountPrivateKey(privateKey)
                    .build();
        } catch (Exception e) {
            throw new IOException("could not read customer afw credentials", e);
        } finally {
            // The customer key is zeroed on both success and failure.
            CommonUtilities.clearByteArrays(decryptionKey);
        }
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void setCustomerProperty(Long customerId, String propKey, String propValue) {
        // REQUIRES_NEW gives this change its own transaction, separate from the caller's, but only
        // when the method is invoked through the bean proxy, as refreshApprovedAfwApps does. No
        // explicit save call is made; the property is set on the customer loaded in that
        // transaction.
        Customer customer = customerDAO.getById(customerId, Customer_.customerProperties);
        customer.setProperty(propKey, propValue);
    }

    public static void handleBatchCallbackGoogleJsonError(GoogleJsonError error, Long customerId) {
        LOGGER.debug("handleBatchCallbackGoogleJsonError()");

        // Static bridge for the nested callbacks, which have no injected state. It looks up a bean
        // instance and hands the error and customer id to handleGoogleJsonError.
        BeanManagerUtils.lookUpBean(AndroidForWorkConnectionManager.class).handleGoogleJsonError(error, customerId);
    }

    public int retrieveAlreadyEnrolledDevicesOfCurrentUser(com.dalvavio.mobilecontrol.server.commons.user.User currentUser) throws IOException {
        Customer customer = customerDAO.getById(currentUser.getCustomer().getCustomerId(), Customer_.customerProperties);
        String enterpriseId = customer.getPropertyValue("android.afw.enterpriseId");
        String currentUserId = currentUser.getPropertyValue("google_user_id");
        AndroidEnterprise enterprise = buildAndroidEnterprise(customer);
        AndroidEnterprise.Devices.List request = enterprise.devices().list(enterpriseId, currentUserId);
        DevicesListResponse deviceListResponse = executeRequest(request, customer);
        // CollectionUtils.size returns 0 for a null device list, so a user with no devices yields
        // 0.
        return CollectionUtils.size(deviceListResponse.getDevice());
    }

    public String requestAdministratorWebToken(Long customerId, String parentFrame) throws IOException {
        LOGGER.trace("requestAdministratorWebToken()");

        Customer customer = customerDAO.getById(customerId, Customer_.customerProperties);
        String enterpriseId = customer.getPropertyValue("android.afw.enterpriseId");
        // The spec enables Play search with app approval, private apps and web apps, and disables
        // the store builder; parentFrame is set as the spec's parent.
        AdministratorWebTokenSpec tokenSpec = new AdministratorWebTokenSpec();
        tokenSpec.setParent(parentFrame);
        tokenSpec.setPlaySearch(new AdministratorWebTokenSpecPlaySearch().setEnabled(true).setApproveApps(true));
        tokenSpec.setPrivateApps(new AdministratorWebTokenSpecPrivateApps().setEnabled(true));
        tokenSpec.setWebApps(new AdministratorWebTokenSpecWebApps().setEnabled(true));
        tokenSpec.setStoreBuilder(new AdministratorWebTokenSpecStoreBuilder().setEnabled(false));

        AndroidEnterprise enterprise = buildAndroidEnterprise(customer);
        AndroidEnterprise.Enterprises.CreateWebToken createWebTokenRequest = enterprise.enterprises().createWebToken(enterpriseId, tokenSpec);
        AdministratorWebToken webToken = executeRequest(createWebTokenRequest, customer);
        return webToken.getToken();
    }

    public void updatePolicyForDevice(String googleUserId, Device device, Policy policy) throws IOException {
        LOGGER.trace("updatePolicyForDevice()");
        Customer customer = device.getCustomer();
        String enterpriseId = customer.getPropertyValue("android.afw.enterpriseId");
        // A customer without an enterprise id is skipped silently.
        if (StringUtils.isNotEmpty(enterpriseId)) {
            AndroidEnterprise androidEnterprise = buildAndroidEnterprise(customer);
            // Both requests go out in one batch: first the allApproved product set for the Google
            // user, then the device update carrying the policy. The device is addressed by its
            // afw_android_id property.
            List<AfwBatchRequest> batchRequests = new ArrayList<>(2);

            // make all approved apps available for the google user
            ProductSet productSet = new ProductSet();
            productSet.setProductSetBehavior(AndroidForWorkConnectionManager.PRODUCT_SET_BEHAVIOR_ALLAPPROVED);
            batchRequests.add(new AfwBatchRequest(androidEnterprise
                    .users()
                    .setAvailableProductSet(enterpriseId, googleUserId, productSet),
                    new ProductSetBehaviorCallback(googleUserId, customer.getCustomerId()))
            );

            // update policy for this device
            com.google.api.services.androidenterprise.model.Device afwDeviceModel =
                    new com.google.api.services.androidenterprise.model.Device();
            afwDeviceModel.setPolicy(policy);
            // This error handler is bound to this bean instance, while the other callbacks reach a
            // bean through the static lookup in handleBatchCallbackGoogleJsonError.
            BiConsumer<GoogleJsonError, Long> errorLongBiConsumer =
                    (error, id) -> handleGoogleJsonError(error, id);
            batchRequests.add(new AfwBatchRequest(androidEnterprise
                    .devices()
                    .update(enterpriseId, googleUserId, device.getPropertyValue("afw_android_id"), afwDeviceModel),
                    new ProductAvailabilityPolicyCallback(device.getDeviceId(), customer.getCustomerId(), errorLongBiConsumer))
            );

            executeBatchRequests(batchRequests, androidEnterprise, customer);
        }
    }

    // Unlike the other callbacks, its onFailure also throws an IOException after passing the error
    // to the handler, so a failed policy update is raised out of the callback.
    protected static class ProductAvailabilityPolicyCallback
            extends JsonBatchCallback<com.google.api.services.androidenterprise.model.Device> {
        private Long deviceId;
        private Long customerId;
        private BiConsumer<GoogleJsonError, Long> errorHandler;

        public ProductAvailabilityPolicyCallback(Long deviceId, Long customerId, BiConsumer<GoogleJsonError, Long> errorHandler) {
            this.deviceId = deviceId;
            this.customerId = customerId;
            this.errorHandler = errorHandler;
        }

        @Override
        public void onSuccess(com.google.api.services.androidenterprise.model.Device device, HttpHeaders headers) throws IOException {
            AndroidForWorkConnectionManager.LOGGER.debug("successfully updated product availability policy for device with id \""
                    + deviceId + "\" and customer with id " + customerId);

        }

        @Override
        public void onFailure(GoogleJsonError error, HttpHeaders headers) throws IOException {

            String message = "could not update product availability policy for device with id \""
                            + deviceId + "\" and customer with id " + customerId;
            AndroidForWorkConnectionManager.LOGGER.error(message);
            errorHandler.accept(error, customerId);
            throw new IOException(message);


        }
    }

    // Logs success. On failure it logs the error and forwards it through the static bridge without
    // throwing.
    protected static class ProductSetBehaviorCallback extends JsonBatchCallback<ProductSet> {
        private String googleUserId;
        private Long customerId;

        public ProductSetBehaviorCallback(String googleUserId, Long customerId) {
            this.googleUserId = googleUserId;
            this.customerId = customerId;
        }

        @Override
        public void onSuccess(ProductSet productSet, HttpHeaders headers) throws IOException {
            AndroidForWorkConnectionManager.LOGGER.debug("successfully updated product set behavior for user with google id \""
                    + googleUserId + "\" and customer with id " + customerId);

        }

        @Override
        public void onFailure(GoogleJsonError error, HttpHeaders headers) throws IOException {
            AndroidForWorkConnectionManager.LOGGER.error("could not update product set behavior for user with google id \""
                    + googleUserId + "\" and customer with id " + customerId);
            AndroidForWorkConnectionManager.handleBatchCallbackGoogleJsonError(error, customerId);
        }
    }

    // Typed Void because entitlements.delete returns no body. Failures are logged and forwarded,
    // never thrown.
    protected static class RemoveEntitlementsCallback extends JsonBatchCallback<Void> {
        private String userId;
        private String appId;
        private Long customerId;

        protected RemoveEntitlementsCallback(String userId, String appId, Long customerId) {
            this.userId = userId;
            this.appId = appId;
            this.customerId = customerId;
        }

        @Override
        public void onSuccess(Void result, HttpHeaders headers) throws IOException {
            AndroidForWorkConnectionManager.LOGGER.debug("successfully removed license for user \""
                    + userId + "\" (customerId: " + customerId + ") and app \"" + appId + "\"");
        }

        @Override
        public void onFailure(GoogleJsonError error, HttpHeaders headers) throws IOException {
            AndroidForWorkConnectionManager.LOGGER.error("could not remove license for user \""
                    + userId + "\" (customerId: " + customerId + ") and app \"" + appId + "\"");
            AndroidForWorkConnectionManager.handleBatchCallbackGoogleJsonError(error, customerId);
        }
    }

    // Its failure log includes Google's error message; the error is then forwarded through the
    // static bridge.
    protected static class UpdateEntitlementsCallback extends JsonBatchCallback<Entitlement> {
        private String userId;
        private String appId;
        private Long customerId;

        protected UpdateEntitlementsCallback(String userId, String appId, Long customerId) {
            this.userId = userId;
            this.appId = appId;
            this.customerId = customerId;
        }

        @Override
        public void onSuccess(Entitlement entitlement, HttpHeaders headers) throws IOException {
            AndroidForWorkConnectionManager.LOGGER.debug("successfully updated license for user \""
                    + userId + "\" (customerId: " + customerId + ") and app \"" + appId + "\"");
        }

        @Override
        public void onFailure(GoogleJsonError error, HttpHeaders headers) throws IOException {
            AndroidForWorkConnectionManager.LOGGER.error("could not update license for user \""
                    + userId + "\" (customerId: " + customerId + ") and app \"" + appId + "\", " + error.getMessage());
            AndroidForWorkConnectionManager.handleBatchCallbackGoogleJsonError(error, customerId);
        }
    }

    protected static class GetAppRestrictionSchemaCallback extends JsonBatchCallback<AppRestrictionsSchema> {
        private ApprovedAfwApp app;
        private byte[] encKey;
        private Long customerId;

        public GetAppRestrictionSchemaCallback(ApprovedAfwApp app, byte[] encKey, Long customerId) {
            this.app = app;
            this.encKey = encKey;
            this.customerId = customerId;
        }

        @Override
        public void onSuccess(AppRestrictionsSchema schema, HttpHeaders headers) throws IOException {
            // The schema is stored as pretty-printed JSON, encrypted with the shared customer key
            // and encoded, in the app's AndroidForWorkAppRestrictionsSchema property.
            String jsonString = JSON_FACTORY.toPrettyString(schema);

            try {
                String result = AES.encryptAndEncode(
                        org.apache.commons.codec.binary.StringUtils.getBytesUtf8(jsonString), encKey);
                app.setProperty("AndroidForWorkAppRestrictionsSchema", result);
                AndroidForWorkConnectionManager.LOGGER.debug("successfully set app restriction schema for app "
                        + app.getProductId());
            } catch (EncryptionException e) {
                // An encryption failure is thrown out of the callback as an IOException that names
                // the product.
                throw new IOException("could not encrypt app restriction schema for app with id \""
                        + app.getProductId() + "\"", e);
            }
        }

        @Override
        public void onFailure(GoogleJsonError error, HttpHeaders headers) throws IOException {
            AndroidForWorkConnectionManager.LOGGER.error("could not get app restriction schema for app \""
                    + app.getProductId() + "\"");
            AndroidForWorkConnectionManager.handleBatchCallbackGoogleJsonError(error, customerId);
        }
    }

    protected static class UpdateManagedConfigurationCallback extends JsonBatchCallback<ManagedConfiguration> {
        private long customerId;
        private String userId;
        private String productId;

        public UpdateManagedConfigurationCallback(Long customerId, String userId, String productId) {
            this.customerId = customerId;
            this.productId = productId;
            this.userId = userId;
        }

        @Override
        public void onSuccess(ManagedConfiguration schema, HttpHeaders headers) throws IOException {
            AndroidForWorkConnectionManager.LOGGER.debug("successfully updated managed app configuration for user with id \""
                    + userId + "\" and customer with id " + customerId + " and app \"" + productId + "\"");
        }

        @Override
        public void onFailure(GoogleJsonError error, HttpHeaders headers) throws IOException {
            // The full Google error is logged as pretty-printed JSON before it is forwarded
            // through the static bridge.
            AndroidForWorkConnectionManager.LOGGER.error("failed to update managed app configuration for user with id \""
                    + userId + "\" and customer with id " + customerId + " and app \""
                    + productId + "\" googleJsonError: " + JSON_FACTORY.toPrettyString(error));
            AndroidForWorkConnectionManager.handleBatchCallbackGoogleJsonError(error, customerId);
        }
    }

    // These overrides supply the superclass with this bean's injected configuration, logger,
    // customer DAO and event source.
    @Override
    protected MdmSystemConfiguration getMdmSystemConfiguration() {
        return config;
    }

    @Override
    protected Logger getLogger() {
        return LOGGER;
    }

    @Override
    public CustomerDAO getCustomerDAO() {
        return customerDAO;
    }

    @Override
    public Event<EventData> getEventQueue() {
        return eventDataEvents;
    }
}
