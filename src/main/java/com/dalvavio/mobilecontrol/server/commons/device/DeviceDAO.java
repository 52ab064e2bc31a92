/*
 * Stores, loads, counts and deletes device entities and the records around them (properties,
 * installed apps and profiles, assigned objects, scan results, deleted-device records) through JPA
 * named queries, criteria queries and one JPQL string built at run time. Most lookups are scoped
 * by customer id. Saving a device first resolves its user according to the customer's user
 * management mode, then persists or merges the device, creates an endpoint, fires a DEVICE_ADDED
 * event and removes directory users left without devices. Deleting a device unlinks its user,
 * task-bundle transitions, DEP record and event history, keeps a DeletedDevice copy and fires an
 * MTD request event. Lazy collections are loaded with size() inside transactional methods so
 * callers can read them after the transaction ends.
 */
package com.dalvavio.mobilecontrol.server.commons.device;

import com.google.common.collect.Lists;
import com.dalvavio.mobilecontrol.server.commons.appledep.AppleDepDevice;
import com.dalvavio.mobilecontrol.server.commons.applevpp.OndemandLicenseAssigner;
import com.dalvavio.mobilecontrol.server.commons.assignedobject.AssignedObject;
import com.dalvavio.mobilecontrol.server.commons.central.FilterAndPaginationOptions;
import com.dalvavio.mobilecontrol.server.commons.central.IntegrityItemResponseJson;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCheckerBean;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.device.installedapp.InstalledApp;
import com.dalvavio.mobilecontrol.server.commons.device.installedprofile.InstalledProfile;
import com.dalvavio.mobilecontrol.server.commons.device.installedprofile.InstalledProfileWithoutPayloadDTO;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroup;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroup_;
import com.dalvavio.mobilecontrol.server.commons.endpoints.BasicEndpointService;
import com.dalvavio.mobilecontrol.server.commons.endpoints.EndpointService;
import com.dalvavio.mobilecontrol.server.commons.eventhistory.EventHistoryDAO;
import com.dalvavio.mobilecontrol.server.commons.events.CentralEvent;
import com.dalvavio.mobilecontrol.server.commons.events.EventData;
import com.dalvavio.mobilecontrol.server.commons.events.EventGenerator;
import com.dalvavio.mobilecontrol.server.commons.events.EventType;
import com.dalvavio.mobilecontrol.server.commons.events.OnPremEvent;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.DeviceHasNoUserException;
import com.dalvavio.mobilecontrol.server.commons.exception.ExternalServiceIOException;
import com.dalvavio.mobilecontrol.server.commons.exception.ExternalServicePreconditionException;
import com.dalvavio.mobilecontrol.server.commons.exception.NoMoreDevicesAllowedException;
import com.dalvavio.mobilecontrol.server.commons.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.OperationFailedException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DaoExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ObscureToLog;
import com.dalvavio.mobilecontrol.server.commons.jpa.AbstractDAO;
import com.dalvavio.mobilecontrol.server.commons.jpa.HasId;
import com.dalvavio.mobilecontrol.server.commons.license.LicenseDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.mobilethreatdefense.event.MTDRequestEvent;
import com.dalvavio.mobilecontrol.server.commons.mobilethreatdefense.event.MTDRequestEventTrigger;
import com.dalvavio.mobilecontrol.server.commons.os.Os;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.commons.servicestatus.transitions.TransitionPerformanceEvent;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionErrorCodes;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionState;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionStateHandler;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionType;
import com.dalvavio.mobilecontrol.server.commons.user.User;
import com.dalvavio.mobilecontrol.server.commons.user.UserDAO;
import com.dalvavio.mobilecontrol.server.commons.user.UserProperty;
import com.dalvavio.mobilecontrol.server.commons.user.cloud.CloudUser;
import com.dalvavio.mobilecontrol.server.commons.user.cloud.CloudUserDAO;
import com.dalvavio.mobilecontrol.server.commons.user.external.ExternalUser;
import com.dalvavio.mobilecontrol.server.commons.user.external.ExternalUserDAO;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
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
import javax.persistence.EntityGraph;
import javax.persistence.NoResultException;
import javax.persistence.NonUniqueResultException;
import javax.persistence.Query;
import javax.persistence.Tuple;
import javax.persistence.TypedQuery;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Order;
import javax.persistence.criteria.Path;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * Stateless session bean whose class-level NOT_SUPPORTED applies to every method without its own
 * TransactionAttribute, such as the plain count and list methods, so these run outside any caller
 * transaction. Per-method attributes only take effect when a call goes through the container
 * proxy. A call from one method of this bean to another keeps the caller's transaction context,
 * which is why deleteDevices(Long, ...) calls through sessionContext to get per-batch
 * transactions.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({ DebugMethodCallInterceptor.class, DaoExceptionInterceptor.class})
public class DeviceDAO extends AbstractDAO<Device>
{
    private static final Logger LOGGER = Logger.getLogger(DeviceDAO.class);
    // Number of devices deleted per transaction by deleteDevices(Long, ...). For example, 60
    // devices are split into batches of 25, 25 and 10, and each batch commits on its own.
    private static final int DELETE_DEVICES_BATCH_SIZE = 25;

    // Name of the named-query parameter that receives a list of management types, shared by the
    // two management-type count queries.
    private static final String MANAGEMENT_TYPES = "managementTypes";

    @Inject
    private LicenseDAO licenseDAO;

    @Inject
    private ComplianceCheckerBean complianceCheckerBean;

    @Inject
    private MdmSystemConfiguration mdmSystemConfiguration;

    // The qualifier selects which EndpointService implementation is injected. setEndpointService
    // can replace it, and it is used to create endpoints on insert and to delete them on device
    // deletion.
    @Inject
    @BasicEndpointService
    private EndpointService endpointService;

    @Inject
    private SystemProperties systemProperties;

    @Inject
    private UserDAO userDAO;

    @Inject
    private ExternalUserDAO externalUserDAO;

    @Inject
    private CloudUserDAO cloudUserDAO;

    @Inject
    private EventHistoryDAO eventHistoryDAO;

    // Both qualifiers are set, so observers of either qualified event type receive the
    // DEVICE_ADDED event fired by save for new devices.
    @Inject
    @OnPremEvent
    @CentralEvent
    private Event<EventData> eventDataEvents;

    // Used only by delete, and only when the caller asks for the device's Apple VPP licenses to be
    // unassigned.
    @Inject
    private OndemandLicenseAssigner vppAssigner;

    // Called for each transition that setAllActiveTransitionsToCompletelyFailed has just marked as
    // completely failed, so the new state is processed at once.
    @Inject
    protected TransitionStateHandler transitionStateHandler;

    // Fired once per deleted device, and once per device for customer provisioning in
    // fireMtdRequestEventsForAllAzureDevices.
    @Inject
    private Event<MTDRequestEvent> mtdRequestMessageEvent;

    // Passed into Transition.updateTransitionState when active transitions are forced to the
    // failed state.
    @Inject private Event<TransitionPerformanceEvent> transitionPerformanceEvents;
    
    // Gives access to this bean's own business proxy, so that a call to deleteBatchOfDevices gets
    // that method's transaction attribute applied by the container.
    @Resource
    private SessionContext sessionContext;

    // Loads one device by id within the given customer through the "Device.get" query, with the
    // extra fetch arguments handed to the inherited getByTypedQuery. Each true flag then loads one
    // lazy association while the REQUIRED transaction is still open. The customer-properties path
    // expects the device to have a device group and customer. The scan-result, managed-object and
    // compliance-violation paths skip null values.
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public Device findDeviceAndLoadCollections(Long id, Long customerId, boolean withDeviceGroupCustomerProperties, boolean withScanDetails, boolean withAssignedManagedObjectProps, boolean withComplianceViolations, Object... collectionsToFetch) throws PersistenceOperationException, NonUniqueException, ObjectNotFoundException
    {
        TypedQuery<Device> tq = em.createNamedQuery("Device.get", Device.class);
        tq.setParameter("param1", id);
        tq.setParameter("param2", customerId);

        Device result = getByTypedQuery(tq, collectionsToFetch);

        if (withDeviceGroupCustomerProperties)
        {
            // Calling size() forces the lazy collection to load; the returned count is not used.
            result.getDeviceGroup().getCustomer().getCustomerProperties().size();
        }
        if (withScanDetails && result.getScanResult() != null)
        {
            result.getScanResult().getScanDetails().size();
        }
        if (withAssignedManagedObjectProps)
        {
            // Walks every assigned object and loads the properties of its managed object. Assigned
            // objects without a managed object, or managed objects without a property collection,
            // are skipped.
            for (AssignedObject assignedObject : result.getAssignedObjects())
            {
                ManagedObject managedObject = assignedObject.getAssigned();
                if (managedObject != null && managedObject.getManagedObjectProperties() != null)
                {
                    managedObject.getManagedObjectProperties().size();
                }
            }
        }
        if (withComplianceViolations && result.getComplianceViolations() != null)
        {
            result.getComplianceViolations().size();
        }

        return result;
    }

    // Public entry point that fixes the query to the customer-plus-cloud-endpoint-id lookup and
    // otherwise behaves like findDeviceAndLoadCollections.
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public Device findByCloudMobileEndpointIdAndLoadCollections(String cloudEndpointId, Long customerId, boolean withDeviceGroupCustomerProperties, boolean withScanDetails, boolean withAssignedManagedObjectProps, boolean withComplianceViolations, Object... collectionsToFetch)
        throws PersistenceOperationException, ObjectNotFoundException, NonUniqueException
    {
        return findByCloudEndpointIdAndLoadCollections(cloudEndpointId, customerId, withDeviceGroupCustomerProperties, withScanDetails, withAssignedManagedObjectProps, withComplianceViolations, "Device.selectByCustomerIsAndCloudEndpointId", collectionsToFetch);
    }

    // MANDATORY: the container rejects a call through the proxy when no transaction is active.
    // Unlike Device.get, the customer id is bound to param1 and the external device id to param2.
    @TransactionAttribute(TransactionAttributeType.MANDATORY)
    public Optional<Device> getByExternalDeviceId(final String externalDeviceId, final Long customerId) throws PersistenceOperationException
    {
        try
        {
            final TypedQuery<Device> tq = em.createNamedQuery("Device.selectByCustomerIdAndExternalDeviceId", Device.class);
            tq.setParameter("param1", customerId);
            tq.setParameter("param2", externalDeviceId);
            // If the typed-query lookup signals no match or several matches with the JPA
            // exceptions, the catch below turns either case into an empty Optional instead of an
            // error.
            final Device result = getByTypedQuery(tq);
            return Optional.ofNullable(result);
        }
        catch (NoResultException | NonUniqueResultException e)
        {
            LOGGER.trace("Could not find any existing device for external device ID " + externalDeviceId, e);
            return Optional.empty();
        }
    }

    // Shared helper for the cloud-endpoint lookups. The caller chooses the named query, which must
    // take the customer id as param1 and the endpoint id as param2. As a private method it runs in
    // whatever transaction its caller has. The steps after the lookup repeat those of
    // findDeviceAndLoadCollections.
    private Device findByCloudEndpointIdAndLoadCollections(String cloudEndpointId, Long customerId, boolean withDeviceGroupCustomerProperties, boolean withScanDetails, boolean withAssignedManagedObjectProps, boolean withComplianceViolations, String query, Object... collectionsToFetch)
    {
        TypedQuery<Device> tq = em.createNamedQuery(query, Device.class);
        tq.setParameter("param1", customerId);
        tq.setParameter("param2", cloudEndpointId);

        Device result = getByTypedQuery(tq, collectionsToFetch);

        if (withDeviceGroupCustomerProperties)
        {
            result.getDeviceGroup().getCustomer().getCustomerProperties().size();
        }
        if (withScanDetails && result.getScanResult() != null)
        {
            result.getScanResult().getScanDetails().size();
        }
        if (withAssignedManagedObjectProps)
        {
            for (AssignedObject assignedObject : result.getAssignedObjects())
            {
                ManagedObject managedObject = assignedObject.getAssigned();
                if (managedObject != null && managedObject.getManagedObjectProperties() != null)
                {
                    managedObject.getManagedObjectProperties().size();
                }
            }
        }
        if (withComplianceViolations && result.getComplianceViolations() != null)
        {
            result.getComplianceViolations().size();
        }

        return result;
    }

    // REQUIRES_NEW suspends any caller transaction, so the device is read in a transaction of its
    // own that ends when this method returns.
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public Device getByIdWithOwnTransaction(Long id, Object... collectionsToFetch)
        throws PersistenceOperationException, ObjectNotFoundException
    {
        return getById(id, collectionsToFetch);
    }

    // Loads the device and, when it has a scan result, also its scan details, inside a REQUIRED
    // transaction so that the details can be read after it ends.
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public Device getByIdWithScanResult(Long id, Object... collectionsToFetch)
        throws PersistenceOperationException, ObjectNotFoundException
    {
        Device result = getById(id, collectionsToFetch);

        if (result.getScanResult() != null)
        {
            result.getScanResult().getScanDetails().size();
        }

        return result;
    }

