/*
 * Decides, for a self-service user, which self-service group configuration applies, and from it
 * which platforms, device limit and device actions are offered. obtainUsersSspGroupConfig is the
 * hub. It gets the user's groups from the cloud group service, Microsoft Graph, LDAP or the
 * internal database, chosen by user type and the customer's user management mode. It then matches
 * those groups against the customer's sorted configurations and falls back to the last one as the
 * default. The chosen configuration is reloaded and given a filtered list of supported enrollment
 * configurations, which getAvailablePlatforms and isPlatformEnabled then read. Directory group
 * names are compared by their CN part, with optional leading and trailing '*' wildcards, and
 * transition helpers decide which device transitions a user sees.
 */
package com.dalvavio.mobilecontrol.server.commons.user;

import com.dalvavio.mobilecontrol.android.profile.ProfileSection;
import com.dalvavio.mobilecontrol.server.commons.afw.AfwOwnerMode;
import com.dalvavio.mobilecontrol.server.commons.azure.AzureTokenResponse;
import com.dalvavio.mobilecontrol.server.commons.azure.MicrosoftAzureApplicationAuthenticationService;
import com.dalvavio.mobilecontrol.server.commons.azure.MicrosoftGraphAPI;
import com.dalvavio.mobilecontrol.server.commons.azure.entities.Group;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerDAO;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer_;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceAction;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceUtils;
import com.dalvavio.mobilecontrol.server.commons.errorhandling.ErrorEvent;
import com.dalvavio.mobilecontrol.server.commons.exception.MicrosoftGraphApiException;
import com.dalvavio.mobilecontrol.server.commons.exception.MicrosoftGraphApiThrottlingException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.ldap.LdapLookupException;
import com.dalvavio.mobilecontrol.server.commons.ldap.LdapLookupResult;
import com.dalvavio.mobilecontrol.server.commons.ldap.LdapLookupService;
import com.dalvavio.mobilecontrol.server.commons.ldap.LdapServerConfig;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundleDAO;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.commons.sspgroupconfig.SspAvailableUserAction;
import com.dalvavio.mobilecontrol.server.commons.sspgroupconfig.SspEnrollmentConfiguration;
import com.dalvavio.mobilecontrol.server.commons.sspgroupconfig.SspGroup;
import com.dalvavio.mobilecontrol.server.commons.sspgroupconfig.SspGroupConfiguration;
import com.dalvavio.mobilecontrol.server.commons.sspgroupconfig.SspGroupConfigurationDAO;
import com.dalvavio.mobilecontrol.server.commons.sspgroupconfig.SspGroupConfiguration_;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionCreator;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionDAO;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionState;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionType;
import com.dalvavio.mobilecontrol.server.commons.user.cloud.CloudUser;
import com.dalvavio.mobilecontrol.server.commons.user.external.ExternalUser;
import com.dalvavio.mobilecontrol.server.commons.user.internal.InternalUser;
import com.dalvavio.mobilecontrol.server.commons.user.internal.InternalUserDAO;
import com.dalvavio.mobilecontrol.server.commons.user.internal.InternalUser_;
import com.dalvavio.mobilecontrol.server.commons.usergroup.BasicUserGroupService;
import com.dalvavio.mobilecontrol.server.commons.usergroup.UserGroupDTO;
import com.dalvavio.mobilecontrol.server.commons.usergroup.UserGroupService;

import java.io.IOException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.enterprise.event.Event;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * Stateless EJB whose methods run with no container transaction (NOT_SUPPORTED), so the DAO calls
 * made here are not joined into one transaction; every call passes through
 * DebugMethodCallInterceptor.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({DebugMethodCallInterceptor.class})
public class UserBasedActionService {
    private static final Logger LOGGER = Logger.getLogger(UserBasedActionService.class);

    // Public pattern for exactly six decimal digits, anchored at both ends, so "012345" matches
    // but "12345" and "1234567" do not.
    public static final String MAC_OS_CODE_REGEX = "^[0-9]{6}$";
    // Prefix stripped by removeCnPrefix; it is compared ignoring case, and its length of 3 is the
    // substring offset used there.
    private static final String CN = "CN=";

    @Inject
    private MdmSystemConfiguration mdmSystemConfiguration;

