/*
 * Deletes a customer together with the rows that reference it across many tables, and also offers
 * single-step bulk deletions keyed by lists of customer IDs. deleteWithDevices removes the
 * customer's devices through DeviceDAO and then runs the three-argument delete. That method issues
 * a fixed sequence of per-customer DAO deletions, optionally including Apple DEP and
 * managed-object data, then clears the persistence context. It then blanks system settings that
 * name the customer and finally deletes the customer entity. The list-taking methods each bind one
 * list parameter to a named query and run it as a bulk update or delete, leaving the order of
 * calls to the caller. The remaining methods detach Android for Work enrollment and Apple DEP data
 * from a customer.
 */
package com.dalvavio.mobilecontrol.server.commons.customer;

import com.dalvavio.mobilecontrol.server.commons.afw.AFWOperationFailedException;
import com.dalvavio.mobilecontrol.server.commons.afw.customerenrollment.AndroidForWorkEnrollmentService;
import com.dalvavio.mobilecontrol.server.commons.afw.managedgoogleplayaccount.EnrollmentService;
import com.dalvavio.mobilecontrol.server.commons.appledep.AppleDepDeviceDAO;
import com.dalvavio.mobilecontrol.server.commons.appledep.AppleDepProfileDAO;
import com.dalvavio.mobilecontrol.server.commons.applevpp.applevppuser.AppleVppUserDAO;
import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputationDAO;
import com.dalvavio.mobilecontrol.server.commons.autoenrollment.android.AndroidAutoEnrollmentSettingsDAO;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportDAO;
import com.dalvavio.mobilecontrol.server.commons.centralexport.devicemapping.CentralExportDeviceMappingDAO;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteriaSetDAO;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceDAO;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroupDAO;
import com.dalvavio.mobilecontrol.server.commons.eventhistory.EventHistoryDAO;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.ExternalServiceIOException;
import com.dalvavio.mobilecontrol.server.commons.exception.ExternalServicePreconditionException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DaoExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodNameInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ObscureToLog;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.AppDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.manageddocument.ManagedDocumentDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundleDAO;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.mdmuser.MdmUserDAO;
import com.dalvavio.mobilecontrol.server.commons.privacyevent.PrivacyEventDAO;
import com.dalvavio.mobilecontrol.server.commons.sspgroupconfig.SspGroupConfigurationDAO;
import com.dalvavio.mobilecontrol.server.commons.sspgroupconfig.SspTextTemplateDAO;
import com.dalvavio.mobilecontrol.server.commons.thirdpartyenrollment.ThirdPartyEnrollmentConfigurationDAO;
import com.dalvavio.mobilecontrol.server.commons.user.User;
import com.dalvavio.mobilecontrol.server.commons.user.UserDAO;
import com.dalvavio.mobilecontrol.server.commons.user.internal.InternalUserGroupDAO;
import com.dalvavio.mobilecontrol.server.commons.usercertificate.UserCertificateDAO;

import java.util.Arrays;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

import org.jboss.logging.Logger;

/**
 * Each business method called through the container passes through the three interceptors. Methods
 * without their own attribute take the class-level REQUIRED setting. Calls from one method of this
 * class to another go straight to the instance, so the callee's transaction attribute and the
 * interceptors do not apply to such calls.
 */
@Stateless
@Interceptors( { DebugMethodCallInterceptor.class, DaoExceptionInterceptor.class, DebugMethodNameInterceptor.class } )
@TransactionAttribute( TransactionAttributeType.REQUIRED )
public class CustomerDeletionService
{
    // The logger is registered under CustomerDAO's category, so this class's messages are filtered
    // and labelled as CustomerDAO in the logging setup.
    private static final Logger LOGGER = Logger.getLogger( CustomerDAO.class );

    // The named queries bound with this name must declare the parameter :customerIdList.
    private static final String PARAM_CUSTOMER_ID_LIST = "customerIdList";
    // Used by the transition, privacy event, SSP, third-party enrollment and central export
    // queries, which declare :idList instead of :customerIdList; the two names are not
    // interchangeable.
    private static final String PARAM_ID_LIST = "idList";

    /**
     * The entity manager for persistence operation.
     */
    @PersistenceContext
    protected EntityManager em;

    // Read at the end of delete so that the SSP and GUI login customer settings do not keep naming
    // a customer that no longer exists.
    @Inject
    protected MdmSystemConfiguration mdmSystemConfiguration;

    // DAOs