    // Runs delete in a new transaction. Because delete is called directly on this instance, it
    // joins this new transaction instead of starting its own. A failure therefore affects only
    // this one deletion, not the caller's transaction.
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void deleteInOwnTx(Long deviceId, @ObscureToLog String modifier, boolean deleteCloudEndpoints, boolean deleteUser,
        boolean unassignDeviceVppLicenses)
        throws ExternalServiceIOException, PersistenceOperationException,
        ConcurrentModificationException, ObjectNotFoundException, ExternalServicePreconditionException
    {
        delete(deviceId, modifier, deleteCloudEndpoints, deleteUser, unassignDeviceVppLicenses);
    }

    // Removes a device and the data that refers to it, in this order: VPP licenses (optional), the
    // user link and possibly the user, task-bundle transitions, a DeletedDevice copy, the DEP
    // link, the endpoint (optional) and the event history. Then the device row is removed and an
    // MTD request event is fired. The order keeps the device loaded while the steps that read it
    // run.
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void delete(Long deviceId, @ObscureToLog String modifier, boolean deleteCloudEndpoints, boolean deleteUser,
        boolean unassignDeviceVppLicenses)
        throws ExternalServiceIOException, ExternalServicePreconditionException,
        PersistenceOperationException, ConcurrentModificationException, ObjectNotFoundException
    {

        // The modifier is set on the entity before anything else, so it is already present when
        // the following steps run.
        Device toDelete = getById(deviceId);
        toDelete.setUpdatedBy(modifier);

        // Licenses are released while the device and its customer are still loaded and linked.
        if(unassignDeviceVppLicenses)
        {
            vppAssigner.unassignAllAppleVppDeviceLicenses(toDelete, toDelete.getCustomer());
        }

        // These two property values are read before removal because the MTD event at the end needs
        // them. listPropertiesByKeys leaves out properties with a null value, so a missing
        // property yields null here.
        Map<String, String> properties = listPropertiesByKeys(toDelete.getDeviceId(),
            Arrays.asList("autoConfiguredEnrollment.externalDeviceId", "cloud.endpoint.id"));
        Long customerId = toDelete.getCustomer().getCustomerId();
        String azureDeviceId = properties.get("autoConfiguredEnrollment.externalDeviceId");
        String centralEndpointId = properties.get("cloud.endpoint.id");
        // The mode is read from the customer of the device's group. The string comparisons below
        // put the literal first, so a missing mode matches no branch.
        String userManagementMode = toDelete.getDeviceGroup().getCustomer().getPropertyValue("general.usermanagement.mode");

        // Only external, cloud and azure users are handled here; internal users are never deleted
        // by this method. The device is removed from the user's device list. The user itself is
        // deleted only when no devices remain, it has no Apple VPP user and the customer is not
        // locked for migration.
        if (deleteUser && toDelete.getUser() != null) {
            if ("external".equals(userManagementMode) || "cloud".equals(userManagementMode) || "azure".equals(userManagementMode))
            {
                User user = toDelete.getUser();
                user.setUpdatedBy(modifier);
                user.getDevices().remove(toDelete);
                boolean isLocked = CustomerUtils.isLockedForMigration(toDelete.getCustomer());
                if(CollectionUtils.isEmpty(user.getDevices())
                    && toDelete.getUser().getAppleVppUser() == null
                    && !isLocked)
                {
                    user.setUpdatedBy(modifier);
                    // External and azure users are deleted as ExternalUser; cloud users are
                    // deleted as CloudUser. Both casts rely on the mode matching the stored user
                    // type.
                    if ("external".equals(userManagementMode) || "azure".equals(userManagementMode)) {
                        externalUserDAO.delete((ExternalUser) user, modifier);
                    } else {
                        cloudUserDAO.delete((CloudUser) user, modifier);
                    }
                }
            }
        }

        // Only transitions of type taskbundle are removed explicitly; other transition types are
        // not touched here.
        if (toDelete.getTransitions() != null)
        {
            toDelete.getTransitions().stream()
                .filter(transition -> transition.getTransitionType() == TransitionType.taskbundle)
                .forEach(transition -> {
                    transition.setUpdatedBy(modifier);
                    em.remove(transition);
                });
        }

        // The DeletedDevice record is built from the still-loaded device and persisted before that
        // device is removed.
        DeletedDevice deletedDevice = new DeletedDevice(toDelete);
        em.persist(deletedDevice);

        //Remove relation between Depdevice and device
        TypedQuery<AppleDepDevice> tqDepDevice = em.createNamedQuery("AppleDepDevice.selectByDeviceIdAndCustomerId", AppleDepDevice.class);
        tqDepDevice.setParameter("param1", toDelete.getDeviceId());
        tqDepDevice.setParameter("param2", customerId);

        // At most one DEP device is expected. If none exists, NoResultException is ignored. If
        // several match, NonUniqueResultException is not caught. Clearing the reference keeps the
        // DEP record and only drops its link to this device.
        try
        {
            AppleDepDevice depDevice = tqDepDevice.getSingleResult();
            LOGGER.debug("remove relation from " + toDelete + " to " + depDevice);
            depDevice.setDevice(null);
        }
        catch (NoResultException e)
        {
            // nothing to do
        }

        if (deleteCloudEndpoints)
        {
            endpointService.deleteEndpoint(toDelete);
        }
        // The event history is deleted by device id before the device entity itself is removed.
        eventHistoryDAO.deleteAllByDeviceId(deviceId);

        em.remove(toDelete);
        // The customer id and the two property values were captured earlier, so the event can be
        // built after the entity has been removed. Either property value may be null.
        mtdRequestMessageEvent.fire(new MTDRequestEvent(deviceId, customerId, MTDRequestEventTrigger.DEVICE_DELETED, null, azureDeviceId, centralEndpointId, null));
    }

    /**
     * Do not use me! I am only needed to satisfy the interface contraints of the abstract DAO.
     *
     */
    @Override
    public void delete(HasId entityWithId, @ObscureToLog String modifier) throws PersistenceOperationException,
        ConcurrentModificationException, ObjectNotFoundException
    {
        throw new UnsupportedOperationException();
    }