    @Inject
    private SystemProperties systemProperties;
    @Inject
    private CustomerDAO customerDao;
    @Inject
    private TransitionDAO transitionDao;
    @Inject
    private SspGroupConfigurationDAO sspGroupConfigurationDAO;
    @Inject
    @BasicUserGroupService
    private UserGroupService userGroupService;
    @Inject
    private InternalUserDAO internalUserDAO;
    // Held per bean instance; the LDAP branch of getUserGroups connects it for a single lookup and
    // closes it in a finally block on every path through that branch.
    @Inject
    protected LdapLookupService ldapLookup;
    // LDAP failures in getUserGroups are reported through this CDI event instead of being thrown,
    // so callers just see an empty group list.
    @Inject
    private Event<ErrorEvent> errorEvents;
    @Inject
    private MicrosoftAzureApplicationAuthenticationService microsoftAzureApplicationAuthenticationService;
    @Inject
    private MicrosoftGraphAPI graphApi;
    @Inject
    private TaskBundleDAO taskBundleDAO;

    // Full path: reload the customer with its properties, resolve the user's group configuration
    // (which may query a directory), then collect the platforms of its supported enrollment
    // configurations.
    public Set<OsPlatform> getAvailablePlatforms(User user) {
        Customer customer = getCustomerWithProps(user);

        SspGroupConfiguration sspGroupConfiguration = obtainUsersSspGroupConfig(user, customer);

        return getAvailablePlatforms(sspGroupConfiguration, customer);
    }

    // Reads the supported list set by initializeSupportedEnrollmentConfigurationList, not the raw
    // enrollment configurations, so the configuration must come from loadSspGroupConfiguration;
    // duplicates collapse, e.g. two iOS configs and one Android config give {ios, android}.
    protected Set<OsPlatform> getAvailablePlatforms(SspGroupConfiguration sspGroupConfiguration, Customer customer) {
        return sspGroupConfiguration.getSupportedSspEnrollmentConfigurations().stream().map(config -> config.getPlatform()).distinct().collect(Collectors.toSet());
    }

    // Needs both the customer-level platform switch and at least one supported enrollment
    // configuration for os; the customer check runs first, so a platform disabled for the customer
    // is false even when the group config lists it.
    public boolean isPlatformEnabled(SspGroupConfiguration currentSspGroupConfig, Customer customer, OsPlatform os) {
        if (!CustomerUtils.isPlatformEnabledForCustomer(customer, os)) {
            return false;
        }

        boolean isPlatformConfigured = currentSspGroupConfig
            .getSupportedSspEnrollmentConfigurations()
            .stream()
            .anyMatch(sspConfig -> os.equals(sspConfig.getPlatform()));

        return isPlatformConfigured;
    }

    // Returns false in two cases. The first is an Android config whose enrollment task bundle has
    // an AfwOwnerMode other than none while the customer's binding type is none. The second is an
    // iOS or macOS config for a customer with SMC available whose APNs certificate is not valid.
    // Every other config passes.
    public boolean isCustomerConfiguredForSspConfig(Customer customer, SspEnrollmentConfiguration sspConfig) {
        if (OsPlatform.android.equals(sspConfig.getPlatform())) {
            // One DAO lookup per Android config, keyed by customer id and the enrollment package's
            // managed object id; it runs for each config filtered in
            // initializeSupportedEnrollmentConfigurationList.
            final AfwOwnerMode afwOwnerMode = taskBundleDAO.getAfwOwnerModeForEnrollmentTaskBundle(customer.getCustomerId(), sspConfig.getEnrollmentPackage().getManagedObjectId());

            if (afwOwnerMode.anyOtherThanNone() && CustomerUtils.getCustomerBindingType(customer).isNone()) {
                return false;
            }
        }

        // no apns certificate -> iOS / macOS enrollment not possible, if customer has a SMC Enterprise
        boolean isApplePlatform = OsPlatform.ios.equals(sspConfig.getPlatform()) || OsPlatform.macos.equals(sspConfig.getPlatform());
        if (isApplePlatform && CustomerUtils.isSmcAvailable(customer)) {
            return CustomerUtils.isApnsCertificateValid(customer);
        }
        return true;
    }