    @Inject
    private DeviceDAO deviceDAO;

    @Inject
    private UserDAO userDAO;

    // Loads the customer that is about to be deleted, deletes its properties and the entity
    // itself, and removes Apple DEP properties in unbindAppleDep.
    @Inject
    private CustomerDAO customerDAO;

    // services

    @Inject
    private AndroidForWorkEnrollmentService afwEnrollmentService;

    // Asked first in unbindCustomerAfwAccount; afwEnrollmentService is used only when this managed
    // Google Play variant is not configured.
    @Inject
    private EnrollmentService managedGooglePlayAccountsAfwEnrollmentService;

    // more DAOs

    @Inject
    private EventHistoryDAO eventHistoryDAO;

    @Inject
    private ComplianceCriteriaSetDAO complianceCriteriaSetDAO;

    @Inject
    private AppReputationDAO appReputationDAO;

    @Inject
    private InternalUserGroupDAO internalUserGroupDAO;

    @Inject
    private UserCertificateDAO userCertificateDAO;

    @Inject
    private ManagedDocumentDAO managedDocumentDAO;

    @Inject
    private AppDAO appDAO;

    @Inject
    private CentralExportDAO centralExportDAO;

    @Inject
    private AppleVppUserDAO appleVppUserDAO;

    @Inject
    private AndroidAutoEnrollmentSettingsDAO androidAutoEnrollmentSettingsDAO;

    @Inject
    private AppleDepDeviceDAO appleDepDeviceDAO;

    @Inject
    private AppleDepProfileDAO appleDepProfileDAO;

    @Inject
    private TaskBundleDAO taskBundleDAO;

    @Inject
    private SspGroupConfigurationDAO sspGroupConfigurationDAO;

    @Inject
    private SspTextTemplateDAO sspTextTemplateDAO;

    @Inject
    private ThirdPartyEnrollmentConfigurationDAO thirdPartyEnrollmentConfigurationDAO;

    @Inject
    private MdmUserDAO mdmUserDAO;

    @Inject
    private PrivacyEventDAO privacyEventDAO;

    @Inject
    private DeviceGroupDAO deviceGroupDAO;

    @Inject
    private CentralExportDeviceMappingDAO centralExportDeviceMappingDAO;

    /**
     * Deletes a customer and all its devices.
     *
     * @param customerId
     *            The ID of the customer to delete.
     * @param modifier
     *            The reference to the calling user.
     * @throws ConcurrentModificationException
     * @throws ObjectNotFoundException
     * @throws ExternalServiceIOException
     * @throws PersistenceOperationException
     * @throws ExternalServicePreconditionException
     */
    @TransactionAttribute( TransactionAttributeType.SUPPORTS )
    public void deleteWithDevices( Long customerId, @ObscureToLog String modifier, boolean deleteCloudEndpoints, boolean deleteMassData ) throws ConcurrentModificationException,
            ObjectNotFoundException, ExternalServiceIOException, PersistenceOperationException, ExternalServicePreconditionException
    {
        // Devices are removed before any customer-level data. deleteCloudEndpoints only reaches
        // this call, while deleteMassData is passed on to delete.
        deviceDAO.deleteDevices( customerId, modifier, deleteCloudEndpoints );
        // This is a direct call on this instance, so it runs in whatever transaction context
        // deleteWithDevices has, which under SUPPORTS is the caller's own or none.
        delete( customerId, modifier, deleteMassData );
    }

    /**
     * Deletes a customer (without deleting any devices).
     *
     * @param customerId
     *            The customer id to delete
     * @param modifier
     *            The modifier that will get logged
     * @throws ConcurrentModificationException
     * @throws ObjectNotFoundException
     */
    @TransactionAttribute( TransactionAttributeType.REQUIRED )
    public void delete( Long customerId, @ObscureToLog String modifier ) throws ConcurrentModificationException, ObjectNotFoundException
    {
        // The public two-argument form always includes the mass data, so Apple DEP devices and
        // profiles and all managed objects are deleted as well.
        delete( customerId, modifier, true );
    }