    /**
     * Delete devices in an own batch transaction.
     *
     * @param devices the devices which should be deleted
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void deleteDevices(List<Device> devices, @ObscureToLog String modifier,
        boolean unassignDeviceVppLicenses)
        throws ExternalServiceIOException, ExternalServicePreconditionException,
        PersistenceOperationException, ConcurrentModificationException, ObjectNotFoundException
    {
        // Only the id is taken from each element; delete reloads the device and also removes
        // endpoints and the user where allowed. All deletions share the one transaction opened for
        // this call.
        for (Device device : devices)
        {
            delete(device.getDeviceId(), modifier, true, true, unassignDeviceVppLicenses);
        }
    }

    // Moves devices into a group of the same customer. getReference returns a proxy, and reading
    // its customer loads the group. Device ids that belong to another customer are dropped by the
    // list query, so those devices are left unchanged.
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void changeDeviceGroup(List<Long> deviceIds, Long deviceGroupId, Long customerId, @ObscureToLog String modifier)
        throws OperationFailedException, PersistenceOperationException,
        ObjectNotFoundException, ConcurrentModificationException
    {
        DeviceGroup tmpDeviceGroup = em.getReference(DeviceGroup.class, deviceGroupId);

        // check that devices can only be added to device groups of the same customer (and not to device groups of
        // other customers)
        if (!tmpDeviceGroup.getCustomer().getCustomerId().equals(customerId))
        {
            throw new SecurityException("cannot load devicegroup for foreign customer id");
        }

        List<Device> devices = listDevicesByDeviceIdAndCustomerId(deviceIds, customerId);

        for (Device device : devices)
        {
            device.setDeviceGroup(tmpDeviceGroup);

            // Each changed device gets its update info and a compliance check right after the
            // change, in the same new transaction.
            setUpdateInfo(device, modifier);
            LOGGER.debug("mandatory device information has changed - performing compliance check");
            complianceCheckerBean.checkDeviceCompliance(device);
        }
    }

    // Sets the NAC state on the customer's devices among the given ids and rechecks compliance for
    // each one. Ids of other customers are silently ignored by the list query.
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void changeNacState(List<Long> deviceIds, NACState nacState, Long customerId, @ObscureToLog String modifier)
        throws OperationFailedException, PersistenceOperationException, ConcurrentModificationException
    {
        List<Device> devices = listDevicesByDeviceIdAndCustomerId(deviceIds, customerId);

        for (Device device : devices)
        {
            device.setNacState(nacState);

            setUpdateInfo(device, modifier);
            LOGGER.debug("mandatory device information has changed - performing compliance check");
            complianceCheckerBean.checkDeviceCompliance(device);
        }
    }

    // Same pattern as changeNacState, applied to the EAS state.
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void changeEasState(List<Long> deviceIds, EASState easState, Long customerId, @ObscureToLog String modifier)
        throws OperationFailedException, PersistenceOperationException, ConcurrentModificationException
    {
        List<Device> devices = listDevicesByDeviceIdAndCustomerId(deviceIds, customerId);

        for (Device device : devices)
        {
            device.setEasState(easState);

            setUpdateInfo(device, modifier);
            LOGGER.debug("mandatory device information has changed - performing compliance check");
            complianceCheckerBean.checkDeviceCompliance(device);
        }
    }

    // Same pattern as changeNacState for the container state. It returns the changed devices,
    // which come from the list query, so ids of other customers are missing from the result.
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public List<Device> changeContainerState(List<Long> deviceIds, ContainerState smeState, Long customerId, @ObscureToLog String modifier)
        throws OperationFailedException, PersistenceOperationException, ConcurrentModificationException
    {
        List<Device> devices = listDevicesByDeviceIdAndCustomerId(deviceIds, customerId);

        for (Device device : devices)
        {
            device.setContainerState(smeState);

            setUpdateInfo(device, modifier);
            LOGGER.debug("mandatory device information has changed - performing compliance check");
            complianceCheckerBean.checkDeviceCompliance(device);
        }
        return devices;
    }

    // Only devices of the given customer are changed; ids of other customers are ignored by the
    // query.
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void changeClientLogLevel(final List<Long> deviceIds, final ClientLogLevel selectedLevel, final Long customerId, @ObscureToLog final String modifier)
        throws PersistenceOperationException, ConcurrentModificationException, ObjectNotFoundException
    {
        for (Device device : listDevicesByDeviceIdAndCustomerId(deviceIds, customerId))
        {
            final Long deviceId = device.getDeviceId();
            // A null level means the override is removed. Any other level is stored with its
            // toString() value as a server-type property. Both calls are local, so they run in
            // this method's new transaction.
            if (selectedLevel == null)
            {
                // "no override" selected, just remove serverOverride, if exists
                removeDeviceProperty(deviceId, "client.log.level.serverOverride");
            }
            else
            {
                insertOrUpdateDeviceProperty(deviceId, "client.log.level.serverOverride", selectedLevel.toString(), modifier, DevicePropertyType.server);
            }
        }
    }


    // Collects the distinct installed profiles across the customer's devices among the given ids,
    // leaving out profiles whose identifier is "com.mdm". The order of the returned list follows
    // the HashMap and is not defined.
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public List<InstalledProfile> getListOfUniqueInstalledProfilesByDevices(final List<Long> deviceIds, final Long customerId) throws PersistenceOperationException
    {
        final List<Device> devices = listDevicesByDeviceIdAndCustomerId(deviceIds, customerId);

        // The initial capacity assumes about 50 profiles per device at the default load factor of
        // 0.75. For example, 4 devices give 4 * 50 / .75 = 266.67, which is cast to 266.
        Map<String, InstalledProfile> union = new HashMap<>((int) (devices.size() * 50 / .75));

        for (Device device : devices)
        {
            for (InstalledProfile profile : device.getInstalledProfiles())
            {
                if (!"com.mdm".equals(profile.getIdentifier()))
                {
                    // The deduplication key is name, version and identifier joined with no
                    // separator; for example "Wifi", 2 and "a.b" give "Wifi2a.b". A later profile
                    // with the same key replaces the earlier one.
                    union.put(profile.getName() + profile.getVersion() + profile.getIdentifier(), profile);
                }
            }
        }

        final List<InstalledProfile> installedProfiles = new ArrayList<>();
        for (Map.Entry<String, InstalledProfile> entry : union.entrySet())
        {
            installedProfiles.add(entry.getValue());
        }

        return installedProfiles;
    }

    // Collects the distinct installed profiles of the devices in the given groups that run on the
    // given platform. The same "com.mdm" exclusion and key rule as
    // getListOfUniqueInstalledProfilesByDevices apply.
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public List<InstalledProfile> getListOfUniqueInstalledProfilesByDeviceGroups(final List<Long> deviceGroupIds,
        final Long customerId, final OsPlatform platform) throws PersistenceOperationException
    {
        final List<Long> deviceIds = new ArrayList<>();
        final List<InstalledProfile> installedProfiles = new ArrayList<>();

        for (Long deviceGroupId : deviceGroupIds)
        {
            // Groups are read with em.find without a customer filter. The later customer-scoped
            // device query removes devices of other customers.
            DeviceGroup deviceGroup = em.find(DeviceGroup.class, deviceGroupId);
            for (Device device : deviceGroup.getDevices())
            {
                if (platform.equals(device.getOs().getPlatform()))
                {
                    deviceIds.add(device.getDeviceId());
                }
            }
        }

        // If no device matches the platform, the empty list is returned without running the device
        // query.
        if (deviceIds.isEmpty())
        {
            return installedProfiles;
        }

        // Re-querying by id and customer keeps only the devices of the given customer, for example
        // dropping devices from a group id that belongs to someone else.
        List<Device> devices = listDevicesByDeviceIdAndCustomerId(deviceIds, customerId);

        Map<String, InstalledProfile> union = new HashMap<>((int) (devices.size() * 50 / 0.75));

        for (Device device : devices)
        {
            // em.find returns the instance already managed in this persistence context; reading
            // its profiles loads that collection.
            Device tmpDev = em.find(Device.class, device.getDeviceId());
            for (InstalledProfile profile : tmpDev.getInstalledProfiles())
            {
                if (!"com.mdm".equals(profile.getIdentifier()))
                {
                    union.put(profile.getName() + profile.getVersion() + profile.getIdentifier(), profile);
                }
            }
        }

        for (Map.Entry<String, InstalledProfile> entry : union.entrySet())
        {
            installedProfiles.add(entry.getValue());
        }

        return installedProfiles;
    }


    // Resolves the user attached to an incoming device against the stored users, according to the
    // customer's user management mode. A device without a user, a mode that matches no branch, or
    // an external or azure user that already has an id is left unchanged. save calls this before
    // persisting or merging the device.
    void assignUser(Device device, Customer customer, String modifier)
    {
        if (device.getUser() == null)
        {
            return;
        }
        else if ("external".equals(CustomerUtils.getUserManagementMode(customer)) || "azure".equals(CustomerUtils.getUserManagementMode(customer)))
        {
            // An external user without an id comes from the directory and is not yet linked to a
            // stored row. The device is unlinked first, and then the stored user with the same
            // GUID and customer is looked up.
            if (device.getUser().getUserId() == null)
            {
                ExternalUser extUser = (ExternalUser) device.getUser();
                device.setUser(null);

                TypedQuery<ExternalUser> tq = em.createNamedQuery("ExternalUser.getByGuid", ExternalUser.class);
                tq.setParameter("param1", extUser.getGuid());
                tq.setParameter("param2", customer.getCustomerId());

                List<ExternalUser> matchingDbUsers = tq.getResultList();

                // Exactly one match: the directory attributes and user properties are copied onto
                // the stored user, and the device is linked to it. No match: the incoming user is
                // persisted for this customer and linked. Several matches: an exception is thrown,
                // and the device stays without a user.
                if (matchingDbUsers.size() == 1)
                {
                    ExternalUser dbUser = matchingDbUsers.get(0);
                    dbUser.setDistinguishedName(extUser.getDistinguishedName());
                    dbUser.setUserName(extUser.getUserName());
                    dbUser.setDisplayName(extUser.getDisplayName());
                    dbUser.setEmail(extUser.getEmail());
                    dbUser.setFirstName(extUser.getFirstName());
                    dbUser.setLastName(extUser.getLastName());
                    dbUser.setUpdatedBy(modifier);
                    synchronizeUserProperties(dbUser, extUser);

                    device.setUser(dbUser);
                }
                else if (matchingDbUsers.isEmpty())
                {
                    // external user not yet in database
                    extUser.setCustomer(customer);
                    extUser.setInsertedBy(modifier);
                    em.persist(extUser);

                    device.setUpdatedBy(modifier);
                    device.setUser(extUser);
                }
                else
                {
                    throw new NonUniqueResultException("found more than one external user with guid \"" +
                        extUser.getGuid() + "\" and customer id " + customer.getCustomerId());
                }
            }
        }
        else if ("internal".equals(CustomerUtils.getUserManagementMode(customer)))
        {
            // For internal users, only the existence of the id is checked. If userDAO.getById
            // reports the user as missing, the device is saved without a user instead of failing.
            Long userId = device.getUser().getUserId();
            device.setUpdatedBy(modifier);

            try
            {
                userDAO.getById(userId);

            }
            catch (ObjectNotFoundException ob)
            {
                LOGGER.warn("could not find internal user with id " + userId);
                LOGGER.debug(ob);
                device.setUser(null);
            }
        }
        else if ("cloud".equals(CustomerUtils.getUserManagementMode(customer)))
        {
            assignCloudUser(device, customer, modifier);
        }
    }

    // Links the device to a stored cloud user. A user without an id is looked up by cloud id and
    // customer. If found, its properties are synchronised and it is linked. If not found, it goes
    // through cloudUserDAO.persistOrMerge. A user that already has an id always goes through
    // persistOrMerge. Several matches on the cloud id raise NonUniqueResultException, which is not
    // caught here.
    protected void assignCloudUser(Device device, Customer customer, String modifier)
    {
        User deviceUser = device.getUser();
        if(deviceUser.getUserId() == null)
        {
            try
            {
                TypedQuery<CloudUser> tq = em.createNamedQuery("CloudUser.getByCloudId", CloudUser.class);
                tq.setParameter("param1", ((CloudUser)deviceUser).getCloudId());
                tq.setParameter("param2", customer.getCustomerId());

                CloudUser existingCloudUser = tq.getSingleResult();
                synchronizeUserProperties(existingCloudUser, deviceUser);
                device.setUser(existingCloudUser);
            }
            catch(NoResultException e)
            {
                LOGGER.debug("cloud not find cloud user for device - user assignment. " + e.getMessage());
                CloudUser cloudUserMerged = cloudUserDAO.persistOrMerge((CloudUser)deviceUser, modifier);
                device.setUser(cloudUserMerged);
            }
        }
        else
        {
            CloudUser cloudUserMerged = cloudUserDAO.persistOrMerge((CloudUser)deviceUser, modifier);
            device.setUser(cloudUserMerged);
        }
    }

    // Deletes directory users of the customer that have no devices and no Apple VPP user. External
    // and azure users are always checked. Cloud users are checked only when the customer is
    // neither disabled nor locked for migration. Internal users are never touched. save calls this
    // after every insert or merge.
    protected void deleteDirectoryUsersWithoutDevicesAndVpp(String modifier,Customer customer)
    {
        if ("external".equals(CustomerUtils.getUserManagementMode(customer)) || "azure".equals(CustomerUtils.getUserManagementMode(customer)))
        {
            TypedQuery<ExternalUser> tq = em.createNamedQuery("ExternalUser.selectAllWithOutDevices", ExternalUser.class);
            tq.setParameter("param1", customer.getCustomerId());

            List<ExternalUser> externalUsers = tq.getResultList();

            for (ExternalUser user : externalUsers)
            {
                if (user.getAppleVppUser() == null)
                {
                    LOGGER.info(user + " has no more device and no more vpp registration, removing data base entry");
                    user.setUpdatedBy(modifier);
                    externalUserDAO.delete(user, modifier);
                }
            }
        }
        else if ("cloud".equals(CustomerUtils.getUserManagementMode(customer))
            && !customer.getDisabled()
            && !CustomerUtils.isLockedForMigration(customer))
        {
            TypedQuery<CloudUser> tq = em.createNamedQuery("CloudUser.select_all_without_devices", CloudUser.class);
            tq.setParameter("param1", customer.getCustomerId());
            List<CloudUser> cloudUsers = tq.getResultList();
            for(CloudUser user : cloudUsers)
            {
                if(user.getAppleVppUser() == null)
                {
                    LOGGER.info(user + " has no more device and no more vpp registration, removing data base entry");
                    user.setUpdatedBy(modifier);
                    cloudUserDAO.delete(user, modifier);
                }
            }
        }
    }

    // Copies every property value of currentUser onto dbUser by key. Keys that exist only on
    // dbUser are kept. A null or empty map on currentUser changes nothing.
    void synchronizeUserProperties(User dbUser, User currentUser)
    {
        if(MapUtils.isEmpty(currentUser.getUserProperties()))
        {
            return;
        }
        for(Map.Entry<String, UserProperty> entry : currentUser.getUserProperties().entrySet())
        {
            UserProperty userProperty = entry.getValue();
            dbUser.setProperty(entry.getKey(), userProperty.getValue());
        }
    }

    // Loads the customer in a new transaction only to read its user management mode. The
    // two-argument check is then called locally, so it runs in this same transaction.
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void checkSaveAllowed(Device device)
        throws NoMoreDevicesAllowedException, PersistenceOperationException
    {
        Customer customer = em.find(Customer.class, device.getDeviceGroup().getCustomer().getCustomerId());
        checkSaveAllowed(device, CustomerUtils.getUserManagementMode(customer));
    }

    /**
     * check license limitations and raise exception if no more devices allowed (license reached).
     *
     */
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public void checkSaveAllowed(Device device, String userManagmentMode)
        throws NoMoreDevicesAllowedException, PersistenceOperationException
    {

        // Central-backend installations skip all license checks.
        if (systemProperties.isCentralBackend())
        {
            LOGGER.debug("no License check needed in cloud mode.");
            return;
        }
        long customerId = device.getDeviceGroup().getCustomer().getCustomerId();

        long licUsed = licenseDAO.countUsedLicenses();
        long licCuUsed = licenseDAO.countUsedLicenses(customerId);

        // licMax is the system-wide limit and licCuMax the customer's limit. A customer without a
        // limit is treated as unlimited, and a missing system limit makes the license invalid.
        Long licMax = mdmSystemConfiguration.getTransitionsUser();
        Long licCuMax = device.getDeviceGroup().getCustomer().getSmcLicenses();

        boolean increasing = false;

        Device oldDevice = null;
        if (licCuMax == null)
        {
            licCuMax = Long.MAX_VALUE;
        }

        // The else branch throws when the system limit is missing or the customer already uses
        // more licenses than it has. If neither limit has been reached, the method returns without
        // checking further. For example, with system limit 50, 40 used, customer limit 10 and 5
        // used, nothing else is checked.
        if (licMax != null && licCuMax >= licCuUsed)
        {
            if (licUsed >= licMax || licCuUsed >= licCuMax)
            {

                long newUserDeviceCount = 0;
                long oldUserDeviceCount = 0;

                // For an existing device, the stored version and its user's device count are
                // loaded, so the branches below can compare the old user with the new one.
                if (device.getDeviceId() != null)
                {
                    oldDevice = findDeviceAndLoadCollections(device.getDeviceId(), customerId, false, false, false,
                        false);

                    if (oldDevice.getUser() != null)
                    {
                        TypedQuery<Number> tqOldCount = em.createNamedQuery("Device.countOfSpecifiedUser",
                            Number.class);
                        tqOldCount.setParameter("customerId", oldDevice.getDeviceGroup().getCustomer()
                            .getCustomerId());
                        tqOldCount.setParameter("userId", oldDevice.getUser().getUserId());

                        oldUserDeviceCount = tqOldCount.getSingleResult().intValue();
                    }
                }
                // The branches flag a save as increasing only when it adds a device without a
                // user, gives a new device to a user with no devices yet, takes a device from a
                // user who keeps others, or moves a device to a user with no devices. For example,
                // at the limit of 100 of 100, a new device without a user throws the upgrade
                // exception.
                if (device.getDeviceId() == null && device.getUser() == null)
                {
                    increasing = true;
                }
                else if (device.getDeviceId() == null && device.getUser() != null
                    && "internal".equals(userManagmentMode))
                {

                    TypedQuery<Number> tqNewUserCount = em.createNamedQuery("Device.countOfSpecifiedUser",
                        Number.class);
                    tqNewUserCount.setParameter("customerId", device.getDeviceGroup().getCustomer()
                        .getCustomerId());
                    tqNewUserCount.setParameter("userId", device.getUser().getUserId());

                    if (tqNewUserCount.getSingleResult().intValue() == 0)
                    {
                        increasing = true;
                    }
                }
                else if (device.getDeviceId() == null && device.getUser() != null
                    && ("external".equals(userManagmentMode) || "azure".equals(userManagmentMode)))
                {
                    TypedQuery<ExternalUser> tqExternalUser = em.createNamedQuery("ExternalUser.getByGuid", ExternalUser.class);
                    tqExternalUser.setParameter("param1", ((ExternalUser) device.getUser()).getGuid());
                    tqExternalUser.setParameter("param2", device.getDeviceGroup().getCustomer().getCustomerId());

                    List<ExternalUser> matchingDbUsers = tqExternalUser.getResultList();

                    if (!matchingDbUsers.isEmpty())
                    {
                        TypedQuery<Number> tqq = em.createNamedQuery("Device.countOfSpecifiedUser", Number.class);
                        tqq.setParameter("customerId", device.getDeviceGroup().getCustomer().getCustomerId());
                        tqq.setParameter("userId", (matchingDbUsers.get(0)).getUserId());

                        if (((Number) tqq.getSingleResult()).intValue() == 0)
                        {
                            increasing = true;
                        }
                    }
                    else if (matchingDbUsers.isEmpty())
                    {
                        // external user not yet in database
                        increasing = true;
                    }
                }
                else if (device.getDeviceId() != null && device.getUser() == null && oldDevice.getUser() != null
                    && oldUserDeviceCount > 1)
                {
                    increasing = true;
                }
                else if (device.getDeviceId() != null && device.getUser() != null && oldDevice.getUser() != null
                    && oldUserDeviceCount > 1 && "external".equals(userManagmentMode)
                    && !((ExternalUser) device.getUser()).getGuid().equals(((ExternalUser) oldDevice.getUser()).getGuid()))
                {

                    if (device.getUser().getUserId() != null)
                    {

                        TypedQuery<Number> tqExternalNumber = em.createNamedQuery("Device.countOfSpecifiedUser",
                            Number.class);
                        tqExternalNumber.setParameter("customerId", device.getDeviceGroup().getCustomer()
                            .getCustomerId());
                        tqExternalNumber.setParameter("userId", device.getUser().getUserId());

                        newUserDeviceCount = tqExternalNumber.getSingleResult().intValue();
                    }
                    if (newUserDeviceCount == 0)
                    {
                        increasing = true;
                    }
                }
                else if (device.getDeviceId() != null && device.getUser() != null && oldDevice.getUser() != null
                    && oldUserDeviceCount > 1 && "internal".equals(userManagmentMode)
                    && !device.getUser().getUserId().equals(oldDevice.getUser().getUserId()))
                {

                    TypedQuery<Number> tqNewUserDeviceCount = em.createNamedQuery("Device.countOfSpecifiedUser",
                        Number.class);
                    tqNewUserDeviceCount.setParameter("customerId", device.getDeviceGroup().getCustomer()
                        .getCustomerId());
                    tqNewUserDeviceCount.setParameter("userId", device.getUser().getUserId());

                    newUserDeviceCount = tqNewUserDeviceCount.getSingleResult().intValue();
                    if (newUserDeviceCount == 0)
                    {
                        increasing = true;
                    }
                }

            }
        }
        else
        {
            throw new NoMoreDevicesAllowedException("No more devices allowed, license is invalid");
        }

        if (increasing)
        {
            throw new NoMoreDevicesAllowedException("No more devices allowed, please upgrade your server license.");
        }
    }