    // The user's runtime type is checked in the order cloud, external, internal, and any other
    // type gets an empty list. Every handled failure also returns an empty list, which
    // obtainUsersSspGroupConfig treats as having no groups and answers with the default
    // configuration.
    public Collection<UserGroupDTO> getUserGroups(Customer customer, User user, String userManagementMode) {
        if (user instanceof CloudUser) {
            try {
                CloudUser cloudUser = (CloudUser) user;
                // Cloud groups are fetched with the customer's cloud.customer.id property and the
                // user's cloud id; any exception is logged and yields no groups.
                return userGroupService.getUserGroupsAssignedByUser(customer.getPropertyValue("cloud.customer.id"), cloudUser.getCloudId());
            } catch (Exception e) {
                LOGGER.error("could not read out user groups for cloud user", e);
                return Collections.emptyList();
            }
        }

        if (user instanceof ExternalUser) {
            ExternalUser externalUser = (ExternalUser) user;

            // Azure mode: an application token for the customer is obtained first, then the user's
            // stored distinguished name is passed to getGroupsOfUser with that token.
            if ("azure".equals(userManagementMode)) {
                try {
                    AzureTokenResponse azureTokenResponse = microsoftAzureApplicationAuthenticationService.authenticate(customer.getCustomerId());

                    List<Group> userGroups = graphApi.getGroupsOfUser(azureTokenResponse.getAccessToken(), externalUser.getDistinguishedName());

                    // Each group becomes one DTO named by display name plus id in parentheses,
                    // e.g. display name Sales with id 42 gives "Sales (42)".
                    return userGroups.stream().map(group -> new UserGroupDTO(group.getDisplayName() + " (" + group.getId() + ")")).collect(Collectors.toList());
                } catch (MicrosoftGraphApiThrottlingException e) {
                    long retryAfterDate = e.getRetryAfterDateMillis();

                    // The millisecond difference is cast to int before dividing, so a retry date
                    // 30000 ms ahead logs 30 seconds; the value is only logged, and nothing here
                    // waits or retries.
                    int seconds = (int) (retryAfterDate - System.currentTimeMillis()) / 1000;

                    LOGGER.error("could not load azure user groups - retry after " + seconds + " seconds", e);
                } catch (MicrosoftGraphApiException e) {
                    int responseCode = e.getResponseCode();
                    LOGGER.error("could not load azure user groups - graph api exception with responsecode " + responseCode, e);

                    // Hands the HTTP response code to the authentication service, which may
                    // invalidate this customer's token depending on that code.
                    microsoftAzureApplicationAuthenticationService.checkResponseCodeAndInvalidateTokenIfNecessary(responseCode, customer.getCustomerId());
                } catch (IOException e) {
                    LOGGER.error("could not load azure user groups - io exception", e);
                } catch (ExecutionException e) {
                    LOGGER.error("could not load azure user groups - execution exception", e);
                }

                // Reached after any of the four caught Graph failure types; runtime exceptions are
                // not caught here and reach the caller.
                return Collections.emptyList();
            } else {

                byte[] decryptionKey = null;
                LdapServerConfig ldapConfig = null;
                LdapLookupResult ldapResult = null;
                String sslKeyStorePwd = null;
                try {

                    // Customer-specific key used to decrypt the stored LDAP server settings; the
                    // finally block clears these bytes once the lookup ends.
                    decryptionKey = mdmSystemConfiguration.generateCustomerSpecificKey(customer.getCustomerId());
                    LdapServerConfig ldapServerConfig = CustomerUtils.getLdapServerConfig(customer, decryptionKey);

                    final String sslKeyStorePassword = mdmSystemConfiguration.getCoreSSLKeyStorePassword();
                    final KeyStore sslKeyStore = mdmSystemConfiguration.getCoreSSLKeyStoreKeyStore();
                    // The client side uses the core SSL key store with its password, while the
                    // server certificate is checked against the customer's own trust store.
                    final KeyStore sslTrustStore = CustomerUtils.getSSLTrustStoreKeyStore(customer, mdmSystemConfiguration);

                    ldapLookup.connect(ldapServerConfig, sslKeyStore, sslKeyStorePassword, sslTrustStore);

                    // A single lookup by the user's distinguished name; its memberOf group strings
                    // each become one DTO.
                    LdapLookupResult ldapResultOfUser = ldapLookup.getDetailedByDN(externalUser.getDistinguishedName());

                    return ldapResultOfUser.getMemberOfGroups().stream().map(group -> new UserGroupDTO(group)).collect(Collectors.toList());
                } catch (Exception e) {
                    final String errid = UUID.randomUUID().toString();
                    final String msg = "could not look up ldap user with user name \"" + AdditionalStringUtils.obfuscate(externalUser.getUserName()) + "\"";
                    errorEvents.fire(new ErrorEvent(
                        e,
                        new Date(),
                        customer.getName(),
                        externalUser.getUserName(),
                        null,
                        ErrorEvent.Severity.HIGH,
                        msg,
                        ErrorEvent.ErrorCategory.LDAP,
                        errid));
                    return Collections.emptyList();
                } finally {
                    // finally runs after the try block's return value has been built, so the
                    // connection closes only once the group list is complete; a close failure is
                    // logged and does not replace that result.
                    if (ldapLookup != null) {
                        try {
                            ldapLookup.close();
                        } catch (LdapLookupException e) {
                            LOGGER.error("could not close ldap connection", e);
                        }
                    }

                    // Overwrites the customer key bytes so they do not stay in memory after the
                    // lookup.
                    CommonUtilities.clearByteArrays(decryptionKey);

                    sslKeyStorePwd = null;
                    ldapResult = null;
                }
            }
        }

        if (user instanceof InternalUser) {
            // Reloads the internal user by id with the groups association requested, then maps
            // each group to a DTO carrying its internal group id.
            InternalUser thisUser = internalUserDAO.getById(user.getUserId(), InternalUser_.groups);
            return thisUser.getGroups().stream().map(group -> new UserGroupDTO(group.getInternalUserGroupId())).collect(Collectors.toList());
        }

        return Collections.emptyList();
    }

