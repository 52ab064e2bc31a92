/*
 * Reads and writes App entities through the entity manager inherited from
 * AbstractManagedObjectDAO. Most methods bind values named param1 to param4 into a named query and
 * return its result list, single result or count. The overrides supply the base class with the
 * entity class, the single-object, list and uniqueness query names and the managed object type;
 * the uniqueness query is the same one loadEqualityList runs. The class default suspends container
 * transactions, and individual methods opt into REQUIRED, SUPPORTS or REQUIRES_NEW. Several list
 * and count methods return an empty result without querying when a required list argument is null
 * or empty.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject.app;

import com.dalvavio.mobilecontrol.server.commons.centralexport.AppIdNameCustomerIdTypeDTO;
import com.dalvavio.mobilecontrol.server.commons.centralexport.NameCheckDTO;
import com.dalvavio.mobilecontrol.server.commons.device.installedapp.InstalledApp;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroup;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DaoExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ObscureToLog;
import com.dalvavio.mobilecontrol.server.commons.managedobject.AbstractManagedObjectDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectType;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * Each business method call passes through DebugMethodCallInterceptor and then
 * DaoExceptionInterceptor, in the order listed.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({DebugMethodCallInterceptor.class, DaoExceptionInterceptor.class})
public class AppDAO extends AbstractManagedObjectDAO<App> {

    private static final Logger LOGGER_SUB = Logger.getLogger(AppDAO.class);

    // Finds the customer's apps that share the candidate's name and version across every app type
    // of its platform family. For example, an androidLink named X with version 1.0 matches an
    // existing androidFile X 1.0. The macos and Windows desktop families each have three types
    // here. An app type outside every group leaves the list empty, and that empty list is still
    // bound as param4.
    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    protected List<App> loadEqualityList(final EntityManager em, final App managedObject, final Class<App> clazz,
            final String namedQuery) throws PersistenceOperationException {
        AppType appType = null;
        final List<AppType> types = new ArrayList<>(2);

        appType = managedObject.getAppType();

        // Look for apps with same name and version among all app types of the same platform
        if (appType.equals(AppType.androidFile) || appType.equals(AppType.androidLink)) {
            types.add(AppType.androidFile);
            types.add(AppType.androidLink);
        } else if (appType.equals(AppType.iosFile) || appType.equals(AppType.iosLink)) {
            types.add(AppType.iosFile);
            types.add(AppType.iosLink);
        } else if (appType.equals(AppType.macosLink) || appType.equals(AppType.macosPkgFile) || appType.equals(AppType.macosNonMdmLink)) {
            types.add(AppType.macosLink);
            types.add(AppType.macosPkgFile);
            types.add(AppType.macosNonMdmLink);
        } else if (appType.equals(AppType.winphoneFile) || appType.equals(AppType.winphoneLink)) {
            types.add(AppType.winphoneFile);
            types.add(AppType.winphoneLink);
        } else if (appType.equals(AppType.windesktopWin32Link) || appType.equals(AppType.windesktopAppStoreLink) || appType
                .equals(AppType.windesktopNonMdmLink)) {
            types.add(AppType.windesktopWin32Link);
            types.add(AppType.windesktopAppStoreLink);
            types.add(AppType.windesktopNonMdmLink);

        }

        // getQueryForUniquenessValidation reports this same query name to the base class.
        final TypedQuery<App> checkQuery = em.createNamedQuery("App.select_apps_by_name_version_types", App.class);

        checkQuery.setParameter("param1", managedObject.getName());
        checkQuery.setParameter("param2", managedObject.getVersion());
        checkQuery.setParameter("param3", managedObject.getCustomer().getCustomerId());
        checkQuery.setParameter("param4", types);

        final List<App> results = checkQuery.getResultList();

        return results;

    }

    // Makes the app's recommended device groups that belong to customerId exactly the groups in
    // assignedDeviceGroupIds, leaving groups of other customers untouched, and stamps modifier and
    // the current time. Example: current groups 1 and 2 of this customer plus 9 of another,
    // requested [2, 3]. Group 9 is skipped, 1 is removed, 2 stays and 3 is added, giving 2, 3 and
    // 9. It runs in its own transaction, independent of any caller transaction.
    @TransactionAttribute(javax.ejb.TransactionAttributeType.REQUIRES_NEW)
    public void saveGroupAssigment(final App app, final Long customerId, final List<Long> assignedDeviceGroupIds,
            @ObscureToLog String modifier) {
        // All later changes go to the instance returned by merge, which is the one the entity
        // manager tracks and writes at commit.
        final App merged = em.merge(app);

        // This copy lets ids that are already assigned be struck off without altering the caller's
        // list; the ids left over afterwards are the ones still to be added.
        final List<Long> idsToAdd = new ArrayList<>(assignedDeviceGroupIds);
        final Set<DeviceGroup> groups = merged.getAssignedRecommendedDeviceGroups();

        // Removals are collected and applied after the loop, because removing from the set while
        // iterating over it would break the iteration.
        final List<DeviceGroup> groupsToRemove = new ArrayList<>();
        for (final DeviceGroup group : groups) {
            if (!group.getCustomer().getCustomerId().equals(customerId)) {
                // not our customer, so leave
                continue;
            }
            if (idsToAdd.contains(group.getDeviceGroupId())) {
                // is assigned and should, so don't change anything
                idsToAdd.remove(group.getDeviceGroupId());
            }
            if (!assignedDeviceGroupIds.contains(group.getDeviceGroupId())) {
                // should not be assigned but is, so remove
                groupsToRemove.add(group);
            }
        }

        merged.getAssignedRecommendedDeviceGroups().removeAll(groupsToRemove);
        for (final Long id : idsToAdd) {
            // getReference supplies a reference by id without necessarily loading the device group
            // row first.
            merged.getAssignedRecommendedDeviceGroups().add(em.getReference(DeviceGroup.class, id));
        }
        merged.setUpdatedBy(modifier);
        merged.setUpdateDate(new Date());
    }


    @Override
    public App duplicate(Long originalProfileId, final Long customerId, @ObscureToLog String modifier) {

        return null;
    }

    // Lists the customer's apps of a single type. listAllUniqueApps calls it once for each of its
    // two types.
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public List<App> listByType(final Long customerId, final AppType type) throws PersistenceOperationException {

        final TypedQuery<App> tq = em.createNamedQuery("App.select_all_for_customer_by_type", App.class);

        tq.setParameter("param1", customerId);
        tq.setParameter("param2", type);
        return tq.getResultList();

    }

    // Returns an immutable empty list without querying when types is null or empty. Otherwise it
    // lists the customer's apps whose type is in types.
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public List<App> listByTypes(final Long customerId, final List<AppType> types) throws PersistenceOperationException {
        if(CollectionUtils.isEmpty(types)) {
            return Collections.emptyList();
        }

        final TypedQuery<App> tq = em.createNamedQuery("App.select_all_for_customer_by_types", App.class);

        tq.setParameter("param1", customerId);
        tq.setParameter("param2", types);
        return tq.getResultList();

    }

    // Expands the platform into its app types through getAppTypesByPlatform and runs the same
    // named query as listByTypes. A platform with no mapping yields an empty list without running
    // a query.
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public List<App> listByPlatform(final Long customerId, final OsPlatform platform) throws PersistenceOperationException {

        final List<AppType> types = getAppTypesByPlatform(platform);
        if (types.isEmpty()) {
            return Collections.emptyList();
        }

        final TypedQuery<App> tq = em.createNamedQuery("App.select_all_for_customer_by_types", App.class);

        tq.setParameter("param1", customerId);
        tq.setParameter("param2", types);
        return tq.getResultList();
    }

    // Maps a platform to the app types that listByPlatform queries; windowsphone maps to
    // winphoneLink only, and any other unhandled platform gives an empty, modifiable list. The
    // platform must not be null, because equals is called on it. The method is package-private.
    List<AppType> getAppTypesByPlatform(final OsPlatform platform) {
        final List<AppType> types = new ArrayList<>(2);

        if (platform.equals(OsPlatform.android)) {
            types.add(AppType.androidFile);
            types.add(AppType.androidLink);
        } else if (platform.equals(OsPlatform.ios)) {
            types.add(AppType.iosFile);
            types.add(AppType.iosLink);
        } else if (platform.equals(OsPlatform.macos)) {
            types.add(AppType.macosLink);
            types.add(AppType.macosPkgFile);
            types.add(AppType.macosNonMdmLink);
        } else if (platform.equals(OsPlatform.windowsphone)) {
            types.add(AppType.winphoneLink);
        } else if(platform.equals(OsPlatform.windowsdesktop)) {
            types.add(AppType.windesktopWin32Link);
            types.add(AppType.windesktopAppStoreLink);
            types.add(AppType.windesktopNonMdmLink);
        }

        return types;
    }

    /**
     * returned alle app-categories based on query
     *
     * @param query     - prefix of the category
     * @param cutomerId - Customer id
     * @return
     */
    public List<String> listAppCategorySuggestions(final String query, final Long cutomerId) throws PersistenceOperationException {

        final TypedQuery<String> tq = em.createNamedQuery("App.select_app_category_suggestion", String.class);
        // Appending the percent sign turns the input into a prefix pattern, as the Javadoc
        // describes; for example, "Bus" becomes "Bus%".
        final String queryWithPercent = query + "%";
        tq.setParameter("query", queryWithPercent);
        tq.setParameter("customerId", cutomerId);
        return tq.getResultList();
    }

    /**
     * Lists all unique apps for device.
     * If needed: add installed apps
     *
     * @param customerId      - Customer id
     * @param platform        - platform
     * @param tmpInstalledApp - list of apps from device
     * @return - selectitem list with managed and unamanged apps
     * @throws PersistenceOperationException - Throws PersistenceOperationException if an error occured during list retrieving
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public List<AppContainer> listAllUniqueApps(final Long customerId,
            final OsPlatform platform,
            final List<InstalledApp> tmpInstalledApp) throws PersistenceOperationException {

        LOGGER_SUB.debug("getListOfUniqueApps()");

        final List<AppContainer> selectItems = new ArrayList<>();
        final Map<String, AppContainer> tmpMap = new HashMap<>();

        AppType tmpType1 = null;
        AppType tmpType2 = null;

        List<App> tmpApps;

        // Each handled platform contributes two app types. For macos these are macosLink and
        // macosPkgFile, and for windowsdesktop they are the Win32 and app store link types; the
        // non-MDM link types are not loaded here.
        if (OsPlatform.android.equals(platform)) {
            tmpType1 = AppType.androidFile;
            tmpType2 = AppType.androidLink;
        } else if (OsPlatform.ios.equals(platform)) {
            tmpType1 = AppType.iosFile;
            tmpType2 = AppType.iosLink;
        } else if (OsPlatform.macos.equals(platform)) {
            tmpType1 = AppType.macosLink;
            tmpType2 = AppType.macosPkgFile;
        } else if (OsPlatform.windowsdesktop.equals(platform)) {
            tmpType1 = AppType.windesktopWin32Link;
            tmpType2 = AppType.windesktopAppStoreLink;
        }

        // If the first load fails, an empty modifiable list takes its place, so the second type
        // can still be added. If the second load fails, the list keeps what the first load
        // returned. Both errors are logged, not rethrown.
        try {
            tmpApps = listByType(customerId, tmpType1);
        } catch (final PersistenceOperationException e) {
            LOGGER_SUB.error("database error while loading appList", e);
            tmpApps = new ArrayList<>();
        }

        try {
            tmpApps.addAll(listByType(customerId, tmpType2));
        } catch (final PersistenceOperationException e) {
            LOGGER_SUB.error("database error while loading appList", e);
        }

        // Only apps with a non-empty identifier are listed. The type label is "store" or "win32"
        // for the two Windows desktop link types and null for every other type.
        for (final App appLink : tmpApps) {
            if (StringUtils.isNotEmpty(appLink.getIdentifier())) {
                String appType;
                if(AppType.windesktopAppStoreLink.equals(appLink.getAppType())) {
                    appType = "store";
                } else if(AppType.windesktopWin32Link.equals(appLink.getAppType())) {
                    appType = "win32";
                } else {
                    appType = null;
                }
                final AppContainer appContainer;
                // Store links pass their WindowsFamilyName property value where other apps pass
                // the identifier. Both kinds take the container-only flag from the
                // AndroidAppContainerOnlyInstall property.
                if (AppType.windesktopAppStoreLink.equals(appLink.getAppType())) {
                    appContainer = new AppContainer(appLink.getName(),
                            appLink.getPropertyValue("WindowsFamilyName"),
                            appType,
                            BooleanParser.isValueTrue(appLink.getPropertyValue("AndroidAppContainerOnlyInstall")));
                } else {
                    appContainer = new AppContainer(appLink.getName(),
                            appLink.getIdentifier(),
                            appType,
                            BooleanParser.isValueTrue(appLink.getPropertyValue("AndroidAppContainerOnlyInstall")));
                }
                // The map is keyed by the container's identifier, so a later put with the same key
                // replaces the earlier entry and one container remains per key.
                tmpMap.put(appContainer.getIdentifier(), appContainer);
            }
        }

        // Installed apps are added after the managed ones, so an installed app replaces a managed
        // entry with the same identifier. Its status is passed in the type-label position, and it
        // is marked container-only when the status is "container" or "containerNonRemovable".
        for (final InstalledApp installedApp : tmpInstalledApp) {
            if (StringUtils.isNotEmpty(installedApp.getIdentifier())) {
                tmpMap.put(installedApp.getIdentifier(), new AppContainer(installedApp.getName(),
                        installedApp.getIdentifier(),
                        installedApp.getStatus(),
                        "container".equals(installedApp.getStatus()) || "containerNonRemovable".equals(installedApp.getStatus())));
            }
        }

        // HashMap iteration order is unspecified, so the returned list has no defined order.
        for (final Map.Entry<String, AppContainer> entry : tmpMap.entrySet()) {
            selectItems.add(entry.getValue());
        }

        return selectItems;
    }

    // This override and the three after it give the base class its entity class, the named queries
    // for one app and for a customer's app list, and the managed object type.
    @Override
    protected Class<App> getType() {
        return App.class;
    }

    @Override
    protected String getSingleObjectQuery() {
        return "App.get";
    }

    @Override
    protected String getListQuery() {
        return "App.select_all_for_customer";
    }

    @Override
    protected ManagedObjectType getManagedObjectType() {
        return ManagedObjectType.app;
    }

    /**
     * lists all apps of the platform which are container only
     * or, if isContainerOnly is false, which are not container only
     *
     * @param customerId
     * @param osPlatform
     * @param isContainerOnly
     * @return
     * @throws PersistenceOperationException
     */
    public List<ManagedObject> listByOsIdAndContainerInstallOnlyProperty(final Long customerId, final OsPlatform osPlatform, final boolean isContainerOnly)
            throws PersistenceOperationException {
        final String query;
        // The flag only selects which named query runs; both queries receive the customer id and
        // the platform's app types in the same parameters.
        if(isContainerOnly) {
            query = "App.select_by_platform_and_containeronly";
        } else {
            query = "App.select_by_os_id_and_not_containeronly";
        }
        final TypedQuery<ManagedObject> tq = em.createNamedQuery(query, ManagedObject.class);
        tq.setParameter("param1", customerId);
        // android, ios, macos and windowsphone each bind two app types. For macos these are
        // macosLink and macosPkgFile only.
        if (OsPlatform.android.equals(osPlatform)) {
            tq.setParameter("param2", Arrays.asList(AppType.androidFile, AppType.androidLink));
        } else if (OsPlatform.ios.equals(osPlatform)) {
            tq.setParameter("param2", Arrays.asList(AppType.iosFile, AppType.iosLink));
        } else if (OsPlatform.macos.equals(osPlatform)) {
            tq.setParameter("param2", Arrays.asList(AppType.macosLink, AppType.macosPkgFile));
        } else if (OsPlatform.windowsphone.equals(osPlatform)) {
            tq.setParameter("param2", Arrays.asList(AppType.winphoneFile, AppType.winphoneLink));
        }
        return tq.getResultList();
    }

    // Names the same query that loadEqualityList runs with name, version, customer id and type
    // list.
    @Override
    protected String getQueryForUniquenessValidation() {
        return "App.select_apps_by_name_version_types";
    }

    // Returns every app of the customer whose identifier matches, or an empty list when none does.
    public List<App> listByCustomerAndIdentifier(final Long customerId, final String appIdentifier) {
        final TypedQuery<App> appTq = em.createNamedQuery("App.select_all_for_customer_by_identifier", App.class);
        appTq.setParameter("param1", customerId);
        appTq.setParameter("param2", appIdentifier);
        return appTq.getResultList();
    }

    /**
     * @param customerId         only list apps with assigned customer for customerId
     * @param appTypes           list of app types
     * @return
     */
    public List<AppIdNameCustomerIdTypeDTO> listIdNameCustomerIdByAssignedCustomerAndAppTypes(final Long customerId, List<AppType> appTypes) {
        final TypedQuery<AppIdNameCustomerIdTypeDTO> tq = em.createNamedQuery("App.select_id_name_customerid_by_assignedcustomers_and_apptypes",
                AppIdNameCustomerIdTypeDTO.class);
        tq.setParameter("param1", customerId);
        tq.setParameter("param2", appTypes);
        return tq.getResultList();
    }

    /**
     * @param customerId         only list apps with assigned customer for customerId
     * @param appTypes           list of applications (as type)
     * @return
     */
    public List<String> listNameByAssignedCustomerAndPlatform(final Long customerId, List<AppType> appTypes) {
        final TypedQuery<String> tq = em.createNamedQuery("App.select_name_by_assignedcustomers_and_apptypes",String.class);
        tq.setParameter("param1", customerId);
        tq.setParameter("param2", appTypes);
        return tq.getResultList();
    }

    /**
     * Lists the names and the customerIds of all apps which match the given names and types. All apps are listed which
     * match the appNames and have the given customerId as its assignedCustomer.
     *
     * @param customerId id of the customer for which all apps should be listed
     * @param appNames all app names that should be listed
     * @param appTypes list of allowed app types
     * @return a list of all app names and customerIds of the app name
     */
    public List<NameCheckDTO> listNameCustomerIdByAppNamesAndAppTypes(final Long customerId, final List<String> appNames, final List<AppType> appTypes) {
        // Returns an immutable empty list without querying when either list is null or empty.
        if(CollectionUtils.isEmpty(appNames) || CollectionUtils.isEmpty(appTypes)) {
            return Collections.emptyList();
        }

        final TypedQuery<NameCheckDTO> tq = em.createNamedQuery("App.select_name_customerid_by_assignedcustomers_and_appnames_and_apptypes",
                NameCheckDTO.class);
        tq.setParameter("param1", customerId);
        tq.setParameter("param2", appNames);
        tq.setParameter("param3", appTypes);
        return tq.getResultList();
    }

    /**
     * Lists all app names and the app type of the apps that match the given names and types. All apps are listed which
     * match the appNames, have the given customerId as its assignedCustomer and one of the appTypes. Only the name and
     * the appType of the apps are returned.
     *
     * @param customerId id of the customer for which all apps should be listed
     * @param appNames all app names that should be listed
     * @param appTypes list of allowed app types
     * @return a list of all found app names with appTypes
     */
    public List<NameAppTypeDTO> listNameAppTypeByAppNamesAndAppTypes(final Long customerId, final List<String> appNames, final List<AppType> appTypes) {
        // Returns an immutable empty list without querying when either list is null or empty, like
        // the method above.
        if(CollectionUtils.isEmpty(appNames) || CollectionUtils.isEmpty(appTypes)) {
            return Collections.emptyList();
        }

        final TypedQuery<NameAppTypeDTO> tq = em.createNamedQuery("App.select_name_apptype_by_assignedcustomers_and_appnames_and_apptypes", NameAppTypeDTO.class);
        tq.setParameter("param1", customerId);
        tq.setParameter("param2", appNames);
        tq.setParameter("param3", appTypes);
        return tq.getResultList();
    }

    // Exactly one app must match. JPA's getSingleResult throws NoResultException when none matches
    // and NonUniqueResultException when several do.
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public App getByCustomerIdAndNameAndAppType(final Long customerId, final String name, final AppType appType) {
        final TypedQuery<App> tq = em.createNamedQuery("App.select_by_assignedcustomers_and_appname_and_apptype", App.class);

        tq.setParameter("param1", customerId);
        tq.setParameter("param2", name);
        tq.setParameter("param3", appType);

        // Touching each collection with size() fetches it now, while the transaction is open, so
        // callers can read it after the transaction ends.
        final App result = tq.getSingleResult();
        // make sure result is initialized
        result.getMdmFiles().size();
        result.getAssignedRecommendedDeviceGroups().size();
        result.getManagedObjectProperties().size();
        return result;
    }

    public boolean existsAnyAppWithPropertyKey(final Long customerId, final String propertyKey) {
        // count all apps in assigned customes. If count > 0 there is one app which is assigned to customer and property key
        // no app = count 0
        final TypedQuery<Long> tq = em.createNamedQuery("App.count_by_customerid_in_assigned_customers_and_property_key", Long.class);
        tq.setParameter("param1", customerId);
        tq.setParameter("param2", propertyKey);
        return tq.getSingleResult() > 0;
    }

    // Bulk-deletes the app–device-group links for all device groups of the listed customers. As a
    // JPQL bulk operation it bypasses the persistence context, so App entities that are already
    // loaded keep their old group sets.
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteDeviceGroupRelByCustomerIds(final List<Long> customerIds) {
        final Query q = em.createNamedQuery(AppDeviceGroupRel.NQ_DELETE_DEVICEGROUP_REL_BY_CUSTOMER_IDS);
        q.setParameter("param1", customerIds);
        q.executeUpdate();
    }

    // Bulk delete by customer id; like the method above, it does not update entities that are
    // already loaded.
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteAppFileRelByCustomerId(final Long customerId) {
        final Query appFilesRelObjectsQuery = em.createNamedQuery("AppFileRel.deleteByCustomerId");
        appFilesRelObjectsQuery.setParameter("customerId", customerId);
        appFilesRelObjectsQuery.executeUpdate();
    }

    // Bulk delete by customer id, with the same effect on loaded entities as the two deletes
    // above.
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteAppRevisionMdmFileRelationsByCustomerId(final Long customerId) {
        final Query apprevisionFilesRelObjectsQuery = em.createNamedQuery("AppRevisionMdmFileRel.deleteByCustomerId");
        apprevisionFilesRelObjectsQuery.setParameter("customerId", customerId);
        apprevisionFilesRelObjectsQuery.executeUpdate();
    }

    /**
     *
     * @param customerId
     * @param appTypes supported appTypes. If none given no app with valid type will be found -> return 0
     * @return
     */
    public long countByAssignedCustomersAndAppTypes(final Long customerId, final List<AppType> appTypes) {
        if(CollectionUtils.isEmpty(appTypes)) {
            return 0l;
        }
        
        final TypedQuery<Long> tq = em.createNamedQuery("App.count_by_customerid_in_assigned_and_app_types", Long.class);
        tq.setParameter("param1", customerId);
        tq.setParameter("param2", appTypes);
        // The count query always yields one row, so getSingleResult does not throw here for lack
        // of a result.
        return tq.getSingleResult();
    }

    // setMaxResults(1) fetches at most one row, so when several apps match, the one returned
    // depends on the query's ordering. No match gives an empty Optional.
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Optional<App> listFirstAppByPropertyKey(String key) {
        final TypedQuery<App> tq = em.createNamedQuery("App.select_by_property_key",App.class);
        tq.setParameter("param1",key);
        tq.setMaxResults(1);
        final List<App> result = tq.getResultList();

        if (CollectionUtils.isEmpty(result)) {
            return Optional.empty();
        }

        return Optional.of(result.get(0));
    }

    public List<App> listByAssignedCustomersAndPropertyExists(final Long customerId, final String key) {
        final TypedQuery<App> tq = em.createNamedQuery("App.select_by_propertykey_exist", App.class);
        tq.setParameter("param1", customerId);
        tq.setParameter("param2", key);

        return tq.getResultList();
    }

    // NoResultException becomes an empty Optional. More than one match still throws
    // NonUniqueResultException.
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public Optional<App> getAppByCustomerIdAndManagedObjectPropertyKeyAndValue(final Long customerId, final String propertyKey, final String value) {
        final TypedQuery<App> tq = em.createNamedQuery("App.select_by_assignedcustomers_and_propertykey_and_value", App.class);

        tq.setParameter("param1", customerId);
        tq.setParameter("param2", propertyKey);
        tq.setParameter("param3", value);

        try {
            return Optional.of(tq.getSingleResult());
        } catch (NoResultException e) {
            return Optional.empty();
        }
    }

    // Returns an immutable empty list without querying when appTypes is null or empty.
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public List<App> listRecommendedAppsForDeviceGroup(final Long deviceGroupId, final List<AppType> appTypes){
        if (CollectionUtils.isEmpty(appTypes)) {
            return Collections.emptyList();
        }
        final TypedQuery<App> tq = em.createNamedQuery("App.nq_select_all_recommended_apps_for_device_group", App.class);
        tq.setParameter("param1", deviceGroupId);
        tq.setParameter("param2", appTypes);
        return tq.getResultList();
    }

}