    // Saves without a compliance check and not as a migration, joining the caller's transaction or
    // starting one.
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public Device save(Device device, @ObscureToLog String modifier)
        throws ExternalServiceIOException, ExternalServicePreconditionException
    {
        return save(device, modifier, false, false);
    }

    // REQUIRES_NEW applies only to calls through the container proxy. A call from within this
    // bean, as in saveImportedDevices, joins the current transaction instead.
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public Device save(Device device, @ObscureToLog String modifier, boolean startComplianceCheck)
        throws ExternalServiceIOException, ExternalServicePreconditionException, PersistenceOperationException,
        ObjectNotFoundException, ConcurrentModificationException
    {
        return save(device, modifier, startComplianceCheck, false);
    }

    // The device is not a managed instance yet. The customer is re-read with em.find so that user
    // resolution uses the stored user management mode. For existing devices, the inherited merge
    // helper returns the managed copy, so callers must use the returned device and not the
    // argument.
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public Device save(Device device, @ObscureToLog String modifier, boolean startComplianceCheck, boolean migration)
        throws ExternalServiceIOException, ExternalServicePreconditionException, DeviceHasNoUserException
    {
        Customer customer = em.find(Customer.class, device.getDeviceGroup().getCustomer().getCustomerId());
        // User resolution has to run before persist or merge, so the device points at a stored
        // user, and a directory user that is not yet stored gets persisted first.
        assignUser(device, customer, modifier);
        DeviceUtils.refreshManagementType(device);
        final Device persistedDevice;
        // A new device is persisted, gets an endpoint unless this is a migration, and is announced
        // with a DEVICE_ADDED event. The persisted argument itself is returned.
        if (device.getDeviceId() == null)
        {
            setInsertInfo(device, modifier);
            em.persist(device);
            if (!migration)
            {
                endpointService.createEndpoint(device);
            }
            eventDataEvents.fire(EventGenerator.generateDeviceEvent(device, customer, EventType.DEVICE_ADDED));
            persistedDevice = device;
        }
        else
        {
            persistedDevice = mergeWithUpdateInfoAndExceptionHandling(device, modifier);
        }
        // The cleanup runs after the user has been reassigned, so a user that has just lost its
        // last device can be removed in the same transaction.
        deleteDirectoryUsersWithoutDevicesAndVpp(modifier, customer);
        if (startComplianceCheck)
        {
            // The device group is merged first, so the compliance check works on a managed group
            // and not a detached one.
            persistedDevice.setDeviceGroup(em.merge(persistedDevice.getDeviceGroup()));
            complianceCheckerBean.checkDeviceCompliance(persistedDevice);
        }

        return persistedDevice;
    }
    // When a device is enrolling or managed, every other device of the same customer with the same
    // serial number property is reset to notManaged, and its active transitions are failed. For
    // example, if device 7 is managed with serial S and devices 3 and 9 also have S, then 3 and 9
    // are reset and 7 is kept.
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void unmanageDevicesWithSameSerial(Device device, @ObscureToLog String modifier)
    {
        LOGGER.debug("unmanageDevicesWithSameSerial()");

        if(DeviceUtils.isWindowsPlatform(device.getOs()))
        {
            LOGGER.debug("Don't unmanage windows devices");
            return;
        }

        // The property key that holds the serial depends on the device, as chosen by DeviceUtils.
        // If either the key or the value is empty, nothing is done.
        String serialKey = DeviceUtils.getSerialNumberPropertyKey(device);
        String serialNumber = device.getPropertyValue(serialKey);
        LOGGER.debug("unmanageDevicesWithSameSerial, main device: " + device.getName() + ", deviceid:  " + device.getDeviceId() + ", serial: " + serialNumber);
        if(StringUtils.isNotEmpty(serialNumber) && StringUtils.isNotEmpty(serialKey)) {
            if(device.getManagedState().equals(ManagedState.enrolling) || device.getManagedState().equals(ManagedState.managed))
            {
                // Get all devices with the same serial and current customer id that not have the same primary key and reset all data
                TypedQuery<Device> tq = em.createNamedQuery("Device.selectAllByPropertyAndCustomerId", Device.class);
                tq.setParameter("param1", serialKey);
                tq.setParameter("param2", serialNumber);
                tq.setParameter("param3", device.getDeviceGroup().getCustomer().getCustomerId());

                List<Device> checkResult = tq.getResultList();
                for (Device unmanageDevice : checkResult)
                {
                    // Devices are skipped only if their id equals this device's id. If the given
                    // device has no id yet, every device found is reset.
                    if (!unmanageDevice.getDeviceId().equals(device.getDeviceId()))
                    {
                        LOGGER.debug("found another device with same serial: " + unmanageDevice.getDeviceId() + ", serial: " + unmanageDevice.getPropertyValue(serialKey));
                        unmanageDevice.setUpdatedBy(modifier);
                        DeviceUtils.resetAllDeviceData(unmanageDevice, ManagedState.notManaged);
                        // The reset device's active transitions are marked as completely failed
                        // with the not-managed error code, and each is handed to the transition
                        // state handler.
                        setAllActiveTransitionsToCompletelyFailed(unmanageDevice, TransitionErrorCodes.ERROR_DEVICE_NOT_MANAGED);
                    }
                }
            }
        }
    }

    // Imports directory users and devices in one new transaction. The users are persisted first,
    // then each device is checked against the license limits and saved with a compliance check.
    // The local calls share this transaction, and a NoMoreDevicesAllowedException stops the loop
    // at the first device over the limit.
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void saveImportedDevices(List<ExternalUser> extUsers, List<Device> devices, Long customerId, @ObscureToLog String modifier, String userManagementMode)
        throws NoMoreDevicesAllowedException,
        ExternalServiceIOException, ExternalServicePreconditionException, PersistenceOperationException,
        ObjectNotFoundException, ConcurrentModificationException
    {
        if (!extUsers.isEmpty())
        {
            // getReference gives a customer reference for linking without loading the customer
            // row.
            Customer cust = em.getReference(Customer.class, customerId);
            for(ExternalUser eU : extUsers)
            {
                eU.setCustomer(cust);
                eU.setInsertedBy(modifier);
                em.persist(eU);
            }
        }

        for (Device device : devices)
        {
            checkSaveAllowed(device, userManagementMode);
            save(device, modifier, true);
        }
    }

    // Runs without a transaction because of the class-level attribute. getSingleResult raises
    // JPA's NoResultException or NonUniqueResultException when zero or several devices match.
    public Device getByCloudEndpointId(String cloudEndpointId, Long customerId)
        throws PersistenceOperationException, ObjectNotFoundException, NonUniqueException
    {
        TypedQuery<Device> tq = em.createNamedQuery("Device.selectByCustomerIsAndCloudEndpointId", Device.class);
        tq.setParameter("param1", customerId);
        tq.setParameter("param2", cloudEndpointId);
        return tq.getSingleResult();
    }

    // Returns the installed apps of one device whose status equals the given value.
    public List<InstalledApp> getListInstalledAppsByDeviceAndStatus(Long deviceId, String status)
        throws PersistenceOperationException
    {
        TypedQuery<InstalledApp> tq = em.createNamedQuery("InstalledApp.select_all_by_device_and_status", InstalledApp.class);
        tq.setParameter("param1", deviceId);
        tq.setParameter("param2", status);
        return tq.getResultList();
    }

    // Same as the single-status version, but matches any status in the given list.
    public List<InstalledApp> getListInstalledAppsByDeviceAndStatusList(Long deviceId, List<String> status)
        throws PersistenceOperationException
    {
        TypedQuery<InstalledApp> tq = em.createNamedQuery("InstalledApp.select_all_by_device_and_status_list", InstalledApp.class);
        tq.setParameter("param1", deviceId);
        tq.setParameter("param2", status);
        return tq.getResultList();
    }

    // Returns one property value of a device, checked against the customer. getSingleResult fails
    // when the property is missing.
    public String getPropertyValueOfDevice(long deviceId, String propKey, long customerId)
        throws PersistenceOperationException, ObjectNotFoundException, NonUniqueException
    {
        TypedQuery<String> tq = em.createNamedQuery("DeviceProperty.selectValueByDeviceAndCustomerAndKey", String.class);
        tq.setParameter("deviceId", deviceId);
        tq.setParameter("propertyKey", propKey);
        tq.setParameter("customerId", customerId);
        return tq.getSingleResult();
    }

    public Number countDevices()
        throws PersistenceOperationException
    {
        TypedQuery<Number> tq = em.createNamedQuery("Device.countAll", Number.class);
        return tq.getSingleResult();
    }

    // Ids of scan results that are still referenced by a device; deleteOrphanedScanResults expects
    // such a list of ids to keep.
    public List<Long> selectScanResultIdsWithDeviceRelation()
        throws PersistenceOperationException
    {
        return em.createNamedQuery("Device.select_not_null_scan_result_ids_from_all_devices", Long.class)
            .getResultList();
    }

    public Number countScanResults()
    {
        return em.createQuery("SELECT COUNT(sr.scanResultId) FROM ScanResult sr", Number.class).getSingleResult();
    }

    // The details are deleted first, as they refer to their scan result.
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public int deleteAllScanResults()
    {
        em.createQuery("DELETE FROM ScanDetail sd").executeUpdate();
        // The return value counts only the deleted scan results, not the deleted details.
        return em.createQuery("DELETE FROM ScanResult sr").executeUpdate();
    }

    // Deletes every scan result whose id is not in the given list, together with its details.
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public int deleteOrphanedScanResults(List<Long> scanResultIdsToKeep)
    {
        em.createQuery("DELETE FROM ScanDetail sd WHERE sd.scanResult.scanResultId NOT IN :param1")
            .setParameter("param1", scanResultIdsToKeep).executeUpdate();
        // As in deleteAllScanResults, only the number of deleted scan results is returned.
        return em.createQuery("DELETE FROM ScanResult sr WHERE sr.scanResultId NOT IN :param1")
            .setParameter("param1", scanResultIdsToKeep).executeUpdate();
    }

    public int countDevices(long customerId)
        throws PersistenceOperationException
    {
        TypedQuery<Number> tq = em.createNamedQuery("Device.count", Number.class);
        tq.setParameter("param1", customerId);
        return tq.getSingleResult().intValue();
    }