    public int getMaxAllowedDevices(User user, Customer customer) {
        // A customer whose cloud.initialize property parses as true allows 0 devices, and the
        // group lookup with its directory calls is skipped entirely.
        if (BooleanParser.isValueTrue(customer.getPropertyValue("cloud.initialize"))) {
            return 0;
        }
        return getMaxAllowedDevices(obtainUsersSspGroupConfig(user, customer));
    }

    public int getMaxAllowedDevices(SspGroupConfiguration sspGroupConfig) {
        return sspGroupConfig.getNumberOfAllowedDevices();
    }

    // Convenience entry that first reloads the customer with properties; the result equals the
    // two-argument overload.
    public int getMaxAllowedDevices(User user) {
        final Customer customer = getCustomerWithProps(user);
        return getMaxAllowedDevices(user, customer);
    }

    // Loads the customer and the user's group configuration, then delegates; the returned list is
    // in DeviceAction's natural order.
    public List<DeviceAction> createActionListOfDevice(Logger logger, Device lazyDevice, User user) {
        final Customer customer = getCustomerWithProps(user);
        SspGroupConfiguration sspGroupConfig = obtainUsersSspGroupConfig(user, customer);
        final List<DeviceAction> deviceActions = obtainAvailableDeviceActions(lazyDevice, customer, sspGroupConfig);

        Collections.sort(deviceActions);
        return deviceActions;
    }

    // Builds the list in four steps. It takes the actions the availableUserActions string allows
    // for this device and platforms, then adds resume actions for active enroll or
    // reconfigure_smc_app transitions. It then drops action_wipe_afw when action_wipe is present
    // and sorts by DeviceAction's natural order.
    public List<DeviceAction> obtainAvailableDeviceActions(Device device, Customer customer, SspGroupConfiguration sspGroupConfig) {
        Set<OsPlatform> platforms = getAvailablePlatforms(sspGroupConfig, customer);

        List<DeviceAction> deviceActions = new ArrayList<>();
        // A blank or null action string leaves the new ArrayList empty, so the resume actions
        // below can still be added to it.
        if (StringUtils.isNotBlank(sspGroupConfig.getAvailableUserActions())) {
            final List<SspAvailableUserAction> availableUserActions = SspAvailableUserAction.toList(sspGroupConfig.getAvailableUserActions());

            deviceActions = SspAvailableUserAction.getAvailableDeviceActions(availableUserActions, device, customer, platforms);
        }

        // Each check lists the device's active transitions anew, so one call of this method runs
        // two transition queries.
        if (hasDeviceSpecificActiveTransition(device.getDeviceId(), customer.getCustomerId(), TransitionType.enroll)) {
            deviceActions.add(new DeviceAction("action_resume_enrollment"));
        }

        if (hasDeviceSpecificActiveTransition(device.getDeviceId(), customer.getCustomerId(), TransitionType.reconfigure_smc_app)) {
            deviceActions.add(new DeviceAction("action_resume_smc_app_reconfiguration"));
        }

        // we don't want to show action_wipe_afw, because it is already displayed as action_wipe
        if (deviceActions.stream().anyMatch(deviceAction -> "action_wipe".equals(deviceAction.getId()))) {
            // Example: [action_wipe, action_wipe_afw, action_resume_enrollment] becomes
            // [action_wipe, action_resume_enrollment]; without action_wipe, action_wipe_afw is
            // kept.
            deviceActions = deviceActions.stream().filter(deviceAction -> !"action_wipe_afw".equals(deviceAction.getId())).collect(Collectors.toList());
        }
        Collections.sort(deviceActions);
        return deviceActions;
    }

    // A transition is hidden when any of three rules fires: created by admin or system and tied to
    // a task bundle task without being a taskbundle transition itself; created by admin or system
    // and in a final state; or a taskbundle transition in a final state. Example: an SSP-created
    // enroll transition in a final state stays relevant, the same one created by system does not.
    public boolean isTransitionUserRelevant(Transition transition) {
        boolean remove = false;
        remove |= isTransitionOfAdminOrSystem(transition) && isTransitionTaskBundleTask(transition) && !isTransitionTaskBundle(transition);
        remove |= isTransitionOfAdminOrSystem(transition) && isTransitionFinished(transition);
        remove |= isTransitionTaskBundle(transition) && isTransitionFinished(transition);
        return !remove;
    }