    /**
     * Deletes a customer (without deleting any devices).
     *
     * @param customerId
     *            The customer id to delete
     * @param modifier
     *            The modifier that will get logged
     * @throws ConcurrentModificationException
     * @throws ObjectNotFoundException
     */
    void delete( Long customerId, String modifier, boolean deleteMassData ) throws ConcurrentModificationException, ObjectNotFoundException
    {
        // Each step deletes by customer ID in the order shown. Pairs whose first call deletes the
        // properties or sub-entries named after the second must stay in that order: user
        // properties before users, SSP enrollment configurations before SSP group configurations,
        // and third-party enrollment packages before their configurations.
        appleVppUserDAO.deleteByCustomerId( customerId );

        eventHistoryDAO.deleteByCustomerId( customerId );
        sspGroupConfigurationDAO.deleteSspGroupsByCustomerId( customerId );
        internalUserGroupDAO.deleteByCustomerId( customerId );
        userDAO.deletePropertiesByCustomerId( customerId );
        userDAO.deleteByCustomerId( customerId );
        sspGroupConfigurationDAO.deleteSspEnrollmentConfigurationConfigurationsByCustomerId( customerId );
        sspGroupConfigurationDAO.deleteByCustomerId( customerId );
        sspTextTemplateDAO.deleteByCustomerId( customerId );
        thirdPartyEnrollmentConfigurationDAO.deleteThirdPartyEnrollmentPackagesByCustomerId( customerId );
        thirdPartyEnrollmentConfigurationDAO.deleteByCustomerId( customerId );
        androidAutoEnrollmentSettingsDAO.deleteByCustomerId( customerId );
        // Central export device mappings are deleted here, well before the central export data
        // itself further down.
        centralExportDeviceMappingDAO.deleteByCustomerId( customerId );

        // With deleteMassData false, Apple DEP devices and profiles, task bundle tasks and managed
        // objects with their revisions stay in the database. The two calls are direct calls on
        // this instance, so their own transaction attributes are not applied.
        if ( deleteMassData )
        {
            deleteAppleDepEntitiesForCustomer( customerId, modifier );
            deleteManagedObjectsForCustomer( customerId, modifier );
        }

        // Device groups are removed only after the mass-data branch. When that branch runs, the
        // managed-document and app relations to device groups are already gone by this point.
        deviceGroupDAO.deleteByCustomerId( customerId );
        // The compliance data goes from the most dependent level up: violation actions, then
        // criteria, then the criteria sets that hold them.
        complianceCriteriaSetDAO.deleteViolationActionByCustomerId( customerId );
        complianceCriteriaSetDAO.deleteCriteriaByCustomerId( customerId );
        complianceCriteriaSetDAO.deleteCriteriaSetByCustomerId( customerId );
        appReputationDAO.deleteByCustomerId( customerId );
        mdmUserDAO.deleteMdmUserPropertiesByCustomerId( customerId );
        mdmUserDAO.deleteByCustomerId( customerId );
        privacyEventDAO.deleteByCustomerId( customerId );
        userCertificateDAO.deleteByCustomerId( customerId );
        centralExportDAO.deleteByCustomerId( customerId );
        // The customer's properties must be gone before customerDAO.delete removes the customer
        // row at the end.
        customerDAO.deletePropertiesByCustomerId( customerId );
        deviceDAO.cleanupDeletedDevicesByCustomerId( customerId );

        // Detaches every entity held by the persistence context. Entities loaded before the bulk
        // deletions above are then not reused, and the customer below is read anew. Any unflushed
        // changes to those entities are dropped.
        em.clear();

        // The name is used in the three checks below. It must not be null, because equals is
        // called on it.
        Customer customer = customerDAO.getById( customerId );

        // Each of the three settings is compared by exact, case-sensitive name and set to an empty
        // string only when it names this customer. For example, deleting customer "Sales" while
        // the SSP default customer is "Sales" and the preselected one is "Support" blanks only
        // config.ssp.defaultCustomer. The modifier is passed along with each change.
        if ( customer.getName().equals( mdmSystemConfiguration.getSspPreselectedCustomer() ) )
        {
            mdmSystemConfiguration.setConfiguration( "config.ssp.preselectedCustomer", "", modifier );
        }

        if ( customer.getName().equals( mdmSystemConfiguration.getSspDefaultCustomer() ) )
        {
            mdmSystemConfiguration.setConfiguration( "config.ssp.defaultCustomer", "", modifier );
        }

        if ( customer.getName().equals( mdmSystemConfiguration.getGuiLoginPreselectedCustomer() ) )
        {
            mdmSystemConfiguration.setConfiguration( "config.gui.loginPreselectedCustomer", "", modifier );
        }

        // The customer entity goes last, after its dependent rows and the settings that named it
        // have been cleared.
        customerDAO.delete( customer, modifier );
    }

