/*
 * Manages app records for the session's current customer. Nearly every method reads that
 * customer's id from `sessionInformation` at call time and passes it to `AppDAO`, so the same call
 * returns different data in different sessions. `create` builds an unsaved `App` owned by the
 * current customer; `save` then validates it and stores it. `findAllPerAppVpnInAllIosProfiles`
 * goes through `IosProfileDAO` instead: it parses JSON stored in iOS profile properties into one
 * list, sorted by name.
 */
package com.dalvavio.mobilecontrol.server.session.service.managedobject.app;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.device.installedapp.InstalledApp;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.ManagedObjectHasAssignedObjectsException;
import com.dalvavio.mobilecontrol.server.commons.exception.ManagedObjectPartOfTaskBundleException;
import com.dalvavio.mobilecontrol.server.commons.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ServiceExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.commons.managedobject.AbstractManagedObjectDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ChecksumCalculatorInterceptor;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectProperty;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.App;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.AppContainer;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.AppDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.AppType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfileDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.PerAppVpnJson;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.tools.JacksonObjectMapperTools;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.AbstractManagedObjectService;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.enterprise.context.Dependent;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.jboss.logging.Logger;

/** Service bean for entity: App */

@Dependent
@Interceptors({
        DebugMethodCallInterceptor.class,
        ServiceExceptionInterceptor.class })
public class AppService extends AbstractManagedObjectService<App> implements Serializable {

    private static final long serialVersionUID = -7735596623986433330L;

    // Used only to log per-app VPN property values that could not be parsed.
    private static final Logger LOGGER = Logger.getLogger(AppService.class);

    // Every app query in this class goes through this DAO. `getManagedObjectDAO` also returns it,
    // so the base class's shared operations act on the same DAO.
    @Inject
    private AppDAO appDAO;

    // Used only to read iOS profile properties when collecting per-app VPN entries.
    @Inject
    private IosProfileDAO iosProfileDAO;

    public List<App> list() throws PersistenceOperationException {
        return this.appDAO.listByCustomerId(this.sessionInformation.getCurrentCustomerId());
    }

    public List<App> listByType(AppType appType) throws PersistenceOperationException {

        // A null type returns a new, empty, modifiable list and never reaches the DAO.
        if (appType == null)
            return new ArrayList<>();

        return this.appDAO.listByType(this.sessionInformation.getCurrentCustomerId(), appType);
    }

    public List<App> listByPlatform(OsPlatform osPlatform) throws PersistenceOperationException {
        // The platform is passed on unchecked, so a null is handled, or not, by the DAO.
        return this.appDAO.listByPlatform(this.sessionInformation.getCurrentCustomerId(), osPlatform);
    }

    public App get(Long id) throws ObjectNotFoundException, PersistenceOperationException, NonUniqueException {
        // Both fetch flags are false here; the four-argument overload below lets callers choose
        // them.
        return this.appDAO.getByManagedObjectIdAndCustomerIdInAssignedCustomers(id, this.sessionInformation.getCurrentCustomerId(), false, false);
    }

    public App getWithCollectionsToFetch(Long id,Object... collectionsToFetch) throws ObjectNotFoundException, PersistenceOperationException, NonUniqueException {
        // Same lookup as `get(Long)`, but the caller's collections go through as extra fetch
        // arguments.
        return this.appDAO.getByManagedObjectIdAndCustomerIdInAssignedCustomers(id, this.sessionInformation.getCurrentCustomerId(), false, false, collectionsToFetch);
    }

    public App get(Long managedObjectId, boolean withTaskBundlesRefAssignedCustomers, boolean withMdmFileRefFileSegments, Object... attributesToFetch)
            throws ObjectNotFoundException, PersistenceOperationException, NonUniqueException {
        return this.appDAO.getByManagedObjectIdAndCustomerIdInAssignedCustomers(managedObjectId, this.sessionInformation.getCurrentCustomerId(), withTaskBundlesRefAssignedCustomers, withMdmFileRefFileSegments, attributesToFetch);
    }

    public void delete(App app)
            throws ConcurrentModificationException, PersistenceOperationException, ManagedObjectHasAssignedObjectsException, ManagedObjectPartOfTaskBundleException {
        // Only the app's managed-object id and the logged-in user name reach the DAO; any other
        // state on the passed object, including unsaved edits, plays no part in the delete.
        this.appDAO.delete(app.getManagedObjectId(), this.sessionInformation.getLoggedInUserName());
    }

    // `ChecksumCalculatorInterceptor` runs for this method only, in addition to the two
    // class-level interceptors.
    @Interceptors({ ChecksumCalculatorInterceptor.class })
    public void save(App app, String userName) throws ConcurrentModificationException, PersistenceOperationException, NonUniqueException {
        // Uniqueness is checked first, so a `NonUniqueException` is thrown before anything is
        // written.
        this.appDAO.validateUniqueness(app);
        // The base class works out the modifier from the app and `userName`; the caller may pass a
        // name other than the logged-in user.
        this.appDAO.save(app, super.determineModiferToSet(app, userName));
    }

    public void saveGroupAssigment(App app, List<Long> selectedEdgeGroupIds)
            throws ConcurrentModificationException, PersistenceOperationException, NonUniqueException {
        // Unlike `save`, this makes no uniqueness check and always uses the logged-in user name as
        // the modifier.
        this.appDAO.saveGroupAssigment(
                app,
                this.sessionInformation.getCurrentCustomerId(),
                selectedEdgeGroupIds,
                super.determineModiferToSet(app, this.sessionInformation.getLoggedInUserName()));
    }