    // Passes the customer reference held by the user straight to the DAO, without reloading it.
    protected boolean isLegacySspConfiguration(User user) {
        return customerDao.isLegacySspConfiguration(user.getCustomer());
    }

    protected Customer getCustomerWithProps(User user) {
        // Reloads the customer by id with customerProperties fetched, because group resolution,
        // device limits and platform checks read customer properties.
        return customerDao.getById(user.getCustomer().getCustomerId(), Customer_.customerProperties);
    }

    boolean isTransitionOfSsp(Transition t) {
        return TransitionCreator.ssp.equals(t.getTransitionCreator());
    }

    boolean isTransitionOfAdminOrSystem(Transition t) {
        // Admin and system creators count together here; SSP-created transitions never match.
        return TransitionCreator.admin.equals(t.getTransitionCreator()) || TransitionCreator.system.equals(t.getTransitionCreator());
    }

    boolean isTransitionTaskBundle(Transition t) {
        return TransitionType.taskbundle.equals(t.getTransitionType());
    }

    boolean isTransitionTaskBundleTask(Transition t) {
        // A non-null associated task bundle task marks a transition that belongs to a task bundle
        // run.
        return t.getAssociatedTaskBundleTask() != null;
    }

    boolean isTransitionFinished(Transition t) {
        return TransitionState.FINAL_TRANSITON_STATES.contains(t.getStatus());
    }

    public boolean isSspStateOk(Device device) {
        return DeviceUtils.isSspStateOk(device);
    }

    // Replaces the injected instance read by isNetworkAccessConfigured, getAndroidPasswordPolicies
    // and the LDAP branch of getUserGroups.
    public void setMdmSystemConfiguration(MdmSystemConfiguration mdmSystemConfiguration) {
        this.mdmSystemConfiguration = mdmSystemConfiguration;
    }

    public void setSystemProperties(SystemProperties systemProperties) {
        this.systemProperties = systemProperties;
    }

    // Delegates to DeviceUtils with the system configuration; any exception from there reaches the
    // caller unchanged.
    public List<ProfileSection> getAndroidPasswordPolicies(Device device, Long customerId) throws Exception {
        return DeviceUtils.getAndroidPasswordPolicies(device, customerId, mdmSystemConfiguration);
    }

    // System rule first: on a system that is neither SMCaaS nor central backend and has a NAC MTA
    // configured, every customer counts as configured. Otherwise nac.type decides: missing gives
    // false, "none" gives false, any other value gives true; the comparison is case-sensitive, so
    // "None" counts as configured.
    public boolean isNetworkAccessConfigured(Customer customer) {
        if (!mdmSystemConfiguration.getCoreSMCaaS() && !systemProperties.isCentralBackend()) {
            if (mdmSystemConfiguration.getNacMtaConfigured()) {
                return true;
            }
        }

        if (customer.getPropertyValue("nac.type") == null) {
            return false;
        }

        return !customer.getPropertyValue("nac.type").equals("none");
    }

    // ===========================================================================
    // Hilfsmethoden
    // ===========================================================================

    protected static boolean isWinPhone81OrHigherOrOtherPlatform(Device device) {
        return DeviceUtils.isWinPhone81OrHigherOrOtherPlatform(device);
    }

    protected static boolean isAndroidVersionLowerThan7(Device device) {
        return DeviceUtils.isAndroidVersionLowerThan7(device);
    }

    protected boolean hasDeviceSpecificActiveTransition(Long deviceId, Long customerId, TransitionType transitionType) {
        // Lists this device's transitions for the customer in any ACTIVE_TRANSITION_STATES status,
        // then reports whether one of them has the requested type.
        List<Transition> transitions = transitionDao.list(deviceId, customerId, TransitionState.ACTIVE_TRANSITION_STATES);
        final Optional<Transition> optional = transitions.stream().filter(t -> t.getTransitionType().equals(transitionType)).findFirst();
        return optional.isPresent();
    }