    // Removes all managed objects of one customer. Device-group relations go first, then app file
    // relations and managed object properties. Task bundle data follows from property revisions to
    // revisions to properties to tasks. Then come customer relations, the managed objects, the
    // revision file relations and revision properties, and finally the revisions. Moving a step
    // can leave rows pointing at deleted parents.
    @TransactionAttribute( TransactionAttributeType.SUPPORTS )
    public void deleteManagedObjectsForCustomer( long customerId, @ObscureToLog String modifier ) throws ConcurrentModificationException, ObjectNotFoundException
    {
        // Arrays.asList boxes the long into a one-element List<Long>, which the list-taking DAO
        // methods accept.
        managedDocumentDAO.deleteDeviceGroupRelByCustomerIds( Arrays.asList( customerId ) );
        appDAO.deleteDeviceGroupRelByCustomerIds( Arrays.asList( customerId ) );

        appDAO.deleteAppFileRelByCustomerId( customerId );
        appDAO.deleteManagedObjectPropertiesByCustomerId( customerId );

        taskBundleDAO.deleteTaskBundleTaskPropertyRevisionsByCustomerId( customerId );
        taskBundleDAO.deleteTaskBundleTaskRevisionsByCustomerId( customerId );
        taskBundleDAO.deleteTaskBundleTaskPropertiesByCustomerId( customerId );
        taskBundleDAO.deleteTaskBundleTasksByCustomerId( customerId );

        appDAO.deleteManagedObjectCustomerRelationsByCustomerId( customerId );

        // Managed objects are deleted after their properties, task bundle tasks and customer
        // relations, but before the revision relations and revisions that follow.
        appDAO.deleteManagedObjectsByCustomerIdBatched( customerId );

        appDAO.deleteAppRevisionMdmFileRelationsByCustomerId( customerId );
        appDAO.deleteManagedObjectRevisionPropertiesByCustomerId( customerId );

        appDAO.deleteManagedObjectRevisionsByCustomerIdBatched( customerId );
    }

    @TransactionAttribute( TransactionAttributeType.REQUIRED )
    public void deleteAndroidAutoEnrollmentSettings( Long customerId )
    {
        // Runs the same deletion as the corresponding step in delete, but as its own container
        // call that joins or starts a transaction.
        androidAutoEnrollmentSettingsDAO.deleteByCustomerId( customerId );
    }

    /**
     * Deletes a user
     */
    @TransactionAttribute( value = TransactionAttributeType.REQUIRED )
    public void deleteUserWithPreconditions( User user, @ObscureToLog String modifier )
    {
        // fetch user again
        final User userToDelete = em.find( User.class, user.getUserId() );
        // find returns null when no user with that ID exists, and the method then returns without
        // deleting or reporting anything. Passing a user that was already removed therefore has no
        // effect.
        if ( userToDelete != null )
        {
            // The entity handed over is the one just loaded by this method's entity manager, not
            // the caller's instance, which may be detached.
            userDAO.delete( userToDelete, modifier );
        }
    }

    @TransactionAttribute( TransactionAttributeType.REQUIRED )
    public void unbindCustomerAfwAccount( Long customerId ) throws PersistenceOperationException
    {
        // The metamodel attribute for the customer properties is passed to getById together with
        // the ID. The CustomerUtils checks below are made on the customer that comes back.
        final Customer customer = customerDAO.getById( customerId, Customer_.customerProperties );

        // Because of the else-if, at most one unenroll call is made, and the managed Google Play
        // accounts check wins when both checks would be true. If neither is configured, the method
        // returns without contacting any enrollment service.
        if ( CustomerUtils.isAfwManagedGoogleAccountsConfigured( customer ) )
        {
            LOGGER.info( "unbind afw account for " + customer + " neccessary, because of customer deletion" );
            try
            {
                managedGooglePlayAccountsAfwEnrollmentService.unenrollAfw( customer );
            }
            catch ( AFWOperationFailedException e )
            {
                // The enrollment failure is wrapped with the customer in the message and the
                // original exception as cause, so callers only need to handle
                // PersistenceOperationException.
                throw new PersistenceOperationException( "could not unbind afw account of " + customer, e );
            }
        }
        else if ( CustomerUtils.isAfwConfigured( customer ) )
        {
            LOGGER.info( "unbind afw account for " + customer + " neccessary, because of customer deletion" );
            try
            {
                afwEnrollmentService.unenrollCustomer( customer );
            }
            catch ( AFWOperationFailedException e )
            {
                // Same wrapping as above, for the enrollment service used when no managed Google
                // Play account is configured.
                throw new PersistenceOperationException( "could not unbind afw account of " + customer, e );
            }
        }

    }