    // Returns a new, unsaved app; nothing is persisted until the caller passes it to `save`.
    public App create(AppType appType) {

        Customer customer = this.sessionInformation.getCurrentCustomer();

        App app = new App();
        app.setCustomer(customer);

        // The assigned-customer set starts with exactly one entry, the current customer, who is
        // also the owner.
        Set<Customer> assignedCustomers = new HashSet<>();
        assignedCustomers.add(customer);
        app.setAssignedCustomers(assignedCustomers);

        app.setAppType(appType);

        return app;
    }

    public List<ManagedObject> listByPlatformAndContainerInstallOnlyProperty(OsPlatform osPlatform, boolean isContainerInstallOnly) throws PersistenceOperationException {
        // Returns the general `ManagedObject` type rather than `App`, as the DAO supplies it.
        return this.appDAO.listByOsIdAndContainerInstallOnlyProperty(this.sessionInformation.getCurrentCustomerId(), osPlatform, isContainerInstallOnly);
    }

    /**
     * Lists all AppCategories for a given Customer
     */
    public List<String> listSuggestionAppCategories(String query, Long customerId){
        // Takes the customer id as an argument instead of reading it from the session, so a caller
        // can query any customer.
        return appDAO.listAppCategorySuggestions(query, customerId);
    }

    public List<AppContainer> getListOfAllUniqueApps(OsPlatform osId, List<InstalledApp> tmpInstalledApps)throws PersistenceOperationException {
        Long currentCustId = this.sessionInformation.getCurrentCustomerId();
        // The installed-app list goes to the DAO unchanged, with the session's customer id and the
        // platform.
        return appDAO.listAllUniqueApps(currentCustId, osId, tmpInstalledApps);
    }

    /**
     * finds all PERAPPVPNS in all IOS-Profiles and return a list of PerAppJsons
     */
    public List<PerAppVpnJson> findAllPerAppVpnInAllIosProfiles() {

        // Only properties of the session's current customer are searched.
        Long customerId = this.sessionInformation.getCurrentCustomerId();

        List<PerAppVpnJson> allPerAppVpns = new LinkedList<>();

        //find all mo property json objects. It contains arrays of perAppVpn objects.
        List<ManagedObjectProperty> managedObjectPropertiesWithPerAppVpns = iosProfileDAO.listPropByCustomerIdAndManagedObjectPropertyKey(customerId, "PerAppVpnInfo");
        // Each matching property value holds a JSON array of per-app VPN entries; the key searched
        // is `"PerAppVpnInfo"`.
        for(final ManagedObjectProperty managedObjectPropertyWithPerAppVpn: managedObjectPropertiesWithPerAppVpns){

            //read the perAppVpns in a json-array
            try {
                // The anonymous `TypeReference` keeps the generic element type, so Jackson builds
                // `PerAppVpnJson` objects rather than plain maps.
                List<PerAppVpnJson> perAppsInGivenProperty = JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.readerFor(new TypeReference<List<PerAppVpnJson>>() {}).readValue(managedObjectPropertyWithPerAppVpn.getValue());

                //add all junks of PerAppVpnJson in our List of 'allPerAppVpns'
                allPerAppVpns.addAll(perAppsInGivenProperty);
            }catch (IOException e){
                // A value that fails to parse is logged at debug level and skipped; entries from
                // the other properties are still returned, so the result may lack some entries
                // without any error.
                LOGGER.debug("Couldn't read PerAppVpnJson from ManagedObjectProperty", e);
            }
        }

        //sort it by UserDefinedName
        allPerAppVpns.sort(Comparator.comparing(PerAppVpnJson::getUserDefinedName));


        // The list is returned in ascending order of user-defined name.
        return allPerAppVpns;
    }

    public List<Long> getCustomerIdsWithReferencedApps(Long appId) {
        // The base class does the lookup, using this class's `AppDAO`.
        return super.getCustomerIdsWithReferencedManagedObjects(this.appDAO, appId);
    }

    @Override
    public AbstractManagedObjectDAO<App> getManagedObjectDAO() {
        // The base class gets its DAO through this method.
        return this.appDAO;
    }

    public long countByAppTypes(List<AppType> appTypeList) {
        // Counts apps whose assigned customers include the session's current customer and whose
        // type is in the given list.
        long count = appDAO.countByAssignedCustomersAndAppTypes(this.sessionInformation.getCurrentCustomerId(), appTypeList);
        return count;
    }

    /**
     * find all Apps with a given Object-Property at the customer. A given property must be typed as String
     *
     * @return list of Apps
     */
    public List<App> listByPropertyKeyExists(String managedObjectPropertyString){
        // The property key is passed as a string; apps are matched among those assigned to the
        // current customer.
        final List<App> propertyKeyList = appDAO.listByAssignedCustomersAndPropertyExists(this.sessionInformation.getCurrentCustomerId(), managedObjectPropertyString);
        return propertyKeyList;
    }

    /**
     * Count all Apps (Profiles) with a given Object-Property at the customer. A given property must be typed as String
     *
     * @return the count of Profiles (Apps)
     */
    public long countByAssignedCustomersAndPropertyExists(String managedObjectPropertyString){
        // Passing `App.class` limits the count to app records, even though the DAO method also
        // takes a type.
        final long count = appDAO.countByAssignedCustomersAndPropertyExistsAndType(this.sessionInformation.getCurrentCustomerId(), managedObjectPropertyString, App.class);
        return count;
    }
}