    // Gets the user's groups, lists the customer's configurations, sorts them with
    // SspGroupConfigurationComparator and takes the last as default. With no groups the default is
    // returned at once. Otherwise the first configuration in sorted order whose groups match wins,
    // and reaching a priority-0 configuration selects the default and stops the loop. Both return
    // paths reload through loadSspGroupConfiguration, so the supported enrollment list is always
    // set.
    public SspGroupConfiguration obtainUsersSspGroupConfig(User user, Customer customer) {
        String userManagementMode = customer.getPropertyValue("general.usermanagement.mode");
        Collection<UserGroupDTO> userGroups = getUserGroups(customer, user, userManagementMode);
        SspGroupConfiguration matchingConfig = null;

        List<SspGroupConfiguration> configs = sspGroupConfigurationDAO.list(customer.getCustomerId());

        sortSspGroupConfigurationsInDescendingOrder(configs);

        // The default is chosen by position, so this relies on the comparator placing it last.
        SspGroupConfiguration defaultConfig = configs.get(configs.size() - 1);

        if (CollectionUtils.isEmpty(userGroups)) {
            LOGGER.debug("lookup of matching ssp provisioning config impossible because user has no groups, default config will be used");
            return loadSspGroupConfiguration(defaultConfig.getSspGroupConfigurationId(), customer);
        }

        for (SspGroupConfiguration config : configs) {
            // Priority 0 selects defaultConfig rather than config itself; the break below then
            // ends the search.
            if (config.getPriority() == 0) {
                matchingConfig = defaultConfig;
            } else {
                Collection<SspGroup> sspGroupsOfConfig = config.getSspGroups();

                boolean anyConfigMatch = false;

                // The mode string selects the comparison: internal compares internal group ids,
                // external and azure use CN wildcard matching of DNs, and any other value,
                // including a missing property, uses cloud matching.
                if ("internal".equals(userManagementMode)) {
                    anyConfigMatch = userGroups.stream().anyMatch(userGroup -> sspGroupsOfConfig.stream().anyMatch(sspGroup -> sspGroup.getInternalUserGroup().getInternalUserGroupId().equals(userGroup.getInternalUserGroupId())));
                } else if ("external".equals(userManagementMode)) {
                    anyConfigMatch = matchConfigToExternalUserGroups(userGroups, config, sspGroupsOfConfig);
                } else if ("azure".equals(userManagementMode)) {
                    anyConfigMatch = matchConfigToExternalUserGroups(userGroups, config, sspGroupsOfConfig);
                } else {
                    anyConfigMatch = matchConfigToCloudUserGroups(userGroups, config, sspGroupsOfConfig);
                }

                if (anyConfigMatch) {
                    matchingConfig = config;
                }
            }

            // First match wins, so a configuration earlier in sorted order shadows later ones the
            // user also matches.
            if (matchingConfig != null) {
                break;
            }
        }

        return matchingSspGroupConfig(customer, matchingConfig, defaultConfig);
    }

    protected SspGroupConfiguration loadSspGroupConfiguration(long sspGroupConfigId, Customer customer) {
        // Loads by id with an owner check against the customer and with enrollment configurations
        // fetched, then attaches the filtered supported list; callers must use this loaded object,
        // not the instance from the listing.
        SspGroupConfiguration sspGroupConfiguration = sspGroupConfigurationDAO.getByIdWithOwnerCheckAndCustomerProperties(sspGroupConfigId, customer.getCustomerId(), SspGroupConfiguration_.sspEnrollmentConfigurations);

        initializeSupportedEnrollmentConfigurationList(customer, sspGroupConfiguration);

        return sspGroupConfiguration;
    }

    protected void initializeSupportedEnrollmentConfigurationList(Customer customer, SspGroupConfiguration sspGroupConfig) {
        // Two filters in sequence: the platform must be enabled for the customer, and
        // isCustomerConfiguredForSspConfig must pass. Example: iOS, Android and macOS configs,
        // with macOS disabled and Android blocked by its owner mode, leave only iOS.
        final List<SspEnrollmentConfiguration> supportedEnrollmentConfigs =
            sspGroupConfig
                .getSspEnrollmentConfigurations()
                .stream()
                .filter(config -> CustomerUtils.isPlatformEnabledForCustomer(customer, config.getPlatform()))
                .filter(sspConfig -> isCustomerConfiguredForSspConfig(customer, sspConfig))
                .collect(Collectors.toList());

        sspGroupConfig.setSupportedSspEnrollmentConfigurations(supportedEnrollmentConfigs);
    }

    protected SspGroupConfiguration matchingSspGroupConfig(Customer customer, SspGroupConfiguration matchingConfig, SspGroupConfiguration defaultConfig) {
        SspGroupConfiguration tmpConfig = matchingConfig;
        // Null means nothing matched and no priority-0 configuration was reached, so the default's
        // id is loaded instead.
        if (matchingConfig == null) {
            tmpConfig = defaultConfig;
        }

        SspGroupConfiguration sspGroupConfigurationWithProps = loadSspGroupConfiguration(tmpConfig.getSspGroupConfigurationId(), customer);
        return sspGroupConfigurationWithProps;
    }