    @TransactionAttribute( TransactionAttributeType.REQUIRED )
    public void unbindAppleDep( final Customer customer, @ObscureToLog String modifier )
    {
        // In the LIKE pattern, % matches any rest of the key, so every property whose key starts
        // with "apple.dep." is removed. Only after that are the DEP devices and profiles deleted.
        customerDAO.deleteAllPropertiesLike( customer.getCustomerId(), "apple.dep.%" );
        deleteAppleDepEntitiesForCustomer( customer.getCustomerId(), modifier );

    }

    @TransactionAttribute( TransactionAttributeType.REQUIRED )
    public void deleteAppleDepEntitiesForCustomer( long customerId, @ObscureToLog String modifier )
    {
        // DEP devices are deleted before DEP profiles, here and in the list variant below.
        appleDepDeviceDAO.deleteByCustomerId( customerId );
        appleDepProfileDAO.deleteByCustomerId( customerId );
    }

    // The list variant of deleteAppleDepEntitiesForCustomer. It runs the named queries directly
    // instead of going through the DAOs and keeps the same order, devices before profiles.
    @TransactionAttribute( TransactionAttributeType.REQUIRED )
    public void deleteAppleDepEntitiesForCustomerIdList( List<Long> customerIdList )
    {
        // AppleDepDevice
        final Query appleDepDevicesQuery = em.createNamedQuery( "AppleDepDevice.deleteByCustomerIdList" );
        appleDepDevicesQuery.setParameter( PARAM_CUSTOMER_ID_LIST, customerIdList );
        appleDepDevicesQuery.executeUpdate();

        // AppleDepProfile
        final Query appleDepProfilesQuery = em.createNamedQuery( "AppleDepProfile.deleteByCustomerIdList" );
        appleDepProfilesQuery.setParameter( PARAM_CUSTOMER_ID_LIST, customerIdList );
        appleDepProfilesQuery.executeUpdate();
    }

    // The list form of the first two steps of deleteManagedObjectsForCustomer, for documents and
    // apps.
    @TransactionAttribute( TransactionAttributeType.REQUIRED )
    public void deleteDeviceGroupRelations( List<Long> customerIdList )
    {
        managedDocumentDAO.deleteDeviceGroupRelByCustomerIds( customerIdList );
        appDAO.deleteDeviceGroupRelByCustomerIds( customerIdList );
    }

    @TransactionAttribute( TransactionAttributeType.REQUIRED )
    public void deleteAppFiles( List<Long> customerIdList )
    {
        // The named query is looked up by its exact registered name, so a change in spelling or
        // case makes createNamedQuery fail at run time.
        final Query appFilesRelObjectsQuery = em.createNamedQuery( "AppFileRel.deleteByCustomerIdList" );
        appFilesRelObjectsQuery.setParameter( PARAM_CUSTOMER_ID_LIST, customerIdList );
        appFilesRelObjectsQuery.executeUpdate();
    }

    @TransactionAttribute( TransactionAttributeType.REQUIRED )
    public void deleteManagedObjectProperties( List<Long> customerIdList )
    {
        // managed object properties
        final Query managedObjectPropertiesQuery = em.createNamedQuery( "ManagedObjectProperty.DeleteByCustomerIdList" );
        managedObjectPropertiesQuery.setParameter( PARAM_CUSTOMER_ID_LIST, customerIdList );
        managedObjectPropertiesQuery.executeUpdate();
    }

    @TransactionAttribute( TransactionAttributeType.REQUIRED )
    public void deleteTaskBundleTaskPropertyRevisions( List<Long> customerIdList )
    {
        // task bundle task property revisions
        final Query tbtprQuery = em.createNamedQuery( "TaskBundleTaskPropertyRevision.DeleteByCustomerIdList" );
        tbtprQuery.setParameter( PARAM_CUSTOMER_ID_LIST, customerIdList );
        tbtprQuery.executeUpdate();
    }

    @TransactionAttribute( TransactionAttributeType.REQUIRED )
    public void deleteTaskBundleTaskRevisions( List<Long> customerIdList )
    {
        // task bundle task revisions
        final Query tbtrQuery = em.createNamedQuery( "TaskBundleTaskRevision.DeleteByCustomerIdList" );
        tbtrQuery.setParameter( PARAM_CUSTOMER_ID_LIST, customerIdList );
        tbtrQuery.executeUpdate();
    }

