/*
 * Resolves an ActiveSync id sent in a request to exactly one managed device and records that id on
 * it. resolveActiveSyncId picks one of four protected search methods. The choice depends on the
 * configured username property, the PowerShell flag and whether the system runs as central
 * backend. For Android ids from Traveler it then retries through device properties. Each search
 * builds a JPA criteria query limited by OS platform and usually by customer, then filters in
 * memory to devices whose ActiveSync id property for the requested device type is still blank.
 * Only a single candidate is accepted: the id is written onto that device and the response is
 * completed from its EAS state and a customer property, while zero or several candidates yield an
 * error response and leave every device unchanged.
 */
package com.dalvavio.mobilecontrol.server.legacymigration.reap;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerDAO;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer_;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceProperty;
import com.dalvavio.mobilecontrol.server.commons.device.DevicePropertyPK_;
import com.dalvavio.mobilecontrol.server.commons.device.DevicePropertyType;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceProperty_;
import com.dalvavio.mobilecontrol.server.commons.device.Device_;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroup_;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.os.Os_;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.commons.user.User;
import com.dalvavio.mobilecontrol.server.commons.user.User_;
import com.dalvavio.mobilecontrol.server.commons.user.cloud.CloudUser;
import com.dalvavio.mobilecontrol.server.commons.user.cloud.CloudUser_;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;
import javax.persistence.metamodel.SingularAttribute;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * The class default is NOT_SUPPORTED, so methods called through the container proxy run without a
 * transaction unless they override it. Calls from resolveActiveSyncId to the protected search
 * methods are plain self-invocations, so they bypass the container and run inside the caller's
 * transaction.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors(DebugMethodCallInterceptor.class)
public class ActiveSyncIdResolver {

    /**
     * Device type values compared case-insensitively. Either one selects the separate "ActiveSync
     * ID Outlook" property instead of "ActiveSync ID", so one device can carry both an Outlook id
     * and a regular id.
     */
    private static final String OUTLOOK_DEVICE_TYPE = "outlook";
    private static final String UNIVERSAL_OUTLOOK_DEVICE_TYPE = "universaloutlook";

    private static final Logger LOGGER = Logger.getLogger(ActiveSyncIdResolver.class);

    /**
     * Used for every criteria query. The devices it returns are managed in the caller's
     * transaction, and resolveActiveSyncId changes one of them.
     */
    @PersistenceContext
    protected EntityManager em;

    /**
     * Its central backend flag decides whether cloud users are searched and which customer the
     * allowSSEOnly property is read from.
     */
    @Inject
    private SystemProperties systemProperties;

    @Inject
    private CustomerDAO customerDAO;

    /**
     * getCoreSMCaaS has the same effect as the central backend flag on the allowSSEOnly lookup.
     */
    @Inject
    private MdmSystemConfiguration config;