    protected boolean matchConfigToCloudUserGroups(Collection<UserGroupDTO> userGroups, SspGroupConfiguration config, Collection<SspGroup> sspGroupsOfConfig) {
        LOGGER.debug("matchConfigToCloudUserGroups()");
        // Legacy mode is decided per configuration: if any of its SSP groups has a non-empty
        // external DN, the user's group names are matched to those DNs with the CN wildcard rules.
        final boolean isLegacyMode = sspGroupsOfConfig.stream().anyMatch(userGroup -> StringUtils.isNotEmpty(userGroup.getExternalUserGroupDn()));
        boolean anyConfigMatch = false;
        if (isLegacyMode) {
            Collection<String> groupsOfCurrentlyLoggedInUser = userGroups.stream().map(userGroup -> userGroup.getName()).collect(Collectors.toList());

            anyConfigMatch = sspGroupsOfConfig.stream()
                .anyMatch(sspGroupTmp -> matchesUsergroupToUsersGroups(sspGroupTmp.getExternalUserGroupDn(), groupsOfCurrentlyLoggedInUser));

        } else {
            // Non-legacy: the SSP group's cloud user group id must equal a user group's cloud id;
            // one equal pair is enough.
            anyConfigMatch = userGroups.stream().anyMatch(userGroup -> sspGroupsOfConfig.stream().anyMatch(sspGroupTmp -> sspGroupTmp.getCloudUserGroupId().equals(userGroup.getCloudId())));
        }
        LOGGER.debug(anyConfigMatch);
        return anyConfigMatch;
    }

    protected boolean matchConfigToExternalUserGroups(Collection<UserGroupDTO> userGroups, SspGroupConfiguration config, Collection<SspGroup> sspGroupsOfConfig) {
        LOGGER.debug("matchConfigToExternalUserGroups");
        boolean matchingConfig = false;

        // Collects the user's groups as external DNs and returns true at the first SSP group that
        // matches one of them under matchesUsergroupToUsersGroups.
        Collection<String> groupsOfCurrentlyLoggedInUser = userGroups.stream().map(userGroup -> userGroup.getExternalUserGroupDN()).collect(Collectors.toList());

        for (SspGroup group : sspGroupsOfConfig) {
            if (matchesUsergroupToUsersGroups(group.getExternalUserGroupDn(), groupsOfCurrentlyLoggedInUser)) {
                matchingConfig = true;
                break;
            }
        }
        LOGGER.debug(matchingConfig);
        return matchingConfig;
    }


    /**
     * Verify if the user has any groups linked to the SSP configuration.
     *
     * @param group                         the group stored in the SSP configuration (linked group)
     * @param groupsOfCurrentlyLoggedInUser the groups stored in the LDAP-Server for the current user
     * @return <i>true</i>, if the SSP group matches any Group or the given SSP group contains wildcard,
     * to match parts of the user groups, <i>false</i> otherwise.
     */
    protected boolean matchesUsergroupToUsersGroups(String group, Collection<String> groupsOfCurrentlyLoggedInUser) {
        // Order matters: the exact-wildcard check must run first, because a lone "*" also starts
        // and ends with '*', and substring(1, 0) in checkOnWildcardAtBeginningAndEnd would throw.
        // The later checks strip the CN prefix first, so "CN=*Sales*,OU=x" is handled as *Sales*.
        return checkGroupForExactMatchOnWildcard(group)
                || checkOnWildcardAtBeginningAndEnd(group, groupsOfCurrentlyLoggedInUser)
                || checkOnWildcardAtBeginning(group, groupsOfCurrentlyLoggedInUser)
                || checkOnWildcardAtEnd(group, groupsOfCurrentlyLoggedInUser)
                || checkUsergroupsWithoutWildcards(group, groupsOfCurrentlyLoggedInUser);

    }

    /**
     * Check if the linked group consists only of a wildcard ("*" or "**"), which matches every group.
     *
     * @param group the group stored in the SSP configuration (linked group)
     * @return <i>true</i>, if the linked group is exactly "*" or "**", <i>false</i> otherwise.
     */
    protected boolean checkGroupForExactMatchOnWildcard(String group) {
        return StringUtils.equals("*", group) || StringUtils.equals("**", group);
    }

    /**
     * Check whether the user is in the groups.
     * That means the linked group for SSP has wildcards (*) at the beginning and at the end of the group (*<group>*)
     * So, e.g. if the SSP group has the name "*Work Group*", it matches the LDAP group "Sales - Work Group".
     *
     * @param group                         the group stored in the SSP configuration
     * @param groupsOfCurrentlyLoggedInUser the groups, the user is part of on the LDAP server
     * @return true, if the group name matches according to wildcard rules, otherwise false
     */
    protected boolean checkOnWildcardAtBeginningAndEnd(String group, Collection<String> groupsOfCurrentlyLoggedInUser) {
        // Wildcards are read after removeCnPrefix, so the pattern comes from the first RDN only;
        // group must be non-null, since split is called on it.
        String sspGroup = removeCnPrefix(group);

        if (sspGroup.startsWith("*") && sspGroup.endsWith("*")) {
            // remove start and end wildcard
            sspGroup = sspGroup.substring(1, sspGroup.length() - 1);
            for (String userGroup : groupsOfCurrentlyLoggedInUser) {
                String ldapUserGroup = removeCnPrefix(userGroup);
                // Case-insensitive contains on the user's CN part: "*work group*" leaves "work
                // group", which matches "CN=Sales - Work Group,OU=x".
                if (StringUtils.containsIgnoreCase(ldapUserGroup, sspGroup)) {
                    return true;
                }
            }
        }
        return false;
    }