    // Runs the "Device.countAssignedToUser" query for the customer and narrows the count to int.
    public int countAssignedDevicesToCustomer(Long customerId) throws PersistenceOperationException
    {
        TypedQuery<Number> tq = em.createNamedQuery("Device.countAssignedToUser", Number.class);
        tq.setParameter("customerId", customerId);
        return tq.getSingleResult().intValue();
    }

    public int countDevicesOfUser(Long customerId, Long userId)
        throws PersistenceOperationException
    {
        TypedQuery<Number> tq = em.createNamedQuery("Device.countOfSpecifiedUser", Number.class);
        tq.setParameter("customerId", customerId);
        tq.setParameter("userId", userId);
        return tq.getSingleResult().intValue();
    }

    public int countDevicesOfUserAndInManagementTypes(Long customerId, Long userId, List<ManagementType> managementTypes)
        throws PersistenceOperationException
    {
        // An empty list is rejected before the query is built, so the IN parameter always has at
        // least one element.
        if (CollectionUtils.isEmpty(managementTypes))
        {
            throw new IllegalArgumentException("Management types must not be null or empty");
        }
        TypedQuery<Number> tq = em.createNamedQuery("Device.countOfSpecifiedUserAndInManagementTypes", Number.class);
        tq.setParameter("customerId", customerId);
        tq.setParameter("userId", userId);
        tq.setParameter(MANAGEMENT_TYPES, managementTypes);
        return tq.getSingleResult().intValue();
    }

    public long countDevicesByManagementType(ManagementType managementType)
        throws PersistenceOperationException
    {
        TypedQuery<Number> tq = em.createNamedQuery("Device.countByManagementType", Number.class);
        tq.setParameter("managementType", managementType);
        return tq.getSingleResult().longValue();
    }

    // Counts the customer's managed devices whose management type is in the list; unlike the
    // per-user count, the list is not checked for emptiness.
    public long countManagedDevicesByManagementTypes(Long customerId, List<ManagementType> managementTypes)
        throws PersistenceOperationException
    {
        TypedQuery<Number> tq = em.createNamedQuery("Device.countByManagementTypesAndManaged", Number.class);
        tq.setParameter("customerId", customerId);
        tq.setParameter(MANAGEMENT_TYPES, managementTypes);
        return tq.getSingleResult().longValue();
    }

    @TransactionAttribute((TransactionAttributeType.SUPPORTS))
    public Number countDevicesByPlatformAndManagedState(Long customerId, OsPlatform platform, Boolean managed)
    {
        // The Boolean is unboxed to choose between the managed and not-managed count queries, so
        // it must not be null.
        String queryToUse = managed ? "Device.countByPlatformAndManaged" : "Device.countByPlatformAndNotManaged";
        TypedQuery<Number> tq = em.createNamedQuery(queryToUse, Number.class);
        tq.setParameter("param1", customerId);
        tq.setParameter("param2", platform);
        return tq.getSingleResult();
    }

    @TransactionAttribute((TransactionAttributeType.SUPPORTS))
    public Number countDevicesByPlatform(Long customerId, OsPlatform platform)
    {
        TypedQuery<Number> tq = em.createNamedQuery("Device.countByPlatform", Number.class);
        tq.setParameter("param1", customerId);
        tq.setParameter("param2", platform);
        return tq.getSingleResult();
    }

    // Each tuple has the count at index 0 and the NAC state at index 1. States that have no
    // devices are missing from the map, not present with zero. A NAC state that appears twice
    // would make toMap throw IllegalStateException.
    public Map<NACState, Number> countDevicesAndGroupByNacState(Long customerId)
    {
        TypedQuery<Tuple> tq = em.createNamedQuery("Device.countAllGroupByNacState", Tuple.class);
        tq.setParameter("param1", customerId);

        List<Tuple> result = tq.getResultList();
        Map<NACState, Number> resultMap =
            result.stream()
                .collect(Collectors.toMap(tuple -> (NACState) tuple.get(1), tuple -> (Number) tuple.get(0)));
        return resultMap;
    }

    // Same tuple layout as the NAC count, with the count at index 0 and the platform at index 1.
    // Only platforms that have devices appear.
    public Map<OsPlatform, Number>countDevicesAndGroupByPlatform(Long customerId)
    {
        TypedQuery<Tuple> tq = em.createNamedQuery("Device.countAllGroupByPlatform", Tuple.class);
        tq.setParameter("param1", customerId);
        List<Tuple> result = tq.getResultList();
        Map<OsPlatform, Number> resultMap =
            result.stream()
                .collect(Collectors.toMap(tuple -> (OsPlatform) tuple.get(1), tuple -> (Number) tuple.get(0)));
        return resultMap;
    }

    // Same layout as countDevicesAndGroupByPlatform, using the query restricted to managed
    // devices.
    public Map<OsPlatform, Number>countManagedDevicesAndGroupByPlatform(Long customerId)
    {
        TypedQuery<Tuple> tq = em.createNamedQuery("Device.countAllGroupManagedByPlatform", Tuple.class);
        tq.setParameter("param1", customerId);
        List<Tuple> result = tq.getResultList();
        Map<OsPlatform, Number> resultMap =
            result.stream()
                .collect(Collectors.toMap(tuple -> (OsPlatform) tuple.get(1), tuple -> (Number) tuple.get(0)));
        return resultMap;
    }

    public List<ManagementType>listEnrolledManagementTypes(Long customerId)
    {
        TypedQuery<ManagementType> tq = em.createNamedQuery("Device.select_distinct_list_of_management_types_by_customerid", ManagementType.class);
        tq.setParameter("param1", customerId);
        return tq.getResultList();
    }
    public List<Device> list(Long customerId)
        throws PersistenceOperationException
    {
        TypedQuery<Device> tq = em.createNamedQuery("Device.selectAll", Device.class);
        tq.setParameter("param1", customerId);

        return tq.getResultList();
    }

    // Each row holds the device id at index 0, a Date at index 1 and a String at index 2. A null
    // date or string stays null, and a non-null date is formatted as an ISO-8601 timestamp in UTC.
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public List<IntegrityItemResponseJson> listCentralIntegrity(final Long customerId)
        throws PersistenceOperationException
    {
        final TypedQuery<Object[]> tq = em.createNamedQuery("Device.listIntegrityByCustomerId", Object[].class);
        tq.setParameter("customerId", customerId);
        final List<Object[]> result = tq.getResultList();

        return result.stream()
            .map(
            row -> new IntegrityItemResponseJson(
            (Long) row[0],
            row[2] != null ? (String) row[2] : null,
            row[1] != null ? getIso8601Timestamp((Date) row[1]) : null))
            .collect(Collectors.toList());
    }

    // normalized() turns the "UTC" region into ZoneOffset.UTC, so ZonedDateTime.toString() ends in
    // "Z" with no bracketed zone id. Seconds and fractions appear only when they are not zero.
    protected String getIso8601Timestamp(Date date)
    {
        return ZonedDateTime.ofInstant(
            Instant.ofEpochMilli(date.getTime()),
            ZoneId.of("UTC").normalized())
            .toString();
    }

    public List<Long> listIds(Long customerId)
        throws PersistenceOperationException
    {
        TypedQuery<Long> tq = em.createNamedQuery("Device.selectAllIdsByCustomerId", Long.class);
        tq.setParameter("param1", customerId);
        return tq.getResultList();
    }

    // Many of the change and list methods use this query as their customer guard: ids that belong
    // to another customer are simply missing from the result.
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public List<Device> listDevicesByDeviceIdAndCustomerId(List<Long> deviceIds, Long customerId)
        throws PersistenceOperationException
    {
        TypedQuery<Device> tq = em.createNamedQuery("Device.selectByDeviceIdsAndCustomerId", Device.class);
        tq.setParameter("param1", deviceIds);
        tq.setParameter("param2", customerId);
        return tq.getResultList();
    }