    /**
     * MANDATORY makes the container reject calls that have no active transaction. The matched
     * device is modified here, so the change must happen inside the caller's transaction.
     */
    @TransactionAttribute(TransactionAttributeType.MANDATORY)
    public ReapActiveSyncIdResolveResponseJson resolveActiveSyncId(
        final ReapRequestJson request,
        final List<Long> customerIds,
        final String easActiveSyncUsernameProperty) {
        LOGGER.debug("resolveActiveSyncId()");

        final ReapActiveSyncIdResolveResponseJson result = new ReapActiveSyncIdResolveResponseJson();
        // Set by exactly one search branch and possibly replaced by the Traveler fallback. It is
        // never null, because every search returns a list, possibly empty.
        List<Device> matchingDevices;

        // An empty property name or "sAMAccountName" means the request username is matched against
        // a user attribute. Any other value is used as a device property key, and the username
        // must equal that property's value.
        if (StringUtils.isEmpty(easActiveSyncUsernameProperty) || "sAMAccountName".equals(easActiveSyncUsernameProperty)) {

            // In PowerShell mode the username field is passed on as an email address and compared
            // case-insensitively with the user's email.
            if (request.getPowershell()) {

                matchingDevices = searchDevicesForPowerShellMode(customerIds,
                    request.getUsername(),
                    request.getDeviceType(),
                    request.getDeviceOs());

            } else {
                // Central backend compares against the cloud user's exchangeLogin, otherwise
                // against the local user's displayName. The cloud search throws unless in central
                // mode, and this branch guarantees that mode.
                if (systemProperties.isCentralBackend()) {
                    matchingDevices = searchDeviceByCloudUserSingularAttribute(request.getUsername(),
                        customerIds,
                        request.getDeviceType(),
                        request.getDeviceOs(),
                        CloudUser_.exchangeLogin);
                } else {
                    matchingDevices = searchDeviceByUserSingularAttribute(request.getUsername(),
                        customerIds,
                        request.getDeviceType(),
                        request.getDeviceOs(),
                        User_.displayName);
                }
            }
        } else {
            // The configured property name becomes the key of a DeviceProperty lookup, with the
            // request username as the required value.
            matchingDevices = searchMatchingDevices(customerIds,
                easActiveSyncUsernameProperty,
                request.getUsername(),
                request.getDeviceType(),
                request.getDeviceOs());
        }

        // The fallback runs only when the first search found nothing, Traveler support is enabled
        // and the id starts with "android" in any letter case.
        if (matchingDevices.isEmpty() && request.isSupportTraveler() && request.getActiveSyncId().toLowerCase().startsWith(
            "android")) {

            // Drops the seven-character "android" prefix and every underscore, e.g.
            // "Android_12_ab" becomes "_12_ab" after substring(7), then "12ab".
            final String tmpId = request.getActiveSyncId().substring(7).replace("_", "");

            // Tries the "Android_Id" property first and "IMEI" only if that finds nothing. The
            // request's device type and OS still apply, so an Outlook type keeps its Outlook
            // filtering here.
            matchingDevices = searchMatchingDevices(customerIds,
                "Android_Id",
                tmpId,
                request.getDeviceType(),
                request.getDeviceOs());
            if ( matchingDevices.isEmpty() ) {
                matchingDevices = searchMatchingDevices(customerIds,
                    "IMEI",
                    tmpId,
                    request.getDeviceType(),
                    request.getDeviceOs());
            }
        }

        // No candidate: the error response is returned before any device property is written.
        if (matchingDevices.isEmpty()) {
            result.setResult("error");
            result.setErrorMessage("could not find a matching device");
            LOGGER.info("failed to resolve active sync id \"" + request.getActiveSyncId() + "\", could not find a " +
                "matching device");
            return result;

        } else if (matchingDevices.size() > 1) {
            // Several candidates cannot be told apart, so the response is an error and no id is
            // stored on any of them.
            result.setResult("error");
            result.setErrorMessage("found " + matchingDevices.size() + " matching devices, but should be exactly one");
            LOGGER.info("failed to resolve active sync id \"" + request.getActiveSyncId() + "\", found " +
                matchingDevices.size() + " matching devices, but should be exactly one");

            return result;
        }

        // The list holds exactly one device at this point, because both other sizes returned
        // above.
        final Device matchingDevice = matchingDevices.get(0);
        LOGGER.info("found one matching device for active sync id \"" + request.getActiveSyncId() + "\", " +
            "device is \"" + matchingDevice + "\"");

        // store the ActiveSync id in the device
        if (OUTLOOK_DEVICE_TYPE.equalsIgnoreCase(request.getDeviceType()) || UNIVERSAL_OUTLOOK_DEVICE_TYPE.equalsIgnoreCase(
            request.getDeviceType())) {
            // Outlook devices keep their id in a separate property
            matchingDevice.setProperty("ActiveSync ID Outlook", request.getActiveSyncId(), DevicePropertyType.device);
        } else {
            // Used for every non-Outlook type, including a null type, since equalsIgnoreCase
            // returns false for null.
            matchingDevice.setProperty("ActiveSync ID", request.getActiveSyncId(), DevicePropertyType.device);
        }

        final String cpVal;
        // In central backend or SMCaaS mode, the allowSSEOnly property is read from the customer
        // of the device's group. Otherwise it is always read from the MTA_CUSTOMER_ID customer.
        if (systemProperties.isCentralBackend() || config.getCoreSMCaaS()) {
            cpVal = customerDAO.getCustomerPropertyValue(matchingDevice.getDeviceGroup().getCustomer().getCustomerId
                (), "reap.general.allowSSEOnly");
        } else {
            cpVal = customerDAO.getCustomerPropertyValue(Customer.MTA_CUSTOMER_ID, "reap.general.allowSSEOnly");
        }

        // The response status is set by determineAndSetResult from the device's EAS state, the
        // resolved id and the allowSSEOnly flag as parsed by BooleanParser.
        result.determineAndSetResult(matchingDevice.getEasState(),
            request.getActiveSyncId(),
            BooleanParser.isValueTrue(cpVal));

        return result;
    }