    private String removeCnPrefix(String group) {
        // Keeps the trimmed text before the first comma, so "CN=Sales Team, OU=Groups,DC=x"
        // becomes "CN=Sales Team" and then "Sales Team"; a plain name without commas only gets
        // trimmed.
        String result = StringUtils.trim(group.split(",")[0]);
        if (StringUtils.startsWithIgnoreCase(result, CN)) {
            // 3 is the length of the "CN=" prefix. The prefix check ignores case, so a
            // lowercase "cn=" prefix is removed as well.
            result = result.substring(3);
        }

        return result;
    }

    /**
     * Check whether the user is in the groups.
     * That means the linked group for SSP has a wildcard (*) at the beginning of the group
     * So, e.g. if the SSP group has the name "*NT Group", it matches the LDAP group "Friends and family NT Group"
     *
     * @param group                         the group stored in the SSP configuration
     * @param groupsOfCurrentlyLoggedInUser the groups, the user is part of on the LDAP server
     * @return true, if the group name matches according to wildcard rules, otherwise false
     */
    protected boolean checkOnWildcardAtBeginning(String group, Collection<String> groupsOfCurrentlyLoggedInUser) {
        String sspGroup = removeCnPrefix(group);
        if (sspGroup.startsWith("*")) {
            // remove start wildcard
            sspGroup = sspGroup.substring(1);
            for (String userGroup : groupsOfCurrentlyLoggedInUser) {
                String ldapUserGroup = removeCnPrefix(userGroup);
                // Only the first '*' is removed, so "**Group" leaves "*Group", which must then
                // appear literally at the end of a user group's CN.
                if (StringUtils.endsWithIgnoreCase(ldapUserGroup, sspGroup)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Check whether the user is in the groups.
     * That means the linked group for SSP has a wildcard (*) at the end of the group
     * So, e.g. if the SSP group has the name "Sales Gro*", it matches the LDAP group "Sales Group East"
     *
     * @param group                         the group stored in the SSP configuration
     * @param groupsOfCurrentlyLoggedInUser the groups, the user is part of on the LDAP server
     * @return true, if the group name matches according to wildcard rules, otherwise false
     */
    protected boolean checkOnWildcardAtEnd(String group, Collection<String> groupsOfCurrentlyLoggedInUser) {
        String sspGroup = removeCnPrefix(group);

        if (sspGroup.endsWith("*")) {
            // remove end wildcard
            sspGroup = sspGroup.substring(0, sspGroup.length() - 1);
            for (String userGroup : groupsOfCurrentlyLoggedInUser) {
                String ldapUserGroup = removeCnPrefix(userGroup);
                // Only the trailing '*' is removed, so "Sales*" matches "CN=sales east,OU=x",
                // while "Sa*es*" keeps its inner '*' as a literal character of the prefix.
                if (StringUtils.startsWithIgnoreCase(ldapUserGroup, sspGroup)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Check, if the user is a member of a linked group, when no wildcards are present.
     *
     * @param group                         the group stored in the SSP configuration (linked group)
     * @param groupsOfCurrentlyLoggedInUser the groups, the user is part of on the LDAP server
     * @return true, when the user is a member of that group, to which SSP configuration is linked. False otherwise.
     */
    protected boolean checkUsergroupsWithoutWildcards(String group, Collection<String> groupsOfCurrentlyLoggedInUser) {
        // No wildcard handling here: any '*' left in the pattern is compared as a literal
        // character.
        String sspGroup = removeCnPrefix(group);
        for (String userGroup : groupsOfCurrentlyLoggedInUser) {
            String ldapUserGroup = removeCnPrefix(userGroup);
            // Case-insensitive equality on the CN part only, so "cn=Sales,ou=a" and
            // "CN=sales,ou=b" match, as do "CN=Sales,OU=a" and "CN=sales,OU=b".
            if (ldapUserGroup.equalsIgnoreCase(sspGroup)) {
                return true;
            }
        }
        return false;
    }

    protected void sortSspGroupConfigurationsInDescendingOrder(List<SspGroupConfiguration> sspGroupConfigs) {
        // Sorts the DAO's list in place; the order SspGroupConfigurationComparator gives is the
        // match order in obtainUsersSspGroupConfig, and its last element is the default.
        sspGroupConfigs.sort(new SspGroupConfigurationComparator());
    }
}
