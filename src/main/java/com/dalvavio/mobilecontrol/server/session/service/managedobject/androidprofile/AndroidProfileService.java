package com.dalvavio.mobilecontrol.server.session.service.managedobject.androidprofile;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceDAO;
import com.dalvavio.mobilecontrol.server.commons.device.installedprofile.InstalledProfile;
import com.dalvavio.mobilecontrol.server.commons.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ServiceExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.commons.managedobject.AbstractManagedObjectDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.GenericProfileDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject_;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfileDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfileType;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.AbstractProfileService;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import javax.enterprise.context.Dependent;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

@Dependent
@Interceptors({DebugMethodCallInterceptor.class, ServiceExceptionInterceptor.class})
public class AndroidProfileService extends AbstractProfileService<AndroidProfile> implements Serializable {

    /**
     * serial version UID
     */
    private static final long serialVersionUID = 7039207189687919961L;

    /**
     * interface to the data source
     */
    private AndroidProfileDAO androidProfileDAO;

    /**
     * device dao
     */
    @Inject
    private DeviceDAO deviceDAO;

    /**
     * generic profiles dao
     */
    @Inject
    private GenericProfileDAO genericProfileDAO;

    /**
     * Injects the session information.
     *
     * @param sessionInformation The session information.
     */
    @Inject
    public void setSessionInformation(SessionInformation sessionInformation) {
        this.sessionInformation = sessionInformation;
    }

    /**
     * Injects the profile data source.
     *
     * @param profileGateway The profile data source.
     */
    @Inject
    public void setProfileGateway(AndroidProfileDAO profileGateway) {
        // Both fields must point to the same DAO. The base class uses profileDAO, while the
        // Android-specific queries here use androidProfileDAO.
        this.profileDAO = profileGateway;
        this.androidProfileDAO = profileGateway;
    }

    /**
     * Creates a new empty profile (transient).
     *
     * @param androidProfileType The type of the new profile.
     * @return An empty and transient profile.
     */
    public AndroidProfile create(final AndroidProfileType androidProfileType) {
        // The profile is owned by the session customer, which is also its only assigned customer
        // at first. Nothing is persisted here.
        Customer customer = this.sessionInformation.getCurrentCustomer();

        AndroidProfile profile = new AndroidProfile();
        profile.setCustomer(customer);
        Set<Customer> assignedCustomer = new HashSet<>();
        assignedCustomer.add(customer);
        profile.setAssignedCustomers(assignedCustomer);
        // A random UUID gives each new profile a distinct identifier before the first save. The
        // version always starts at "1".
        final String identifier = UUID.randomUUID().toString();
        profile.setAndroidProfileIdentifier(identifier);
        profile.setAndroidProfileType(androidProfileType);

        profile.setVersion("1");

        return profile;
    }

    public AndroidProfile getWithCustomerObjectsMdmfileTaskbundle(final Long primaryKey) throws ObjectNotFoundException, PersistenceOperationException, NonUniqueException {
        // Fetches the properties and assigned customers eagerly, and sets both the task bundle and
        // the mdm file flags to true.
        return this.androidProfileDAO.getByManagedObjectIdAndCustomerIdInAssignedCustomers(primaryKey, this.sessionInformation.getCurrentCustomerId(), true, true, ManagedObject_.managedObjectProperties, ManagedObject_.assignedCustomers);
    }

    /**
     * Get a list of device ids that are assigned to this profile.
     *
     * @param profile The profile in question.
     * @return The list of device ids that are assigned to this profile.
     */
    public List<Long> getListOfIDevicesForManagedObject(final AndroidProfile profile) {
        // Uses the profile's own customer rather than the session customer, so the lookup follows
        // the owner of the profile.
        return this.androidProfileDAO.listDeviceIdsByIdentifierAndCustomerId(profile.getAndroidProfileIdentifier(), profile.getCustomer().getCustomerId());
    }

    /**
     * Get the installed profile information of this device.
     *
     * @param profile The profile in question.
     * @return The profile information.
     */
    public InstalledProfile getInstalledProfileByIdentifier(final AndroidProfile profile) {
        return this.androidProfileDAO.getInstalledProfileByIdentifier(profile.getAndroidProfileIdentifier(), profile.getCustomer().getCustomerId());

    }

    /**
     * Lists all android profiles of certain types.
     *
     * @param profileTypes a collection of types, which must be defined
     * @return list of matching profiles
     * @throws PersistenceOperationException if there is a problem to execute the query
     */
    public List<AndroidProfile> listByType(final List<AndroidProfileType> profileTypes) throws PersistenceOperationException {
        return this.androidProfileDAO.listByType(this.sessionInformation.getCurrentCustomerId(), profileTypes);
    }

    public boolean checkProfileForUninstallExists() {
        // Always checks only the Android platform, for the current session customer.
        return this.deviceDAO.checkProfileForUninstallExists(this.sessionInformation.getCurrentCustomerId(), OsPlatform.android);
    }

    public List<Long> findProfileIdsOfInstalledProfiles() {
        return this.androidProfileDAO.findProfileIdsOfInstalledProfiles(this.sessionInformation.getCurrentCustomerId(), OsPlatform.android);
    }

    @Override
    public AbstractManagedObjectDAO<AndroidProfile> getManagedObjectDAO() {
        return this.androidProfileDAO;
    }

    public Optional<Long> getAndroidProfileIdByIdentifier(final String profileIdentifier){
        // Delegates to the generic DAO, and returns an empty Optional when no profile with that
        // identifier exists for the current customer.
        return this.genericProfileDAO.getManagedObjectIdByProfileIdentifier(this.sessionInformation.getCurrentCustomerId(), profileIdentifier);
    }

}