    /**
     * Searches persons by the given attribute and provides the related devices.
     *
     * @param value              name of the person to search for
     * @param customerIds        collection of customer ids to use for limitation of the search
     * @param optionalDeviceType Optional device type for better filtering (outlook, universaloutlook)
     * @param optionalDeviceOs   Optional related platform name for better filtering.
     * @param metaValue          user attribute (name) to be used for matching
     * @return list of devices of all matching persons
     */
    protected List<Device> searchDeviceByUserSingularAttribute(
        final String value,
        final List<Long> customerIds,
        final String optionalDeviceType,
        final String optionalDeviceOs,
        final SingularAttribute<User, String> metaValue) {

        LOGGER.debug("searchDeviceByUserSingularAttribute()");

        // A null or empty customer list returns no devices without querying, so
        // resolveActiveSyncId reports that no matching device was found.
        if (CollectionUtils.isEmpty(customerIds)) {
            return Collections.emptyList();
        }

        CriteriaBuilder criteriaBuilder = em.getCriteriaBuilder();
        CriteriaQuery<Device> criteriaQuery = criteriaBuilder.createQuery(Device.class);
        Root<Device> root = criteriaQuery.from(Device.class);

        List<Predicate> predicates = new ArrayList<>();
        // Matches the chosen user attribute (displayName when called from resolveActiveSyncId) by
        // plain equality, with no lowercasing, unlike the PowerShell search.
        predicates.add(criteriaBuilder.equal(root.get(Device_.user).get(metaValue), value));
        // Limits devices to the EAS proxy platforms. and() with a single predicate only wraps it,
        // and all predicates passed to where are combined with AND.
        predicates.add(criteriaBuilder.and(root.get(Device_.os).get(Os_.platform).in(RemoteEasProxyBean.EAS_PROXY_PLATFORMS)));

        // When the list contains MTA_CUSTOMER_ID no customer predicate is added, so devices of
        // every customer qualify. Otherwise the device group's customer must be in the list.
        if (!customerIds.contains(Customer.MTA_CUSTOMER_ID)) {
            predicates.add(criteriaBuilder.and(root.get(Device_.deviceGroup).get(DeviceGroup_.customer).get(Customer_.customerId).in(customerIds)));
        }

        criteriaQuery.select(root).where(predicates.toArray(new Predicate[predicates.size()]));
        final TypedQuery<Device> typedQuery = em.createQuery(criteriaQuery);

        // Outlook and Universal Outlook types get Outlook-id filtering, possibly narrowed by OS.
        // Every other type, including empty or null, takes the final branch.
        if (!StringUtils.isEmpty(optionalDeviceType) && (OUTLOOK_DEVICE_TYPE.equalsIgnoreCase(optionalDeviceType) ||
            UNIVERSAL_OUTLOOK_DEVICE_TYPE.equalsIgnoreCase(optionalDeviceType))) {
            // Outlook with OS text: the second space-separated token is taken as the version, e.g.
            // "iOS 16.1" gives platform ios and version "16.1". Devices must match both exactly.
            if (OUTLOOK_DEVICE_TYPE.equalsIgnoreCase(optionalDeviceType) &&
                StringUtils.isNotEmpty(optionalDeviceOs)) {
                final String version;
                final OsPlatform platform;
                if (optionalDeviceOs.startsWith("iOS")) {
                    version = optionalDeviceOs.split(" ")[1];
                    platform = OsPlatform.ios;
                } else if (optionalDeviceOs.startsWith("Android")) {
                    version = optionalDeviceOs.split(" ")[1];
                    platform = OsPlatform.android;
                } else {
                    // Any other OS text yields platform unknown and an empty version, so only
                    // devices stored with exactly those values pass the filters below.
                    version = "";
                    platform = OsPlatform.unknown;
                }

                // The query runs once. The candidates are then filtered in memory by blank Outlook
                // id, then platform, then exact version string.
                final List<Device> list = typedQuery.getResultList();
                return list.stream()
                    .filter(device -> StringUtils.isBlank(device.getPropertyValue("ActiveSync ID Outlook")))
                    .filter(device -> device.getOs().getPlatform().equals(platform))
                    .filter(device -> device.getOs().getVersion().equals(version))
                    .collect(Collectors.toList());
            } else if ((UNIVERSAL_OUTLOOK_DEVICE_TYPE.equalsIgnoreCase(optionalDeviceType)) && StringUtils
                .isNotEmpty(optionalDeviceOs)) {
                // Universal Outlook maps the OS name case-insensitively, e.g. "Windows" to
                // windowsdesktop. Unrecognised names map to unknown, and no version check is made.
                final OsPlatform platform;
                if ("windows".equalsIgnoreCase(optionalDeviceOs)) {
                    platform = OsPlatform.windowsdesktop;
                } else if ("windowsphone".equalsIgnoreCase(optionalDeviceOs)) {
                    platform = OsPlatform.windowsphone;
                } else if ("macos".equalsIgnoreCase(optionalDeviceOs)) {
                    platform = OsPlatform.macos;
                } else if ("android".equalsIgnoreCase(optionalDeviceOs)) {
                    platform = OsPlatform.android;
                } else if ("ios".equalsIgnoreCase(optionalDeviceOs)) {
                    platform = OsPlatform.ios;
                } else {
                    platform = OsPlatform.unknown;
                }

                return typedQuery.getResultList().stream()
                    .filter(device -> StringUtils.isBlank(device.getPropertyValue("ActiveSync ID Outlook")))
                    .filter(device -> device.getOs().getPlatform().equals(platform))
                    .collect(Collectors.toList());
            } else if (UNIVERSAL_OUTLOOK_DEVICE_TYPE.equalsIgnoreCase(optionalDeviceType) ||
                OUTLOOK_DEVICE_TYPE.equalsIgnoreCase(optionalDeviceType)) {
                // Outlook types without OS text only need a blank Outlook id.
                return typedQuery.getResultList().stream()
                    .filter(device -> StringUtils.isBlank(device.getPropertyValue("ActiveSync ID Outlook")))
                    .collect(Collectors.toList());
            } else {
                return Collections.emptyList();
            }
        } else {
            // Non-Outlook types: the device must not have an "ActiveSync ID" yet, so a device
            // already bound to an id cannot be matched again this way.
            return typedQuery.getResultList().stream()
                .filter(device -> StringUtils.isBlank(device.getPropertyValue("ActiveSync ID")))
                .collect(Collectors.toList());
        }
    }