    @TransactionAttribute( TransactionAttributeType.REQUIRED )
    public void deleteTaskBundleTaskProperties( List<Long> customerIdList )
    {
        // task bundle task properties
        final Query tbtpQuery = em.createNamedQuery( "TaskBundleTaskProperty.DeleteByCustomerIdList" );
        tbtpQuery.setParameter( PARAM_CUSTOMER_ID_LIST, customerIdList );
        tbtpQuery.executeUpdate();
    }

    @TransactionAttribute( TransactionAttributeType.REQUIRED )
    public void deleteTaskBundleTasks( List<Long> customerIdList )
    {
        // task bundle tasks
        final Query tbtQuery = em.createNamedQuery( "TaskBundleTask.DeleteByCustomerIdList" );
        tbtQuery.setParameter( PARAM_CUSTOMER_ID_LIST, customerIdList );
        tbtQuery.executeUpdate();
    }

    @TransactionAttribute( TransactionAttributeType.REQUIRED )
    public void deleteManagedObjectCustomerRelations( List<Long> customerIdList )
    {
        // managed object rel objects
        final Query managedObjectsRelQuery = em.createNamedQuery( "ManagedObjectCustomerRel.deleteByCustomerIdList" );
        managedObjectsRelQuery.setParameter( PARAM_CUSTOMER_ID_LIST, customerIdList );
        managedObjectsRelQuery.executeUpdate();
    }

    @TransactionAttribute( TransactionAttributeType.REQUIRED )
    public void deleteAppRevisionMdmFileRelations( List<Long> customerIdList )
    {
        // The list form of the revision file-relation step, which in
        // deleteManagedObjectsForCustomer runs after the managed objects themselves.
        final Query apprevisionFilesRelObjectsQuery = em.createNamedQuery( "AppRevisionMdmFileRel.deleteByCustomerIdList" );
        apprevisionFilesRelObjectsQuery.setParameter( PARAM_CUSTOMER_ID_LIST, customerIdList );
        apprevisionFilesRelObjectsQuery.executeUpdate();
    }

    @TransactionAttribute( TransactionAttributeType.REQUIRED )
    public void deleteManagedObjectRevisionProperties( List<Long> customerIdList )
    {
        // managed object revision properties
        final Query morpQuery = em.createNamedQuery( "ManagedObjectRevisionProperty.DeleteByCustomerIdList" );
        morpQuery.setParameter( PARAM_CUSTOMER_ID_LIST, customerIdList );
        morpQuery.executeUpdate();
    }

    @TransactionAttribute( TransactionAttributeType.REQUIRED )
    public void deleteAllAsignedObjects( List<Long> customerIdList )
    {
        // Works in two phases. It first collects the IDs of all assigned objects of the given
        // customers, then deletes by those IDs. Number is used as the result type so that whatever
        // numeric ID type the query yields can be bound back as the parameter. The query declares
        // :param1 rather than either shared parameter name.
        final TypedQuery<Number> tq = em.createNamedQuery( "AssignedObject.NQ_SELECT_ALL_IDS_BY_CUSTOMERID_LIST", Number.class );
        tq.setParameter( "param1", customerIdList );

        // The whole ID list is kept in memory and later sent as a single parameter, so its size
        // grows with the number of assigned objects.
        final List<Number> ids = tq.getResultList();

        // deletion only if ids are selected

        if ( !ids.isEmpty() )
        {
            // remove all active assigned object
            Query q1 = em.createNamedQuery( "ActiveAssignedObject.NQ_DELETE_ALL_BY_ASSIGNEDOBJECTID" );
            // Active assigned objects that point at the collected IDs are removed before the
            // assigned objects themselves, in the next query.
            q1.setParameter( "param1", ids );
            q1.executeUpdate();

            // remove all assigned object
            q1 = em.createNamedQuery( "AssignedObject.NQ_DELETE_ALL_BY_ASSIGNEDOBJECTID" );
            q1.setParameter( "param1", ids );
            q1.executeUpdate();
        }
    }

    @TransactionAttribute( TransactionAttributeType.REQUIRED )
    public void deleteAllTransitionProperties( List<Long> customerIdList )
    {
        // Like the other transition queries, this binds the list as :idList.
        Query q1 = em.createNamedQuery( "TransitionProperty.delete_all_by_customer_id_list" );
        q1.setParameter( PARAM_ID_LIST, customerIdList );
        q1.executeUpdate();
    }