    // Pages through the customer's enrolling and managed devices. A pageSize of 0 or less removes
    // the limit. The properties of every returned device are loaded inside the transaction.
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public List<Device> listManagedDevicesByCustomerIdAndLoadDeviceProperties(final Long customerId, final int firstResult, final int pageSize) throws PersistenceOperationException
    {
        final TypedQuery<Device> tq = em.createNamedQuery("Device.selectByCustomerAndManagedStates", Device.class);
        tq.setParameter("customerId", customerId);
        tq.setParameter("managedStateList", Arrays.asList(ManagedState.enrolling, ManagedState.managed));
        tq.setFirstResult(firstResult);
        if (pageSize > 0)
        {
            tq.setMaxResults(pageSize);
        }
        final List<Device> resultList = tq.getResultList();
        resultList.stream().forEach(device -> device.getDeviceProperties().size());
        return resultList;
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public List<Device> listDevicesWithPropertyLowerValue(String propKey, String propValue)
        throws PersistenceOperationException
    {
        TypedQuery<Device> tq = em.createNamedQuery("DeviceProperty.selectByKeyAndLowerValue", Device.class);
        tq.setParameter("param1", propKey);
        tq.setParameter("param2", propValue);
        return tq.getResultList();
    }


    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public Number countDevicesWithPropertyValue(String propKey, String propValue)
        throws PersistenceOperationException
    {
        TypedQuery<Number> tq = em.createNamedQuery("DeviceProperty.countByKeyAndValue", Number.class);
        tq.setParameter("param1", propKey);
        tq.setParameter("param2", propValue);
        return tq.getSingleResult();
    }


    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public Number countDevicesWithPropertyValueForCustomer(Long customerId, String propKey, String propValue)
        throws PersistenceOperationException
    {
        TypedQuery<Number> tq = em.createNamedQuery("DeviceProperty.countByKeyAndValueAndCustomer", Number.class);
        tq.setParameter("param1", propKey);
        tq.setParameter("param2", propValue);
        tq.setParameter("param3", customerId);
        return tq.getSingleResult();
    }

    public List<InstalledApp> listInstalledAppsByPlatform(Long customerId, OsPlatform platform)
        throws PersistenceOperationException
    {
        // Customer.MTA_CUSTOMER_ID selects a query that takes only the platform and does not
        // filter by customer. Any other id is bound as param1, with the platform as param2.
        if (Customer.MTA_CUSTOMER_ID.equals(customerId))
        {
            TypedQuery<InstalledApp> tq = em.createNamedQuery("InstalledApp.select_unique_mta_by_platform",
                InstalledApp.class);
            tq.setParameter("param1", platform);
            return tq.getResultList();
        }
        else
        {
            TypedQuery<InstalledApp> tq = em.createNamedQuery("InstalledApp.select_unique_by_platform",
                InstalledApp.class);
            tq.setParameter("param1", customerId);
            tq.setParameter("param2", platform);
            return tq.getResultList();
        }
    }

    public List<InstalledApp> listInstalledAfwApps(Long customerId)
        throws PersistenceOperationException
    {
        // The same MTA-id rule as listInstalledAppsByPlatform applies: that id uses a query
        // without a customer parameter.
        if (Customer.MTA_CUSTOMER_ID.equals(customerId))
        {
            TypedQuery<InstalledApp> tq = em.createNamedQuery("InstalledApp.select_unique_afw_for_mta",
                InstalledApp.class);
            return tq.getResultList();
        }
        else
        {
            TypedQuery<InstalledApp> tq = em.createNamedQuery("InstalledApp.select_unique_afw_by_customer_id",
                InstalledApp.class);
            tq.setParameter("param1", customerId);
            return tq.getResultList();
        }
    }

    public List<InstalledProfileWithoutPayloadDTO> listInstalledProfilesByPlatform(Long customerId,
        OsPlatform platform)
        throws PersistenceOperationException
    {
        // The same split on Customer.MTA_CUSTOMER_ID; the result DTO carries installed-profile
        // data without the payload.
        if (Customer.MTA_CUSTOMER_ID.equals(customerId))
        {
            TypedQuery<InstalledProfileWithoutPayloadDTO> tq = em.createNamedQuery("InstalledProfile.select_all_mta_by_platform",
                InstalledProfileWithoutPayloadDTO.class);
            tq.setParameter("param1", platform);
            return tq.getResultList();
        }
        else
        {
            TypedQuery<InstalledProfileWithoutPayloadDTO> tq = em.createNamedQuery("InstalledProfile.select_all_by_platform",
                InstalledProfileWithoutPayloadDTO.class);
            tq.setParameter("param1", customerId);
            tq.setParameter("param2", platform);
            return tq.getResultList();
        }
    }

    public List<InstalledProfileWithoutPayloadDTO> listInstalledProvisioningProfiles(
        Long customerId,
        Boolean isProvisioningProfile)
        throws PersistenceOperationException
    {
        // The same split on Customer.MTA_CUSTOMER_ID. The Boolean is passed to the query unchanged
        // and picks provisioning or non-provisioning profiles.
        if (Customer.MTA_CUSTOMER_ID.equals(customerId))
        {
            TypedQuery<InstalledProfileWithoutPayloadDTO> tq = em
                .createNamedQuery("InstalledProfile.select_all_mta_ios_provisioning_profiles",
                    InstalledProfileWithoutPayloadDTO.class);
            tq.setParameter("param1", isProvisioningProfile);
            return tq.getResultList();
        }
        else
        {
            TypedQuery<InstalledProfileWithoutPayloadDTO> tq = em
                .createNamedQuery("InstalledProfile.select_all_ios_provisioning_profiles",
                    InstalledProfileWithoutPayloadDTO.class);
            tq.setParameter("param1", customerId);
            tq.setParameter("param2", isProvisioningProfile);
            return tq.getResultList();
        }
    }

    public List<Device> listDevicesOfUser(long userId, long customerId)
        throws PersistenceOperationException
    {
        TypedQuery<Device> tq = em.createNamedQuery("device.selectByUserAndCustomerId", Device.class);
        tq.setParameter("userId", userId);
        tq.setParameter("customerId", customerId);

        return tq.getResultList();
    }

    public List<Device> listDevicesOfUser(long userId, long customerId, List<OsPlatform> platforms)
        throws PersistenceOperationException
    {
        TypedQuery<Device> tq = em.createNamedQuery("device.selectByUserAndCustomerIdWithPlatform", Device.class);
        tq.setParameter("userId", userId);
        tq.setParameter("customerId", customerId);
        tq.setParameter("platforms", platforms);

        return tq.getResultList();
    }

    // The load graph adds deviceProperties to the fetch, so the properties come back with the
    // query result and no lazy load is needed later.
    public List<Device> listDevicesOfUserWithDeviceProperties(long userId, long customerId, List<OsPlatform> platforms)
        throws PersistenceOperationException
    {
        TypedQuery<Device> tq = em.createNamedQuery("device.selectDistinctByUserAndCustomerIdWithPlatform", Device.class);
        tq.setParameter("userId", userId);
        tq.setParameter("customerId", customerId);
        tq.setParameter("platforms", platforms);
        EntityGraph<Device> graph = em.createEntityGraph(getType());
        graph.addAttributeNodes(Device_.deviceProperties);
        tq.setHint("javax.persistence.loadgraph", graph);
        return tq.getResultList();
    }

    public List<Device> listDevicesOfUserAndName(long userId, long customerId, String deviceName)
        throws PersistenceOperationException
    {
        TypedQuery<Device> tq = em.createNamedQuery("device.selectByUserAndCustomerIdAndDeviceName", Device.class);
        tq.setParameter("userId", userId);
        tq.setParameter("customerId", customerId);
        tq.setParameter("deviceName", deviceName);
        return tq.getResultList();
    }

    public List<Device> listDevicesForVppDeviceAssignment(long customerId, List<Os> oss)
        throws PersistenceOperationException
    {
        TypedQuery<Device> tq = em.createNamedQuery("Device.selectDevicesForVppDeviceassignment", Device.class);
        tq.setParameter("customerId", customerId);
        tq.setParameter("osList", oss);
        return tq.getResultList();
    }

    // In this group of queries, param1 is the id list, param2 the customer and param3 the fixed
    // platform: Android, iOS or windowsdesktop.
    public List<InstalledApp> getListOfRemovableAndroidAppsByDevices(List<Long> deviceIds, Long customerId)
        throws PersistenceOperationException
    {
        TypedQuery<InstalledApp> tq = em.createNamedQuery("InstalledApp.select_unique_removable_android_apps_by_device_ids",
            InstalledApp.class);
        tq.setParameter("param1", deviceIds);
        tq.setParameter("param2", customerId);
        tq.setParameter("param3", OsPlatform.android);
        return tq.getResultList();
    }

    public List<InstalledApp> getListOfRemovableAndroidAfwAppsByDevices(List<Long> deviceIds, Long customerId)
        throws PersistenceOperationException
    {
        TypedQuery<InstalledApp> tq = em.createNamedQuery(
            "InstalledApp.select_unique_removable_android_afw_apps_by_device_ids",
            InstalledApp.class);
        tq.setParameter("param1", deviceIds);
        tq.setParameter("param2", customerId);
        tq.setParameter("param3", OsPlatform.android);
        return tq.getResultList();
    }

    public List<InstalledApp> getListOfRemovableAndroidAppsByDeviceGroups(List<Long> deviceGroupIds, Long customerId)
        throws PersistenceOperationException
    {
        TypedQuery<InstalledApp> tq = em.createNamedQuery(
            "InstalledApp.select_unique_removable_android_apps_by_device_groups_ids",
            InstalledApp.class);
        tq.setParameter("param1", deviceGroupIds);
        tq.setParameter("param2", customerId);
        tq.setParameter("param3", OsPlatform.android);
        return tq.getResultList();
    }

    public List<InstalledApp> getListOfRemovableAndroidAfwAppsByDeviceGroups(List<Long> deviceGroupIds, Long customerId)
        throws PersistenceOperationException
    {
        TypedQuery<InstalledApp> tq = em.createNamedQuery(
            "InstalledApp.select_unique_removable_android_afw_apps_by_device_groups_ids",
            InstalledApp.class);
        tq.setParameter("param1", deviceGroupIds);
        tq.setParameter("param2", customerId);
        tq.setParameter("param3", OsPlatform.android);
        return tq.getResultList();
    }

	public List<InstalledApp> getListOfRemovableIosAppsByDevices(final List<Long> deviceIds, final Long customerId) 
	        throws PersistenceOperationException
	{
        final TypedQuery<InstalledApp> tq = em.createNamedQuery("InstalledApp.select_unique_removable_ios_apps_by_device_ids", InstalledApp.class);
        tq.setParameter("param1", deviceIds);
        tq.setParameter("param2", customerId);
        tq.setParameter("param3", OsPlatform.ios);
        return tq.getResultList();
	}

	public List<InstalledApp> getListOfRemovableIosAppsByDeviceGroups(final List<Long> deviceGroupIds, final Long customerId) 
	        throws PersistenceOperationException
	{
	    final TypedQuery<InstalledApp> tq = em.createNamedQuery("InstalledApp.select_unique_removable_ios_apps_by_device_group_ids", InstalledApp.class);
        tq.setParameter("param1", deviceGroupIds);
        tq.setParameter("param2", customerId);
        tq.setParameter("param3", OsPlatform.ios);
        return tq.getResultList();
	}

	public List<InstalledApp> getListOfRemovableWDAppsByDevices(final List<Long> deviceIds, final Long customerId)
	        throws PersistenceOperationException
	{
	    // The Windows desktop variants also pass the removable management flag as param4, so only
	    // apps with that flag are returned.
	    final TypedQuery<InstalledApp> tq = em
	        .createNamedQuery("InstalledApp.select_unique_wd_apps_by_device_ids_and_management_flag", InstalledApp.class);
	    tq.setParameter("param1", deviceIds);
	    tq.setParameter("param2", customerId);
	    tq.setParameter("param3", OsPlatform.windowsdesktop);
	    tq.setParameter("param4", InstalledApp.INSTALLED_APP_MANAGEMENT_FLAG_REMOVABLE);
	    return tq.getResultList();
	}

	public List<InstalledApp> getListOfRemovableWDAppsByDeviceGroups(final List<Long> deviceGroupIds, final Long customerId)
	        throws PersistenceOperationException
	{
	    final TypedQuery<InstalledApp> tq = em.createNamedQuery("InstalledApp.select_unique_wd_apps_by_device_group_ids_and_management_flag", InstalledApp.class);
	    tq.setParameter("param1", deviceGroupIds);
	    tq.setParameter("param2", customerId);
	    tq.setParameter("param3", OsPlatform.windowsdesktop);
	    tq.setParameter("param4", InstalledApp.INSTALLED_APP_MANAGEMENT_FLAG_REMOVABLE);
	    return tq.getResultList();
	}

    // flush sends the pending insert or update to the database, so an id generated there is set on
    // the device before it is read. The argument is used because the device is persisted as is
    // only when it is new.
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public Long saveAndGetId(Device device, @ObscureToLog String modifier, boolean migration)
        throws ExternalServiceIOException, ExternalServicePreconditionException
    {
        save(device, modifier, false, migration);
        em.flush();
        return device.getDeviceId();
    }

    @Override
    protected Class<Device> getType()
    {
        return Device.class;
    }

    // Replaces the injected endpoint service, which save and delete use.
    public void setEndpointService(EndpointService endpointService)
    {
        this.endpointService = endpointService;
    }

    public void setCloudUserDAO(CloudUserDAO cloudUserDAO)
    {
        this.cloudUserDAO = cloudUserDAO;
    }

    // Builds a JPQL query with one EXISTS subquery per MAC address, joined by OR. For customers
    // that are not MTA customers, the query is also restricted to the customer. For example, two
    // addresses give "... AND (EXISTS(... LIKE :param0) OR EXISTS(... LIKE :param1))".
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public List<Device> listDevicesByCustomerAndWifiMacAddresses(Customer customer, List<String> macAdresses)
    {
        String hql = "SELECT DISTINCT d FROM Device d WHERE %s (%s)";
        String nonMtaSnippet = "";
        if(!customer.isMtaCustomer())
        {
            nonMtaSnippet = "d.deviceGroup.customer.customerId=:customerId AND";
        }
        String subselects = macAdresses.stream()
                .map(mac -> "EXISTS (SELECT dp.value FROM DeviceProperty dp WHERE dp.device.deviceId = d.deviceId AND dp.id.propertyKey='Wi-Fi MAC address' AND dp.value LIKE :param" + macAdresses.indexOf(mac) + ")")
                .collect(Collectors.joining(" OR "));
        hql = String.format(hql, nonMtaSnippet, subselects);
        TypedQuery<Device> tq = em.createQuery(hql, Device.class);
        for (String macAdress : macAdresses)
        {
            String paramName = "param" + macAdresses.indexOf(macAdress);

            // Each address goes through DeviceUtils.prepareMacAdressForInStatement before binding,
            // and the result is used as a LIKE pattern.
            String param = DeviceUtils.prepareMacAdressForInStatement(macAdress);
            tq.setParameter(paramName, param);
        }
        if(!customer.isMtaCustomer())
        {
            tq.setParameter("customerId", customer.getCustomerId());
        }
        return tq.getResultList();
    }

    // Criteria query for one user's devices within a customer, optionally filtered by name, sorted
    // and paged by the options. Any exception is logged and an empty list is returned, so callers
    // cannot tell a failure from an empty result.
    public List<Device> listDevicesByCustomerAndUserAndFilterOptions(Customer customer, User user,
        FilterAndPaginationOptions filterOptions)
    {
        List<Device> resultList = new ArrayList<Device>();

        final CriteriaBuilder builder = em.getCriteriaBuilder();
        try
        {
            final CriteriaQuery<Device> criteria = builder.createQuery(Device.class);
            final Root<Device> root = criteria.from(Device.class);
            final Order orderBy = getOrderBy(root, filterOptions, builder);
            criteria.select(root);
            Predicate predicate = builder.conjunction();
            predicate = builder.and(predicate, builder.equal(root.get(Device_.deviceGroup).get(DeviceGroup_.customer),
                customer));
            predicate = builder.and(predicate, builder.equal(root.get(Device_.user), user));

            if (StringUtils.isNotBlank(filterOptions.getFilterText()))
            {
                // The filter text is wrapped in % and used unescaped, so % or _ inside the text
                // also act as wildcards. For example, "ab" matches "xaby".
                predicate = builder.and(predicate, builder.like(root.get(Device_.name),
                    "%" + filterOptions.getFilterText() + "%"));
            }

            criteria.where(predicate);

            if (orderBy != null)
            {
                criteria.orderBy(orderBy);
            }

            final TypedQuery<Device> tq = em.createQuery(criteria);
            tq.setFirstResult(filterOptions.getOffset());
            // The offset is always applied; a limit of 0 or less means no maximum.
            if (filterOptions.getLimit() > 0)
            {
                tq.setMaxResults(filterOptions.getLimit());
            }
            resultList = tq.getResultList();
        }
        catch (final Exception e)
        {
            LOGGER.error(String.format("%s: %s",
                "could not list devices for user, customer and deviceFilterAndPaginationOptions", e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
        }

        return resultList;
    }

    // Calls the list method and loads each device's properties inside the REQUIRED transaction. If
    // the list call fails, this is an empty list.
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public List<Device> listDevicesByCustomerAndUserAndFilterOptionsAndLoadProperties(Customer customer, User user,
        FilterAndPaginationOptions filterOptions)
    {
        final List<Device> resultList = listDevicesByCustomerAndUserAndFilterOptions(customer,
            user,
            filterOptions);
        resultList.stream().forEach(device -> device.getDeviceProperties().size());
        return resultList;
    }

    // Returns null, meaning unsorted, when no sort field is set or the field is not an attribute
    // of Device. root.get then throws, and the exception is logged. A true sort direction means
    // ascending.
    Order getOrderBy(Root<Device> root, FilterAndPaginationOptions filterOptions, final CriteriaBuilder builder)
    {
        Order orderBy = null;
        final String fieldName = filterOptions.getSortField();
        if (fieldName != null)
        {
            try
            {
                final Path<?> orderByPath = root.get(fieldName);
                orderBy = filterOptions.isSortDirection() ? builder.asc(orderByPath) : builder.desc(orderByPath);
            }
            catch (final Exception e)
            {
                LOGGER.warn(String.format("%s: %s",
                    "could not sort list devices of user, customer and deviceFilterAndPaginationOptions with sort field '"
                        + filterOptions.getSortField() + "'",
                    e.getMessage()));
                LOGGER.debug("Stacktrace of caught error", e);
            }
        }
        return orderBy;
    }

    // "now" is taken once, so every device is compared against the same moment.
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public List<Device> listDevicesHavingInstalledCertificateNotExpired(Customer customer) {
        final Date now = new Date();
        TypedQuery<Device> tq = em.createNamedQuery("Device.select_devices_having_cert_not_expired", Device.class);
        tq.setParameter("param1", now);
        tq.setParameter("param2", customer.getCustomerId());
        return tq.getResultList();
    }

    // The platform is bound as param1 and the customer as param2, the reverse of most queries
    // here. Any count above zero returns true.
    public boolean checkProfileForUninstallExists(Long customerId, OsPlatform platform) {
        TypedQuery<Long> tq = em.createNamedQuery("AndroidProfile.count_all_installedprofiles_by_customer_id", Long.class);
        tq.setParameter("param1", platform);
        tq.setParameter("param2", customerId);
        return tq.getSingleResult() > 0;
    }

    public List<Device> listByPropertykeyValueAndCustomer(String propertyKey, String value, Long customerId)
        throws PersistenceOperationException, ObjectNotFoundException, NonUniqueException
    {
        TypedQuery<Device> tq = em.createNamedQuery("Device.select_all_by_propertykey_value_and_customer", Device.class);
        tq.setParameter("param1", propertyKey);
        tq.setParameter("param2", value);
        tq.setParameter("param3", customerId);
        return tq.getResultList();
    }

    // An empty result becomes an empty Optional. More than one matching device raises
    // NonUniqueResultException, which is not caught.
    public Optional<Device> getByPropertykeyValueAndCustomer(String propertyKey, String value, Long customerId)
        throws PersistenceOperationException, ObjectNotFoundException, NonUniqueException
    {
        TypedQuery<Device> tq = em.createNamedQuery("Device.select_all_by_propertykey_value_and_customer", Device.class);
        tq.setParameter("param1", propertyKey);
        tq.setParameter("param2", value);
        tq.setParameter("param3", customerId);
        try
        {
            Device device = tq.getSingleResult();
            return Optional.of(device);
        }
        catch (NoResultException e)
        {
            return Optional.empty();
        }
    }
    
    // Asynchronous when called through the proxy, so the caller returns at once. One
    // CUSTOMER_PROVISIONED MTD request event is fired for each device of the customer that has the
    // auto-configured external device id property.
    @Asynchronous 
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void fireMtdRequestEventsForAllAzureDevices(Long customerId) {
        TypedQuery<Device> tq = em.createNamedQuery("Device.selectAllByPropertyKeyAndCustomerId", Device.class);
        tq.setParameter("param1", "autoConfiguredEnrollment.externalDeviceId");
        tq.setParameter("param2", customerId);
        final List<Device> devices = tq.getResultList();
        for(Device device : devices) {
            mtdRequestMessageEvent.fire(new MTDRequestEvent(device.getDeviceId(), customerId, MTDRequestEventTrigger.CUSTOMER_PROVISIONED, null, null));
        }
    }

    // Uses a fixed property key and profile name. The start and end bounds are passed as Long
    // values, and the final transition states go to param6 as a list.
    public List<DevicePropertyAndDurationDto> listDevicePropertiesForScepRenewalProfile(final Long customerId, final Long startDate, final Long endDate)
        throws PersistenceOperationException, ObjectNotFoundException, NonUniqueException
    {
        final TypedQuery<DevicePropertyAndDurationDto> tq = em.createNamedQuery("Device.select_deviceproperty_for_scep_renewal_profile", DevicePropertyAndDurationDto.class);
        tq.setParameter("param1", customerId);
        tq.setParameter("param2", "ScepRenewalDuration");
        tq.setParameter("param3", "SCEP auto renewal profile");
        tq.setParameter("param4", startDate);
        tq.setParameter("param5", endDate);
        tq.setParameter("param6", TransitionState.FINAL_TRANSITON_STATES);
        return tq.getResultList();
    }

    // The policy variant binds the same fixed property key with the policy name and has no
    // transition-state parameter.
    public List<DevicePropertyAndDurationDto> listDevicePropertiesForScepRenewalPolicy(final Long customerId, final Long startDate, final Long endDate)
        throws PersistenceOperationException, ObjectNotFoundException, NonUniqueException
    {
        final TypedQuery<DevicePropertyAndDurationDto> tq = em.createNamedQuery("Device.select_deviceproperty_for_scep_renewal_policy", DevicePropertyAndDurationDto.class);
        tq.setParameter("param1", customerId);
        tq.setParameter("param2", "ScepRenewalDuration");
        tq.setParameter("param3", "SCEP auto renewal policy");
        tq.setParameter("param4", startDate);
        tq.setParameter("param5", endDate);
        return tq.getResultList();
    }

    // Each active transition is set to STATE_COMPLETELY_FAILED with the given error code and
    // "system" as modifier, then handed to the transition state handler. The lookup runs as a
    // local call, so findActiveTransitions' MANDATORY attribute is not checked here.
    public void setAllActiveTransitionsToCompletelyFailed(Device device, int transitionErrorCode)
    {
        final List<Transition> activeTransitions = findActiveTransitions(device);
        if (CollectionUtils.isNotEmpty(activeTransitions))
        {
            for (final Transition transition : activeTransitions)
            {
                transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, transitionErrorCode, "system", transitionPerformanceEvents);
                transitionStateHandler.handleTransitionState(transition);
            }
        }
    }

    // Active means a state in TransitionState.ACTIVE_TRANSITION_STATES. Called through the proxy,
    // it requires a running transaction.
    @TransactionAttribute(TransactionAttributeType.MANDATORY)
    public List<Transition> findActiveTransitions(Device device)
    {
        LOGGER.debug("findActiveTransitions(Device)");
        TypedQuery<Transition> tq = em.createNamedQuery("Transition.selectByDeviceAndStatus", Transition.class);
        tq.setParameter("param1", device.getDeviceId());
        tq.setParameter("param2", TransitionState.ACTIVE_TRANSITION_STATES);
        return tq.getResultList();
    }

    // Upsert keyed by the composite (deviceId, propertyKey) id. Null id, blank key and null type
    // are rejected. A new property is linked through getReference, so the device row is not
    // loaded. The type is set only on insert; an update changes only the value and updatedBy.
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public DeviceProperty insertOrUpdateDeviceProperty(final Long deviceId, final String devicePropertyKey,
        final String value,
        @ObscureToLog final String modifier, final DevicePropertyType type)
    {
        if (deviceId == null)
        {
            throw new IllegalArgumentException("DeviceId must not be null");
        }

        if (StringUtils.isBlank(devicePropertyKey))
        {
            throw new IllegalArgumentException("DevicePropertyKey must not be blank");
        }

        if (type == null)
        {
            throw new IllegalArgumentException("DevicePropertyType must not be null");
        }

        DevicePropertyPK devicePropertyPK = new DevicePropertyPK();
        devicePropertyPK.setDeviceId(deviceId);
        devicePropertyPK.setPropertyKey(devicePropertyKey);

        DeviceProperty deviceProperty = em.find(DeviceProperty.class, devicePropertyPK);
        if (deviceProperty == null)
        {
            deviceProperty = new DeviceProperty();
            deviceProperty.setValue(value);
            deviceProperty.setPropertyKey(devicePropertyKey);
            deviceProperty.setInsertedBy(modifier);
            deviceProperty.setDevice(em.getReference(Device.class, deviceId));
            deviceProperty.setType(type);
            em.persist(deviceProperty);
        }
        else
        {
            deviceProperty.setValue(value);
            deviceProperty.setUpdatedBy(modifier);
        }

        return deviceProperty;
    }

    // Rejects a null id or a blank key. Removing a property that does not exist does nothing.
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void removeDeviceProperty(final Long deviceId, final String devicePropertyKey)
    {
        if (deviceId == null)
        {
            throw new IllegalArgumentException("DeviceId must not be null");
        }

        if (StringUtils.isBlank(devicePropertyKey))
        {
            throw new IllegalArgumentException("DevicePropertyKey must not be blank");
        }

        DevicePropertyPK devicePropertyPK = new DevicePropertyPK();
        devicePropertyPK.setDeviceId(deviceId);
        devicePropertyPK.setPropertyKey(devicePropertyKey);

        DeviceProperty deviceProperty = em.find(DeviceProperty.class, devicePropertyPK);
        if (deviceProperty != null)
        {
            em.remove(deviceProperty);
        }
    }

    public List<Device> listDevicesByDeviceGroupsIdsAndCustomerIdAndOsPlatform(final List<Long> deviceGroupIds, Long customerId, OsPlatform osPlatform)
    {
        // An empty or null id list returns an immutable empty list without querying, so the IN
        // clause never gets an empty list.
        if (CollectionUtils.isEmpty(deviceGroupIds))
        {
            return Collections.emptyList();
        }

        final TypedQuery<Device> tq = em.createNamedQuery("Device.select_all_by_devicegroup_ids_and_customer_id_and_osplatform", Device.class);
        tq.setParameter("param1", deviceGroupIds);
        tq.setParameter("param2", customerId);
        tq.setParameter("param3", osPlatform);
        return tq.getResultList();
    }

    public List<String> listPropertyValuesByDeviceIds(String propertyKey, List<Long> deviceIds, Long customerId)
    {
        TypedQuery<String> tq = em.createNamedQuery("DeviceProperty.selectValueByDeviceIdListAndCustomerAndKey", String.class);
        tq.setParameter("deviceIdList", deviceIds);
        tq.setParameter("propertyKey", propertyKey);
        tq.setParameter("customerId", customerId);
        return tq.getResultList();
    }
    public List<String> listPropertyValuesByDeviceGroupIds(String propertyKey, List<Long> deviceGroupIds, Long customerId)
    {
        TypedQuery<String> tq = em.createNamedQuery("DeviceProperty.selectValueByDeviceGroupIdListAndCustomerAndKey", String.class);
        tq.setParameter("deviceGroupIdList", deviceGroupIds);
        tq.setParameter("propertyKey", propertyKey);
        tq.setParameter("customerId", customerId);
        return tq.getResultList();
    }

    // A bulk JPQL delete bypasses the persistence context, so DeviceProperty instances already
    // loaded in this transaction are not updated by it.
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteDevicePropertyByCustomerIdAndPropertyKey(Long customerId, String propertyKey) {
        Query tq = em.createNamedQuery("Device.delete_deviceprop_by_customerid_and_propertykey");
        tq.setParameter("param1", customerId);
        tq.setParameter("param2", propertyKey);
        tq.executeUpdate();
    }

	// Unlike the five-argument version, a null id or key returns null without throwing, and new
	// properties always get type server. insertOrUpdateDeviceProperties calls it locally, so
	// REQUIRES_NEW does not apply there and the caller's transaction is used.
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public DeviceProperty insertOrUpdateDeviceProperty(final Long deviceId, final String propertyKey, final String value,
	    @ObscureToLog final String modifier)
	{
	    if (deviceId != null && propertyKey != null)
	    {
	        final DevicePropertyPK pk = new DevicePropertyPK();
	        pk.setDeviceId(deviceId);
	        pk.setPropertyKey(propertyKey);

	        DeviceProperty deviceProperty = em.find(DeviceProperty.class, pk);
	        if (deviceProperty == null)
	        {
	            deviceProperty = new DeviceProperty();
	            deviceProperty.setValue(value);
	            deviceProperty.setPropertyKey(propertyKey);
	            deviceProperty.setInsertedBy(modifier);
	            deviceProperty.setDevice(em.getReference(Device.class, deviceId));
	            deviceProperty.setType(DevicePropertyType.server);
	            em.persist(deviceProperty);
	        }
	        else
	        {
	            deviceProperty.setValue(value);
	            deviceProperty.setUpdatedBy(modifier);
	        }

	        return deviceProperty;
	    }
	    return null;
	}

	@TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void insertOrUpdateDeviceProperties(final Long deviceId, final Map<String, String> keyValuePairs,
        @ObscureToLog final String modifier)
    {
        // A null id, or a null or empty map, throws IllegalArgumentException. Otherwise each entry
        // is upserted in the current transaction.
        if (deviceId != null && !MapUtils.isEmpty(keyValuePairs))
        {
            for (final Map.Entry<String, String> entry : keyValuePairs.entrySet())
            {
                insertOrUpdateDeviceProperty(deviceId, entry.getKey(), entry.getValue(), modifier);
            }
        }
        else
        {
            throw new IllegalArgumentException();
        }
    }

	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public Device getFirstBySerialAndCustomerId(final String serialKey, final String serial, final Long customerId,
	    final OsPlatform os)
	{
	    final TypedQuery<Device> tq = em.createNamedQuery("Device.select_all_by_platform_by_serial_and_customer",
	        Device.class);
	    // The single key is wrapped in a list because the query takes a collection of keys, and
	    // the serial is upper-cased before matching. Only the first row in query order is
	    // returned; with no rows, null is returned.
	    tq.setParameter("param1", Arrays.asList(serialKey));
	    tq.setParameter("param2", serial.toUpperCase());
	    tq.setParameter("param3", customerId);
	    tq.setParameter("param4", os);

	    final List<Device> resultList = tq.getResultList();
	    if (resultList.isEmpty())
	    {
	        return null;
	    }
	    return resultList.get(0);
	}

	@TransactionAttribute(TransactionAttributeType.REQUIRED)
    public Map<String, String> listPropertiesByKeys(final Long deviceId, final List<String> keys)
    {
        // Returns a map from key to value for the device's properties with the given keys.
        // Properties with a null value are left out. Each key appears at most once because the key
        // is part of the property's composite id. A null id or null key list throws.
        if (deviceId != null && keys != null)
        {
            final TypedQuery<DeviceProperty> tqDp = em.createNamedQuery(
                "DeviceProperty.selectAllByDeviceAndPropertyKeys", DeviceProperty.class);
            tqDp.setParameter("param1", deviceId);
            tqDp.setParameter("param2", keys);
            return tqDp.getResultList().stream()
                .filter(dp -> dp.getValue() != null)
                .collect(Collectors.toMap(DeviceProperty::getPropertyKey, DeviceProperty::getValue));
        }
        else
        {
            throw new IllegalArgumentException();
        }
    }

    // Loads all devices of the customer without a transaction, then deletes them in batches of
    // DELETE_DEVICES_BATCH_SIZE. Because of the NOT_SUPPORTED attribute, each batch call starts
    // its own REQUIRED transaction. If a batch fails, batches that already committed stay deleted.
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public void deleteDevices(Long customerId, @ObscureToLog String modifier, boolean deleteCloudEndpoints) throws ExternalServiceIOException, PersistenceOperationException, ConcurrentModificationException, ObjectNotFoundException, ExternalServicePreconditionException
    {
        TypedQuery<Device> tqDevices = em.createNamedQuery("Device.selectAll", Device.class);
        tqDevices.setParameter("param1", customerId);
        List<Device> devicesOfCustomer = tqDevices.getResultList();

        // The call must go through the business proxy; a direct this.deleteBatchOfDevices call
        // would skip the container's transaction handling.
        final DeviceDAO self = sessionContext.getBusinessObject(DeviceDAO.class);

        for (List<Device> batch : Lists.partition(devicesOfCustomer, DELETE_DEVICES_BATCH_SIZE))
        {
            self.deleteBatchOfDevices(modifier, deleteCloudEndpoints, batch);
        }
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteBatchOfDevices(@ObscureToLog String modifier, boolean deleteCloudEndpoints, List<Device> devicesOfCustomer) throws ExternalServiceIOException, ExternalServicePreconditionException
    {
        // Every device in the batch is deleted with user deletion and VPP license unassignment on;
        // only the endpoint deletion follows the argument.
        for (Device device : devicesOfCustomer)
        {
            delete(device.getDeviceId(), modifier, deleteCloudEndpoints, true, true);
        }
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public long countManagedDevicesByCustomerIdAndPlatformAndNotPropertyKeyExists(Long customerId, String propertyKey, OsPlatform platform)
    {
        final TypedQuery<Long> tqDevices = em.createNamedQuery("Device.count_managed_by_customer_id_and_platform_and_not_propertykey_exists", Long.class);
        tqDevices.setParameter("param1", customerId);
        tqDevices.setParameter("param2", platform);
        tqDevices.setParameter("param3", propertyKey);
        return tqDevices.getSingleResult();
    }

    public long countChromeDevicesNotReadyForMigration(final Long customerId)
    {
        final TypedQuery<Long> tqDevices = em.createNamedQuery("Device.nq_count_devices_not_ready_for_migration_without_app", Long.class);
        tqDevices.setParameter("param1", customerId);
        tqDevices.setParameter("param2", OsPlatform.chrome);
        tqDevices.setParameter("param3", "migration.capable");
        return tqDevices.getSingleResult();
    }

    @TransactionAttribute((TransactionAttributeType.SUPPORTS))
    public long countIosDevicesNotReadyForMigration(final Long customerId)
    {
        final TypedQuery<Long> tqDevices = em.createNamedQuery("Device.nq_count_devices_not_ready_for_migration", Long.class);
        tqDevices.setParameter("param1", customerId);
        tqDevices.setParameter("param2", OsPlatform.ios);
        tqDevices.setParameter("param3", "migration.capable");
        tqDevices.setParameter("param4", mdmSystemConfiguration.getIosSmcId());
        return tqDevices.getSingleResult();
    }

    @TransactionAttribute((TransactionAttributeType.SUPPORTS))
    public long countIosContainerEnrolledDevicesNotReadyForMigration(final Long customerId)
    {
        final TypedQuery<Long> tqDevices = em.createNamedQuery("Device.nq_count_container_enrolled_devices_not_ready_for_migration", Long.class);
        tqDevices.setParameter("param1", customerId);
        tqDevices.setParameter("param2", OsPlatform.ios);
        tqDevices.setParameter("param3", "migration.capable");
        return tqDevices.getSingleResult();
    }

    public List<Long> listDeviceIdsByCustomerIdAndDevicegroupId(Long customerId, Long deviceGroupId)
    {
        final TypedQuery<Long> tq = em.createNamedQuery("Device.select_deviceid_by_customerid_and_devicegroupi", Long.class);
        tq.setParameter("param1", customerId);
        tq.setParameter("param2", deviceGroupId);
        return tq.getResultList();
    }

    public Long countDevicesByCustomerIdAndManagedState(Long customerId, ManagedState managedState)
    {
        TypedQuery<Long> tq = em.createNamedQuery("Device.count_by_customerid_and_managedstate", Long.class);
        tq.setParameter("param1", customerId);
        tq.setParameter("param2", managedState);
        return tq.getSingleResult();
    }

    // Bulk update that repoints the customer's assigned objects from one assigned policy to
    // another. The new id goes to param2 and the old id to param3. Returns the number of rows
    // changed, and entities already loaded in this context are not refreshed.
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public int updateAssignedObjectByCustomerIdAndAssigned(Long customerOwnerId, Long assignedPolicyId, Long newPolicyId)
    {
        final Query tq = em.createNamedQuery("AssignedObject.NQ_UPDATE_BY_CUSTOMERID_AND_ASSIGNED");
        tq.setParameter("param1", customerOwnerId);
        tq.setParameter("param2", newPolicyId);
        tq.setParameter("param3", assignedPolicyId);
        return tq.executeUpdate();
    }

    public int countAssignedObjectsByCustomerIdAndAssigned(Long customerOwnerId, Set<Long> assignedPolicyIds)
    {
        // An empty or null id set returns 0 without running the query.
        if (CollectionUtils.isEmpty(assignedPolicyIds))
        {
            return 0;
        }
        TypedQuery<Long> tq = em.createNamedQuery("AssignedObject.NQ_COUNT_BY_CUSTOMERID_AND_ASSIGNED", Long.class);
        tq.setParameter("param1", customerOwnerId);
        tq.setParameter("param2", assignedPolicyIds);
        return tq.getSingleResult().intValue();
    }

    // Deletes the customer's DeletedDevice records in a transaction of its own, as a bulk
    // statement.
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void cleanupDeletedDevicesByCustomerId(final Long customerId)
    {
        Query q = em.createNamedQuery("DeletedDevice.deleteByCustomerId");
        q.setParameter("param1", customerId);
        q.executeUpdate();
    }

    // Finds the single device that has both key/value pairs. getSingleResult fails on no match or
    // on several matches.
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public Device getByDeviceProperties(String propKey1, String propValue1, String propKey2, String propValue2) throws PersistenceOperationException
    {
        final TypedQuery<Device> tq = em.createNamedQuery("Device.select_by_two_properties", Device.class);
        tq.setParameter("propKey1", propKey1);
        tq.setParameter("propValue1", propValue1);
        tq.setParameter("propKey2", propKey2);
        tq.setParameter("propValue2", propValue2);
        return tq.getSingleResult();
    }

    public int countComplianceViolationsByCustomerIdAndTaskBundleIds(Long customerId, Set<Long> taskBundleIds)
    {
        if (CollectionUtils.isEmpty(taskBundleIds))
        {
            return 0;
        }
        // The task bundle ids are passed to the query as strings; for example {12, 7} becomes
        // ["12", "7"]. An empty set returns 0 without querying.
        List<String> taskbundleIdsAsString = taskBundleIds.stream().map(String::valueOf).collect(Collectors.toList());
        TypedQuery<Long> tq = em.createNamedQuery("ComplianceViolation.count_by_customerid_and_taskbundleids", Long.class);
        tq.setParameter("param1", customerId);
        tq.setParameter("param2", taskbundleIdsAsString);
        return tq.getSingleResult().intValue();
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public int updateComplianceViolationByCustomerIdAndTaskBundleId(final Long customerId, final Long currentTaskBundleId, final Long newTaskBundleId)
    {
        // As in the count, the ids are passed as strings. The new id goes to param1 and the
        // current id to param3, and the number of updated rows is returned.
        final Query q = em.createNamedQuery("ComplianceViolation.update_taskbundle_by_customerid_and_taskbundleids");
        q.setParameter("param1", String.valueOf(newTaskBundleId));
        q.setParameter("param2", customerId);
        q.setParameter("param3", String.valueOf(currentTaskBundleId));
        return q.executeUpdate();
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public List<Device> listDevicesByCustomerAndPlatformAndManagedState(Long customerId, OsPlatform platform, ManagedState managedState)
    {
        TypedQuery<Device> tq = em.createNamedQuery("Device.select_all_by_platform_and_customer_and_managed_state", Device.class);
        tq.setParameter("param1", customerId);
        tq.setParameter("param2", platform);
        tq.setParameter("param3", managedState);

        return tq.getResultList();
    }

    public boolean policiesForUnassignExists(Long customerId, final OsPlatform platform)
    {
        TypedQuery<Long> tq = em.createNamedQuery("Device.select_all_assignedobjects_by_customer_id", Long.class);
        tq.setParameter("param1", platform);
        tq.setParameter("param2", customerId);

        // Any count above zero returns true. As in checkProfileForUninstallExists, the platform is
        // param1 and the customer is param2.
        return tq.getSingleResult() > 0L ? true : false;
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public List<AssignedObject> getListOfUniqueInstalledPoliciesByDevices(final List<Long> deviceIds, final Long customerId) throws PersistenceOperationException
    {
        final List<Device> devices = listDevicesByDeviceIdAndCustomerId(deviceIds, customerId);

        // Deduplicates by managed object id, so a later assigned object for the same policy
        // replaces the earlier one. The capacity uses the same 50-per-device estimate; for
        // example, 3 devices give 200.
        final Map<Long, AssignedObject> union = new HashMap<>((int) (devices.size() * 50 / .75));

        for (final Device device : devices)
        {
            for (final AssignedObject assignedObject : device.getAssignedObjects())
            {
                // Assigned objects whose managed object is null are skipped, since they have no id
                // to key on.
                if (assignedObject.getAssigned() != null)
                {
                    union.put(assignedObject.getAssigned().getManagedObjectId(), assignedObject);
                }
            }
        }

        final List<AssignedObject> assignedPolicies = new ArrayList<>();
        for (final Map.Entry<Long, AssignedObject> entry : union.entrySet())
        {
            assignedPolicies.add(entry.getValue());
        }

        return assignedPolicies;
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public List<AssignedObject> getListOfUniqueInstalledPoliciesByDeviceGroups(final List<Long> deviceGroupIds,
        final Long customerId, final OsPlatform platform) throws PersistenceOperationException
    {
        // The group query already filters by customer and platform, and an empty group list yields
        // no devices. In that case the method returns an empty list.
        final List<Device> devices = listDevicesByDeviceGroupsIdsAndCustomerIdAndOsPlatform(deviceGroupIds, customerId, platform);
        final Map<Long, AssignedObject> union = new HashMap<>((int) (devices.size() * 50 / .75));

        for (final Device device : devices)
        {
            for (final AssignedObject assignedObject : device.getAssignedObjects())
            {
                if (assignedObject.getAssigned() != null)
                {
                    union.put(assignedObject.getAssigned().getManagedObjectId(), assignedObject);
                }
            }
        }

        final List<AssignedObject> assignedPolicies = new ArrayList<>();
        for (final Map.Entry<Long, AssignedObject> entry : union.entrySet())
        {
            assignedPolicies.add(entry.getValue());
        }

        return assignedPolicies;
    }
}