    /**
     * Searches cloud users by the given attribute and provides the related devices.
     *
     * @param value              name of the person to search for
     * @param customerIds        collection of customer ids to use for limitation of the search
     * @param optionalDeviceType Optional device type for better filtering (outlook, universaloutlook)
     * @param optionalDeviceOs   Optional related platform name for better filtering.
     * @param metaValue          user attribute (name) to be used for matching
     * @return list of devices of all matching persons
     */
    protected List<Device> searchDeviceByCloudUserSingularAttribute(
        final String value,
        final List<Long> customerIds,
        final String optionalDeviceType,
        final String optionalDeviceOs,
        final SingularAttribute<CloudUser, String> metaValue) {

        LOGGER.debug("searchDeviceByUserSingularAttribute()");

        // Cloud users exist only in central mode, so any other mode fails immediately with
        // IllegalStateException.
        if (!systemProperties.isCentralBackend()) {
            throw new IllegalStateException("Not in central mode");
        }

        // A null or empty customer list returns no devices, before either query runs.
        if (CollectionUtils.isEmpty(customerIds)) {
            return Collections.emptyList();
        }

        CriteriaBuilder criteriaBuilder = em.getCriteriaBuilder();
        // Two separate queries: the first finds matching cloud users, the second finds devices
        // belonging to them.
        CriteriaQuery<CloudUser> criteriaQueryUser = criteriaBuilder.createQuery(CloudUser.class);
        CriteriaQuery<Device> criteriaQueryDevice = criteriaBuilder.createQuery(Device.class);
        Root<CloudUser> rootUser = criteriaQueryUser.from(CloudUser.class);
        Root<Device> rootDevice = criteriaQueryDevice.from(Device.class);

        List<Predicate> predicatesUser = new ArrayList<>();
        List<Predicate> predicatesDevice = new ArrayList<>();
        // CloudUser is a subtype of User, so User_ paths apply to it. The customer restriction
        // here has no MTA_CUSTOMER_ID bypass, unlike the other searches.
        predicatesUser.add(criteriaBuilder.equal(rootUser.get(metaValue), value));
        predicatesUser.add(criteriaBuilder.and(rootUser.get(User_.customer).get(Customer_.customerId).in(customerIds)));

        criteriaQueryUser.select(rootUser).where(predicatesUser.toArray(new Predicate[predicatesUser.size()]));
        final TypedQuery<CloudUser> userTypedQuery = em.createQuery(criteriaQueryUser);

        // Only user ids are kept; collecting into a set collapses duplicates.
        Set<Long> users = userTypedQuery.getResultList().stream().map(User::getUserId).collect(Collectors.toSet());
        // With no matching users the method returns early instead of running the device query with
        // an empty IN list.
        if (users.isEmpty()) {
            return Collections.emptyList();
        }

        // Devices are limited to those users and to EAS proxy platforms. The customer limit
        // applies only through the users found above.
        predicatesDevice.add(criteriaBuilder.and(rootDevice.get(Device_.user).get(User_.userId).in(users)));
        predicatesDevice.add(criteriaBuilder.and(rootDevice.get(Device_.os).get(Os_.platform).in(RemoteEasProxyBean.EAS_PROXY_PLATFORMS)));

        criteriaQueryDevice.select(rootDevice).where(predicatesDevice.toArray(new Predicate[predicatesDevice.size()]));
        final TypedQuery<Device> typedQuery = em.createQuery(criteriaQueryDevice);

        // Same device type and OS filtering as in searchDeviceByUserSingularAttribute.
        if (!StringUtils.isEmpty(optionalDeviceType) && (OUTLOOK_DEVICE_TYPE.equalsIgnoreCase(optionalDeviceType) ||
            UNIVERSAL_OUTLOOK_DEVICE_TYPE.equalsIgnoreCase(optionalDeviceType))) {
            if (OUTLOOK_DEVICE_TYPE.equalsIgnoreCase(optionalDeviceType) &&
                StringUtils.isNotEmpty(optionalDeviceOs)) {
                final String version;
                final OsPlatform platform;
                if (optionalDeviceOs.startsWith("iOS")) {
                    // For example "Android 13" gives platform android and version "13", and only
                    // devices recorded with exactly that version string pass.
                    version = optionalDeviceOs.split(" ")[1];
                    platform = OsPlatform.ios;
                } else if (optionalDeviceOs.startsWith("Android")) {
                    version = optionalDeviceOs.split(" ")[1];
                    platform = OsPlatform.android;
                } else {
                    version = "";
                    platform = OsPlatform.unknown;
                }

                final List<Device> list = typedQuery.getResultList();
                return list.stream()
                    .filter(device -> StringUtils.isBlank(device.getPropertyValue("ActiveSync ID Outlook")))
                    .filter(device -> device.getOs().getPlatform().equals(platform))
                    .filter(device -> device.getOs().getVersion().equals(version))
                    .collect(Collectors.toList());
            } else if ((UNIVERSAL_OUTLOOK_DEVICE_TYPE.equalsIgnoreCase(optionalDeviceType)) && StringUtils
                .isNotEmpty(optionalDeviceOs)) {
                // Same case-insensitive name-to-platform mapping as the other Universal Outlook
                // branches.
                final OsPlatform platform;
                if ("windows".equalsIgnoreCase(optionalDeviceOs)) {
                    platform = OsPlatform.windowsdesktop;
                } else if ("windowsphone".equalsIgnoreCase(optionalDeviceOs)) {
                    platform = OsPlatform.windowsphone;
                } else if ("macos".equalsIgnoreCase(optionalDeviceOs)) {
                    platform = OsPlatform.macos;
                } else if ("android".equalsIgnoreCase(optionalDeviceOs)) {
                    platform = OsPlatform.android;
                } else if ("ios".equalsIgnoreCase(optionalDeviceOs)) {
                    platform = OsPlatform.ios;
                } else {
                    platform = OsPlatform.unknown;
                }

                return typedQuery.getResultList().stream()
                    .filter(device -> StringUtils.isBlank(device.getPropertyValue("ActiveSync ID Outlook")))
                    .filter(device -> device.getOs().getPlatform().equals(platform))
                    .collect(Collectors.toList());
            } else if (UNIVERSAL_OUTLOOK_DEVICE_TYPE.equalsIgnoreCase(optionalDeviceType) ||
                OUTLOOK_DEVICE_TYPE.equalsIgnoreCase(optionalDeviceType)) {
                return typedQuery.getResultList().stream()
                    .filter(device -> StringUtils.isBlank(device.getPropertyValue("ActiveSync ID Outlook")))
                    .collect(Collectors.toList());
            } else {
                return Collections.emptyList();
            }
        } else {
            // Non-Outlook types only need a blank "ActiveSync ID" property.
            return typedQuery.getResultList().stream()
                .filter(device -> StringUtils.isBlank(device.getPropertyValue("ActiveSync ID")))
                .collect(Collectors.toList());
        }
    }