    @TransactionAttribute( TransactionAttributeType.REQUIRED )
    public void deleteAllTaskBundleTransitionTasks( List<Long> customerIdList )
    {
        // The task bundle task references on transitions and task bundle transitions are set to
        // null first. Only then does the third query delete the task bundle transition tasks, so
        // no remaining row is left pointing at one.
        Query q1 = em.createNamedQuery( "Transition.update_set_tb_task_to_null_by_customer_id_list" );
        q1.setParameter( PARAM_ID_LIST, customerIdList );
        q1.executeUpdate();

        q1 = em.createNamedQuery( "TaskBundleTransition.update_set_tb_task_to_null_by_customer_id_list" );
        q1.setParameter( PARAM_ID_LIST, customerIdList );
        q1.executeUpdate();

        q1 = em.createNamedQuery( "TaskBundleTransitionTask.delete_all_by_customer_id_list" );
        q1.setParameter( PARAM_ID_LIST, customerIdList );
        q1.executeUpdate();
    }

    @TransactionAttribute( TransactionAttributeType.REQUIRED )
    public void deleteAllTransitionHistories( List<Long> customerIdList )
    {
        // Transition histories, task bundle transitions and transitions each have their own
        // method. The caller decides the order, and rows still referenced by others may block a
        // delete.
        Query q3 = em.createNamedQuery( "TransitionHistory.delete_all_by_customer_id_list" );
        q3.setParameter( PARAM_ID_LIST, customerIdList );
        q3.executeUpdate();
    }

    @TransactionAttribute( TransactionAttributeType.REQUIRED )
    public void deleteAllTaskBundleTransitions( List<Long> customerIdList )
    {
        Query q4 = em.createNamedQuery( "TaskBundleTransition.delete_all_by_customer_id_list" );
        q4.setParameter( PARAM_ID_LIST, customerIdList );
        q4.executeUpdate();
    }

    @TransactionAttribute( TransactionAttributeType.REQUIRED )
    public void deleteAllTransitions( List<Long> customerIdList )
    {
        Query q5 = em.createNamedQuery( "Transition.delete_all_by_customer_id_list" );
        q5.setParameter( PARAM_ID_LIST, customerIdList );
        q5.executeUpdate();
    }

    @TransactionAttribute( TransactionAttributeType.REQUIRED )
    public void deleteAllPrivacyEvents( List<Long> customerIdList )
    {
        // The list form of privacyEventDAO.deleteByCustomerId, which delete uses for a single
        // customer.
        Query q6 = em.createNamedQuery( "PrivacyEvent.delete_all_by_customer_id_list" );
        q6.setParameter( PARAM_ID_LIST, customerIdList );
        q6.executeUpdate();
    }

    @TransactionAttribute( TransactionAttributeType.REQUIRED )
    public void deleteAllSspEnrollmentConfiguration( List<Long> customerIdList )
    {
        // The SSP methods delete one entity type each. In delete, enrollment configurations are
        // removed before group configurations, and callers of the list forms should keep that
        // order.
        Query q7 = em.createNamedQuery( "SspEnrollmentConfiguration.NQ_DELETE_ALL_BY_CUSTOMER_ID_LIST" );
        q7.setParameter( PARAM_ID_LIST, customerIdList );
        q7.executeUpdate();
    }

    @TransactionAttribute( TransactionAttributeType.REQUIRED )
    public void deleteAllSspGroupConfigurations( List<Long> customerIdList )
    {
        Query q8 = em.createNamedQuery( "SspGroupConfiguration.NQ_DELETE_ALL_BY_CUSTOMER_ID_LIST" );
        q8.setParameter( PARAM_ID_LIST, customerIdList );
        q8.executeUpdate();
    }

    @TransactionAttribute( TransactionAttributeType.REQUIRED )
    public void deleteAllSspTextTemplates( List<Long> customerIdList )
    {
        Query q9 = em.createNamedQuery( "SspTextTemplate.NQ_DELETE_ALL_BY_CUSTOMER_ID_LIST" );
        q9.setParameter( PARAM_ID_LIST, customerIdList );
        q9.executeUpdate();
    }