    /**
     * Search for devices where the value of the given property matches the given value.
     *
     * @param customerIds          Customer ids used to filter.
     * @param propertyKey          Name of the property
     * @param propertyValue        Value of the property
     * @param optioanlDeviceType   Optional device type for better filtering  (outlook, universaloutlook)
     * @param optionalDeviceOsName Optional related platform name for better filtering.
     * @return List of device objects, maybe empty
     */
    protected List<Device> searchMatchingDevices(
        final List<Long> customerIds,
        final String propertyKey,
        final String propertyValue,
        final String optioanlDeviceType,
        final String optionalDeviceOsName) {
        LOGGER.debug("searchMatchingDevices()");

        // A null or empty customer list returns no devices without querying.
        if (CollectionUtils.isEmpty(customerIds)) {
            return Collections.emptyList();
        }

        CriteriaBuilder criteriaBuilder = em.getCriteriaBuilder();
        CriteriaQuery<Device> criteriaQuery = criteriaBuilder.createQuery(Device.class);
        // Roots the query at DeviceProperty and selects the owning device, so the key and value
        // matching happens in the database.
        Root<DeviceProperty> root = criteriaQuery.from(DeviceProperty.class);

        // find devices where the device property with the given propertyKey has the given propertyValue
        List<Predicate> predicates = new ArrayList<>();

        // Both key and value must match exactly, e.g. key "Android_Id" with value "12ab" from the
        // Traveler fallback.
        predicates.add(criteriaBuilder.equal(root.get(DeviceProperty_.id).get(DevicePropertyPK_.propertyKey),
            propertyKey));
        predicates.add(criteriaBuilder.equal(root.get(DeviceProperty_.value), propertyValue));
        // Restricts the owning device to the EAS proxy platforms through the property's device
        // relation.
        predicates.add(criteriaBuilder.and(root.get(DeviceProperty_.device).get(Device_.os).get(Os_.platform).in
            (RemoteEasProxyBean.EAS_PROXY_PLATFORMS)));

        // As elsewhere, containing MTA_CUSTOMER_ID lifts the customer restriction for the owning
        // device.
        if (!customerIds.contains(Customer.MTA_CUSTOMER_ID)) {
            predicates.add(criteriaBuilder.and(root.get(DeviceProperty_.device).get(Device_.deviceGroup).get
                (DeviceGroup_.customer).get(Customer_.customerId).in(customerIds)));
        }

        criteriaQuery.select(root.get(DeviceProperty_.device)).where(predicates.toArray(new Predicate[predicates
            .size()]));

        final TypedQuery<Device> typedQuery = em.createQuery(criteriaQuery);

        // If we got a Outlook/Universal Outlook device type add some additional filtering
        if (!StringUtils.isEmpty(optioanlDeviceType) && (OUTLOOK_DEVICE_TYPE.equalsIgnoreCase(optioanlDeviceType) ||
            UNIVERSAL_OUTLOOK_DEVICE_TYPE.equalsIgnoreCase(optioanlDeviceType))) {
            // Outlook with OS text: the platform comes from the "iOS" or "Android" prefix and the
            // version from the second space-separated token.
            if (OUTLOOK_DEVICE_TYPE.equalsIgnoreCase(optioanlDeviceType) && StringUtils.isNotEmpty(optionalDeviceOsName)) {
                final String version;
                final OsPlatform platform;
                if (optionalDeviceOsName.startsWith("iOS")) {
                    version = optionalDeviceOsName.split(" ")[1];
                    platform = OsPlatform.ios;
                } else if (optionalDeviceOsName.startsWith("Android")) {
                    version = optionalDeviceOsName.split(" ")[1];
                    platform = OsPlatform.android;
                } else {
                    version = "";
                    platform = OsPlatform.unknown;
                }

                // Candidates need a blank Outlook id and must match both the parsed platform and
                // the version exactly.
                return typedQuery.getResultList().stream()
                    .filter(device -> StringUtils.isBlank(device.getPropertyValue("ActiveSync ID Outlook")))
                    .filter(device -> device.getOs().getPlatform().equals(platform))
                    .filter(device -> device.getOs().getVersion().equals(version))
                    .collect(Collectors.toList());
            } else if ((UNIVERSAL_OUTLOOK_DEVICE_TYPE.equalsIgnoreCase(optioanlDeviceType)) && StringUtils
                .isNotEmpty(optionalDeviceOsName)) {
                // Universal Outlook OS names map case-insensitively; "windowsphone" maps to
                // windowsphone, and anything unrecognised maps to unknown.
                final OsPlatform platform;
                if ("windows".equalsIgnoreCase(optionalDeviceOsName)) {
                    platform = OsPlatform.windowsdesktop;
                } else if ("windowsphone".equalsIgnoreCase(optionalDeviceOsName)) {
                    platform = OsPlatform.windowsphone;
                } else if ("macos".equalsIgnoreCase(optionalDeviceOsName)) {
                    platform = OsPlatform.macos;
                } else if ("android".equalsIgnoreCase(optionalDeviceOsName)) {
                    platform = OsPlatform.android;
                } else if ("ios".equalsIgnoreCase(optionalDeviceOsName)) {
                    platform = OsPlatform.ios;
                } else {
                    platform = OsPlatform.unknown;
                }

                return typedQuery.getResultList().stream()
                    .filter(device -> StringUtils.isBlank(device.getPropertyValue("ActiveSync ID Outlook")))
                    .filter(device -> device.getOs().getPlatform().equals(platform))
                    .collect(Collectors.toList());
            } else {
                // An Outlook or Universal Outlook type with empty OS text returns no candidates
                // from this search.
                return Collections.emptyList();
            }
        } else {
            // Non-Outlook types require a blank "ActiveSync ID".
            return typedQuery.getResultList().stream()
                .filter(device -> StringUtils.isBlank(device.getPropertyValue("ActiveSync ID")))
                .collect(Collectors.toList());
        }
    }