    @TransactionAttribute( TransactionAttributeType.REQUIRED )
    public void deleteAllSspGroups( List<Long> customerIdList )
    {
        Query q10 = em.createNamedQuery( "SspGroup.NQ_DELETE_ALL_BY_CUSTOMER_ID_LIST" );
        q10.setParameter( PARAM_ID_LIST, customerIdList );
        q10.executeUpdate();
    }

    @TransactionAttribute( TransactionAttributeType.REQUIRED )
    public void deleteAllThirdPartyEnrollmentConfiguration( List<Long> customerIdList )
    {
        // Packages have their own method below. delete removes them before the configurations, and
        // callers of the list forms should follow the same order.
        Query q7 = em.createNamedQuery( "ThirdPartyEnrollmentConfiguration.NQ_DELETE_ALL_BY_CUSTOMER_ID_LIST" );
        q7.setParameter( PARAM_ID_LIST, customerIdList );
        q7.executeUpdate();
    }

    @TransactionAttribute( TransactionAttributeType.REQUIRED )
    public void deleteAllThirdPartyEnrollmentPackages( List<Long> customerIdList )
    {
        Query q8 = em.createNamedQuery( "ThirdPartyEnrollmentPackage.NQ_DELETE_ALL_BY_CUSTOMER_ID_LIST" );
        q8.setParameter( PARAM_ID_LIST, customerIdList );
        q8.executeUpdate();
    }

    @TransactionAttribute( TransactionAttributeType.REQUIRED )
    public void deleteAllCentralExportDeviceMapping( List<Long> customerIdList )
    {
        // The list form of the central export device mapping step, which in delete runs before the
        // central export data is removed.
        Query q9 = em.createNamedQuery( "CentralExportDeviceMapping.NQ_DELETE_ALL_BY_CUSTOMER_ID_LIST" );
        q9.setParameter( PARAM_ID_LIST, customerIdList );
        q9.executeUpdate();
    }

    @TransactionAttribute( TransactionAttributeType.REQUIRED )
    public void deleteEntitiesByCustomerIdList( List<Long> customerIdList, String namedQuery, String entityName )
    {
        // When no entity of that type belongs to any listed customer, the method returns before
        // the named query is even created. For example, a count of 0 for "AppleDepDevice" skips
        // the delete. This is a direct call, so countByCustomerIdList runs inside this method's
        // transaction rather than under its own attribute.
        long count = countByCustomerIdList( customerIdList, entityName );
        if ( count == 0 )
        {
            return;
        }

        // The named query must declare :customerIdList. Its entity type should match entityName,
        // or the count above decides for a different type.
        final Query managedObjectsQuery = em.createNamedQuery( namedQuery );
        managedObjectsQuery.setParameter( PARAM_CUSTOMER_ID_LIST, customerIdList );
        managedObjectsQuery.executeUpdate();
    }

    // When called through the container, any caller transaction is suspended for the duration of
    // the count.
    @TransactionAttribute( TransactionAttributeType.NOT_SUPPORTED )
    public long countByCustomerIdList( List<Long> customerIdList, String entityName )
    {
        // entityName is placed into the JPQL text as is. It must be an entity name whose customer
        // association has a customerId field. For example, "AppleDepDevice" gives "select count(*)
        // from AppleDepDevice ent where ent.customer.customerId in :customerIdList".
        TypedQuery<Long> tq = em.createQuery( "select count(*) from " + entityName + " ent where ent.customer.customerId in :customerIdList", Long.class );
        tq.setParameter( PARAM_CUSTOMER_ID_LIST, customerIdList );
        // count(*) yields exactly one row, so getSingleResult returns the Long count, which is 0
        // when nothing matches.
        return tq.getSingleResult();
    }

    // This and the four setters below let code outside the container supply these collaborators.
    // The other injected fields have no setter and are set only by injection.
    public void setEm( EntityManager em )
    {
        this.em = em;
    }

    public void setAfwEnrollmentService( AndroidForWorkEnrollmentService afwEnrollmentService )
    {
        this.afwEnrollmentService = afwEnrollmentService;
    }

    public void setManagedGooglePlayAccountsAfwEnrollmentService( EnrollmentService managedGooglePlayAccountsAfwEnrollmentService )
    {
        this.managedGooglePlayAccountsAfwEnrollmentService = managedGooglePlayAccountsAfwEnrollmentService;
    }

    public void setDeviceDAO( DeviceDAO deviceDAO )
    {
        this.deviceDAO = deviceDAO;
    }

    public void setCustomerDAO( CustomerDAO customerDAO )
    {
        this.customerDAO = customerDAO;
    }
}