    /**
     * In PowerShell mode, only the E-Mail address is used to find candidate devices.
     * Android and iOS devices will get filtered by the device OS/device type (if available).
     *
     * @param customerIds        Customer ID filter.
     * @param emailAddress       EMail-Address to be used.
     * @param optionalDeviceType Optional device type for better filtering
     * @param optionalDeviceOs   Optional related platform name for better filtering.
     * @return List of all matching devices. Maybe empty.
     */
    protected List<Device> searchDevicesForPowerShellMode(
        final List<Long> customerIds,
        final String emailAddress,
        final String optionalDeviceType,
        final String optionalDeviceOs) {
        LOGGER.debug("searchDevicesForPowerShellMode()");

        // A null or empty customer list returns no devices without querying.
        if (CollectionUtils.isEmpty(customerIds)) {
            return Collections.emptyList();
        }

        CriteriaBuilder criteriaBuilder = em.getCriteriaBuilder();
        CriteriaQuery<Device> criteriaQuery = criteriaBuilder.createQuery(Device.class);
        Root<Device> root = criteriaQuery.from(Device.class);

        // collect all devices for the given emailAddress where
        // - the attached user has a matching email address (ignore case)
        // - depending on the device type or OS we might filter for android or iOS devices
        // - and the customer fits

        List<Predicate> predicates = new ArrayList<>();
        predicates.add(criteriaBuilder.equal(criteriaBuilder.lower(root.get(Device_.user).get(User_.email)),
            emailAddress.toLowerCase()));

        // try to filter only android devices when device type or OS is android related
        if (StringUtils.containsIgnoreCase(optionalDeviceType, OsPlatform.android.name())
            || StringUtils.containsIgnoreCase(optionalDeviceOs, OsPlatform.android.name())) {
            // A device type or OS containing "android", ignoring case, limits devices to the
            // android platform instead of all EAS proxy platforms. A null value never matches, and
            // android is checked before iOS.
            predicates.add(criteriaBuilder.and(criteriaBuilder.equal(root.get(Device_.os).get
                (Os_.platform), OsPlatform.android)));

            // try to filter only iOS devices when device type or OS is iOS related
        } else if (StringUtils.containsIgnoreCase(optionalDeviceType, OsPlatform.ios.name())
            || StringUtils.containsIgnoreCase(optionalDeviceOs, OsPlatform.ios.name())) {
            // iOS hint: e.g. an OS of "iOS 16.1" contains "ios", so only ios devices remain.
            predicates.add(criteriaBuilder.and(criteriaBuilder.equal(root.get(Device_.os).get
                (Os_.platform), OsPlatform.ios)));

            // if we could not apply any filter, allow all EAS proxy platforms
        } else {
            // With no platform hint, any EAS proxy platform is accepted.
            predicates.add(criteriaBuilder.and(root.get(Device_.os).get
                (Os_.platform).in(RemoteEasProxyBean.EAS_PROXY_PLATFORMS)));
        }

        // Customer restriction unless MTA_CUSTOMER_ID is in the list.
        if (!customerIds.contains(Customer.MTA_CUSTOMER_ID)) {
            predicates.add(criteriaBuilder.and(root.get(Device_.deviceGroup).get(DeviceGroup_.customer).get
                (Customer_.customerId).in(customerIds)));
        }

        criteriaQuery.select(root).where(predicates.toArray(new Predicate[predicates.size()]));

        final TypedQuery<Device> typedQuery = em.createQuery(criteriaQuery);

        // Outlook types check the Outlook id property and all others the regular one.
        // equalsAnyIgnoreCase returns false for a null type.
        final String activeSyncIdProperty = StringUtils.equalsAnyIgnoreCase(optionalDeviceType,
            OUTLOOK_DEVICE_TYPE,
            UNIVERSAL_OUTLOOK_DEVICE_TYPE) ? "ActiveSync ID Outlook" :
            "ActiveSync ID";

        // No OS version check is made here. A candidate only needs the selected ActiveSync id
        // property to be blank.
        return typedQuery.getResultList().stream()
            .filter(device -> StringUtils.isBlank(device.getPropertyValue(activeSyncIdProperty)))
            .collect(Collectors.toList());
    }

}
