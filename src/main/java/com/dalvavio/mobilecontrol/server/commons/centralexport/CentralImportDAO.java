/*
 * Stateless EJB that stores CentralImport rows and writes the entity graph built from a central
 * export into the database. The listing, deleting and own-transaction methods manage the import
 * row itself. The two saveFinal methods take a map of new entities keyed by export uuid and save
 * them pass by pass in dependency order. Along the way, resolveAppGroupIds and
 * resolveTaskBundleIdForComplianceCriteria rewrite uuid references in properties and compliance
 * actions into database ids. The second saveFinal also rebuilds profile revisions from the export
 * JSON, storing each revision's decoded content as an MdmFile, and returns a map from exported
 * device group ids to new ones.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport;

import com.dalvavio.mobilecontrol.server.commons.afw.ApprovedAfwApp;
import com.dalvavio.mobilecontrol.server.commons.afw.ApprovedAfwAppDAO;
import com.dalvavio.mobilecontrol.server.commons.appledep.AppleDepProfile;
import com.dalvavio.mobilecontrol.server.commons.appledep.AppleDepProfileDAO;
import com.dalvavio.mobilecontrol.server.commons.applevpp.AppleVppUser;
import com.dalvavio.mobilecontrol.server.commons.applevpp.applevppuser.AppleVppUserDAO;
import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputation;
import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputationDAO;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.CentralExportJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.CentralExportPropertyJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.devicegroup.CentralExportDeviceGroupJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.managedobject.CentralExportAndroidProfileJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.managedobject.CentralExportAndroidProfileRevisionJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.managedobject.CentralExportChromePolicyJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.managedobject.CentralExportChromePolicyRevisionJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.managedobject.CentralExportIosProfileJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.managedobject.CentralExportIosProfileRevisionJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.managedobject.CentralExportMacOsPolicyJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.managedobject.CentralExportMacOsPolicyRevisionJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.managedobject.CentralExportManagedObjectRevisionJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.managedobject.CentralExportWindesktopProfileJSON;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteriaAction;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteriaSet;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteriaSetDAO;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceViolationAction;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerDAO;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroup;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroupDAO;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.EncryptionException;
import com.dalvavio.mobilecontrol.server.commons.exception.ExceptionConstants;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ObscureToLog;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DaoExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.jpa.AbstractDAO;
import com.dalvavio.mobilecontrol.server.commons.jpa.HasId;
import com.dalvavio.mobilecontrol.server.commons.managedobject.HasMdmFile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.HasProperties;
import com.dalvavio.mobilecontrol.server.commons.managedobject.IsProperty;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectProperty;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectPropertyKeys;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidiotpolicy.AndroidIotPolicy;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidiotpolicy.AndroidIotPolicyDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfileDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfileRevision;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.App;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.AppDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.AppType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.chromepolicy.ChromePolicy;
import com.dalvavio.mobilecontrol.server.commons.managedobject.chromepolicy.ChromePolicyDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.chromepolicy.ChromePolicyRevision;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfileDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfileRevision;
import com.dalvavio.mobilecontrol.server.commons.managedobject.macospolicy.MacOsPolicy;
import com.dalvavio.mobilecontrol.server.commons.managedobject.macospolicy.MacOsPolicyDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.macospolicy.MacOsPolicyRevision;
import com.dalvavio.mobilecontrol.server.commons.managedobject.manageddocument.ManagedDocument;
import com.dalvavio.mobilecontrol.server.commons.managedobject.manageddocument.ManagedDocumentDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.revision.ManagedObjectRevision;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundle;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundleDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.windesktopprofile.WindowsDesktopProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.windesktopprofile.WindowsDesktopProfileDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.windesktopprofile.WindowsDesktopProfileRevision;
import com.dalvavio.mobilecontrol.server.commons.managedobject.windowsiotpolicy.WindowsIotPolicy;
import com.dalvavio.mobilecontrol.server.commons.managedobject.windowsiotpolicy.WindowsIotPolicyDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.winphoneprofile.WindowsPhoneProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.winphoneprofile.WindowsPhoneProfileDAO;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.FileSegment;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFile;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFileUtilities;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.s3.S3ObjectDAO;
import com.dalvavio.mobilecontrol.server.commons.sspgroupconfig.SspGroupConfiguration;
import com.dalvavio.mobilecontrol.server.commons.sspgroupconfig.SspGroupConfigurationDAO;
import com.dalvavio.mobilecontrol.server.commons.sspgroupconfig.SspTextTemplate;
import com.dalvavio.mobilecontrol.server.commons.sspgroupconfig.SspTextTemplateDAO;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.commons.user.cloud.CloudUser;
import com.dalvavio.mobilecontrol.server.commons.user.cloud.CloudUserDAO;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.ejb3.annotation.TransactionTimeout;
import org.jboss.logging.Logger;

/**
 * Runs without a transaction by default; each public method that touches the database opts into
 * one through its own TransactionAttribute, and every call passes through the debug and
 * DAO-exception interceptors.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({DebugMethodCallInterceptor.class, DaoExceptionInterceptor.class})
public class CentralImportDAO extends AbstractDAO<CentralImport> {

    // Message for CentralExportUnresolvedReferenceException when a saved profile's
    // CentralImportMigrationFlag value matches no entry of its kind in the export JSON.
    private static final String LOG_COULDNT_FIND_PROFILE_JSON = "Couldn't find necessary migration flag for managed object revision";
    private static final Logger LOGGER = Logger.getLogger(CentralImportDAO.class);

    // Each injected DAO saves one kind of imported entity; the saveFinal methods pick the DAO by
    // the entity's runtime type.
    @Inject
    private DeviceGroupDAO deviceGroupDAO;

    @Inject
    private AndroidProfileDAO androidProfileDAO;

    @Inject
    private IosProfileDAO iosProfileDAO;

    @Inject
    private MacOsPolicyDAO macOsPolicyDAO;

    @Inject
    private WindowsDesktopProfileDAO windowsDesktopProfileDAO;

    @Inject
    private ChromePolicyDAO chromePolicyDAO;

    @Inject
    private AppReputationDAO appReputationDAO;

    @Inject
    private ComplianceCriteriaSetDAO complianceCriteriaSetDAO;

    @Inject
    private TaskBundleDAO taskBundleDAO;

    @Inject
    private AppDAO appDAO;

    @Inject
    private ManagedDocumentDAO managedDocumentDAO;

    @Inject
    private CustomerDAO customerDAO;

    @Inject
    private SspTextTemplateDAO sspTextTemplateDAO;

    @Inject
    private SspGroupConfigurationDAO sspGroupConfigurationDAO;

    @Inject
    private AppleDepProfileDAO appleDepProfileDAO;

    @Inject
    private ApprovedAfwAppDAO approvedAfwAppDAO;

    @Inject
    private CloudUserDAO cloudUserDAO;

    @Inject
    private AppleVppUserDAO appleVppUserDAO;

    // Receives the S3 file segment split off each revision's MdmFile in setMdmFile.
    @Inject
    private S3ObjectDAO s3ObjectDAO;

    @Inject
    private AndroidIotPolicyDAO androidIotPolicyDAO;

    @Inject
    private WindowsPhoneProfileDAO windowsPhoneProfileDAO;

    @Inject
    private WindowsIotPolicyDAO windowsIotPolicyDAO;

    @Override
    protected Class<CentralImport> getType() {
        // Entity class that the inherited AbstractDAO queries and saves operate on.
        return CentralImport.class;
    }

    // Opts into a transaction, overriding the class default of none. The named query filters by
    // the customer id bound to PARAM_1 and yields an empty list when the customer has no imports.
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public List<CentralImport> listByCustomerId(Long customerId) {
        TypedQuery<CentralImport> tq = em.createNamedQuery(CentralImport.NQ_SELECT_BY_CUSTOMER_ID, CentralImport.class);
        tq.setParameter(PARAM_1, customerId);
        return tq.getResultList();
    }

    // A JPA bulk delete: executeUpdate needs an active transaction, hence REQUIRED. It removes
    // rows directly in the database without updating CentralImport instances already loaded in the
    // persistence context.
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteAllByCustomerId(Long customerId) {
        Query q = em.createNamedQuery(CentralImport.NQ_DELETE_BY_CUSTOMERID);
        q.setParameter(PARAM_1, customerId);
        q.executeUpdate();
    }

    // Reads only committed data and is not rolled back with the caller.
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public CentralImport getByIdOwnTx(Object entityId) {
        return super.getById(entityId);
    }

    // Commits independently of the caller, so a progress state survives a rollback of the import.
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public CentralImport persistOrMergeOwnTx(CentralImport entity, @ObscureToLog String modifier) throws PersistenceOperationException, ConcurrentModificationException, ObjectNotFoundException {
        return super.persistOrMerge(entity, modifier);
    }

    // Assigns the import to the given customer before it is saved.
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public CentralImport persistOrMerge(CentralImport entity, @ObscureToLog String modifier, Long customerId) throws PersistenceOperationException, ConcurrentModificationException, ObjectNotFoundException {
        // getReference attaches the customer without loading it, so an id with no customer row may
        // not be detected here but later, when the reference is accessed or flushed.
        entity.setCustomer(em.getReference(Customer.class, customerId));
        return super.persistOrMerge(entity, modifier);
    }

    // Saves the objects built from an imported export file. They reference each other as entities
    // (app groups and task bundles by uuid in properties and actions), so they are saved in order:
    // app groups, profiles and text templates, compliance sets, device groups, apps, task bundles,
    // then the compliance task bundle actions and the SSP group configurations. The customer and
    // the import row, marked FINISHED, are saved last.
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @TransactionTimeout(value = 1, unit = TimeUnit.HOURS)
    public void saveFinal(CentralImport centralImport, com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportJSON export,
                          Map<String, HasId> entities, List<ManagedObjectProperty> props, Customer customer, @ObscureToLog String modifier) throws Exception {
        // Holds the entity being saved so the catch block can name it in the log. It stays null if
        // the property deletes fail, and in the managed-object pass it is set for every entity,
        // saved or not.
        HasId current = null;

        try {
            // Deletes the given properties first, all through androidProfileDAO whatever kind of
            // object owns them, inside the same transaction as the saves that follow.
            for (final ManagedObjectProperty prop : props) {
                androidProfileDAO.deleteManagedObjectProperty(prop);
            }

            // App reputations (app groups) are saved before anything else because
            // resolveAppGroupIds in the next pass replaces their uuids in properties with their
            // getId() values.
            for (HasId entity : entities.values()) {
                if (entity instanceof AppReputation) {
                    current = entity;
                    appReputationDAO.save((AppReputation) entity, modifier);
                }
            }

            for (HasId entity : entities.values()) {
                if (entity instanceof ManagedObject) {
                    // Rewrites app group uuids in this object's properties to ids before it is
                    // saved here or in a later pass; an unknown uuid throws and aborts the whole
                    // save.
                    resolveAppGroupIds((ManagedObject) entity, entities);
                }
                current = entity;
                if (entity instanceof AndroidProfile) {
                    androidProfileDAO.save((AndroidProfile) entity, modifier);
                } else if (entity instanceof AndroidIotPolicy) {
                    androidIotPolicyDAO.save((AndroidIotPolicy) entity, modifier);
                } else if (entity instanceof IosProfile) {
                    iosProfileDAO.save((IosProfile) entity, modifier);
                } else if (entity instanceof MacOsPolicy) {
                    macOsPolicyDAO.save((MacOsPolicy) entity, modifier);
                } else if (entity instanceof WindowsDesktopProfile) {
                    windowsDesktopProfileDAO.save((WindowsDesktopProfile) entity, modifier);
                } else if (entity instanceof WindowsPhoneProfile) {
                    windowsPhoneProfileDAO.save((WindowsPhoneProfile) entity, modifier);
                } else if (entity instanceof WindowsIotPolicy) {
                    windowsIotPolicyDAO.save((WindowsIotPolicy) entity, modifier);
                } else if (entity instanceof SspTextTemplate) {
                    sspTextTemplateDAO.persistOrMerge((SspTextTemplate) entity, modifier);
                }
            }

            // Saved once here while their transfer_taskbundle actions still hold task bundle
            // uuids; they are saved again after the task bundles exist.
            for (HasId entity : entities.values()) {
                if (entity instanceof ComplianceCriteriaSet) {
                    current = entity;
                    complianceCriteriaSetDAO.save((ComplianceCriteriaSet) entity, modifier);
                }
            }

            for (HasId entity : entities.values()) {
                if (entity instanceof DeviceGroup) {
                    current = entity;
                    deviceGroupDAO.save((DeviceGroup) entity, modifier);
                }
            }

            for (HasId entity : entities.values()) {
                if (entity instanceof App) {
                    current = entity;
                    App app = (App) entity;
                    // File-based app types are saved through the three-argument save with false;
                    // all other app types go through the two-argument save.
                    if (AppType.APP_FILE_TYPES.contains(app.getAppType())) {
                        appDAO.save(app, modifier, false);
                    } else {
                        appDAO.save(app, modifier);
                    }
                }
            }

            // Task bundles come after apps and before the second compliance pass, which needs
            // their ids.
            for (HasId entity : entities.values()) {
                if (entity instanceof TaskBundle) {
                    current = entity;
                    taskBundleDAO.save((TaskBundle) entity, modifier);
                }
            }

            for (HasId entity : entities.values()) {
                if (entity instanceof ComplianceCriteriaSet) {
                    // Reloads the set by id so the uuid-to-id rewrite works on the instance saved
                    // in the earlier pass, then saves it again with task bundle ids in its
                    // actions.
                    entity = complianceCriteriaSetDAO.getById(entity.getId());
                    current = entity;
                    complianceCriteriaSetDAO.save(resolveTaskBundleIdForComplianceCriteria(entity, entities), modifier);
                } else if (entity instanceof SspGroupConfiguration) {
                    current = entity;
                    // SSP group configurations are saved only in this last pass, after every other
                    // entity kind.
                    sspGroupConfigurationDAO.saveForCentralImport((SspGroupConfiguration) entity, modifier);
                }
            }

            // The customer is merged after all entities that belong to it.
            current = customer;
            customerDAO.persistOrMerge(customer, modifier);

            current = centralImport;
            // The import row is reloaded in this transaction and marked FINISHED with the current
            // time. The status therefore commits together with the imported data, rather than in
            // its own transaction as persistOrMergeOwnTx would.
            CentralImport reloaded = getById(centralImport.getId());
            reloaded.setProgressState(CentralImportProgressState.FINISHED);
            reloaded.setFinishedAt(new Date());
            persistOrMerge(reloaded, modifier);
        } catch (Exception e) {
            // Logs with the string form of the entity that was being saved, then rethrows the
            // original exception unchanged to the caller.
            ExceptionConstants.handleKnownException(LOGGER, e, "Failed to save object: " + current);
            throw e;
        }
    }

    // MANDATORY means the caller must already hold a transaction, otherwise the container refuses
    // the call. Unlike the other overload, this one works on the json package's CentralExportJSON
    // and always records the modifier as Migration. It recreates profile revisions with the given
    // key and returns a map from each exported device group's source id to its new deviceGroupId.
    @TransactionAttribute(TransactionAttributeType.MANDATORY)
    @TransactionTimeout(value = 1, unit = TimeUnit.HOURS)
    public Map<Long, Long> saveFinal(CentralExportJSON export, Map<String, HasId> entities, List<ManagedObjectProperty> props, Customer customer, byte[] key) throws Exception {
        Map<Long, Long> deviceGroupIdMapping = new HashMap<>();
        String modifier = "Migration";
        HasId current = null;

        try {

            // Properties are deleted through androidProfileDAO for any owner type before anything
            // is saved.
            for (final ManagedObjectProperty prop : props) {
                androidProfileDAO.deleteManagedObjectProperty(prop);
            }

            // First pass: app reputations, which later passes resolve by id, and cloud users
            // together with their Apple VPP users.
            for (HasId entity : entities.values()) {

                if (entity instanceof AppReputation) {
                    current = entity;
                    appReputationDAO.save((AppReputation) entity, modifier);

                } else if (entity instanceof CloudUser) {
                    current = entity;
                    CloudUser user = (CloudUser) entity;
                    AppleVppUser appleVppUser = user.getAppleVppUser();
                    if (appleVppUser != null) {
                        // detach both sides; the link is restored after the user is persisted
                        user.setAppleVppUser(null);
                        appleVppUser.setUser(null);
                    }
                    // persistOrMerge may return a different instance than the one passed in, so
                    // the VPP user is linked to the returned user; the entities map keeps the
                    // original object.
                    user = cloudUserDAO.persistOrMerge(user, modifier);
                    if (appleVppUser != null) {
                        current = appleVppUser;
                        appleVppUser.setUser(user);
                        // The saved VPP user returned by saveInTx is set back on the user,
                        // restoring both sides of the link detached above.
                        appleVppUser = appleVppUserDAO.saveInTx(appleVppUser, modifier);
                        user.setAppleVppUser(appleVppUser);
                    }
                }

            }

            // Second pass: each profile or policy is saved with the three-argument save and false,
            // then its revisions are rebuilt from the export JSON. ApprovedAfwApp entities and SSP
            // text templates are also saved here.
            for (HasId entity : entities.values()) {

                if (entity instanceof ManagedObject) {
                    resolveAppGroupIds((ManagedObject) entity, entities);
                }

                if (entity instanceof AndroidProfile) {
                    current = entity;
                    androidProfileDAO.save((AndroidProfile) entity, modifier, false);
                    // Revisions are built after the save because they take the profile's managed
                    // object id and customer, and they look up the export entry through the
                    // profile's CentralImportMigrationFlag property.
                    handleAndroidProfileRevisions((AndroidProfile) entity, export, entities, key);
                } else if (entity instanceof IosProfile) {
                    current = entity;
                    iosProfileDAO.save((IosProfile) entity, modifier, false);
                    handleIosProfileRevisions((IosProfile) entity, export, entities, key);

                } else if (entity instanceof MacOsPolicy) {
                    current = entity;
                    macOsPolicyDAO.save((MacOsPolicy) entity, modifier, false);
                    handleMacOsProfileRevisions((MacOsPolicy) entity, export, entities, key);

                } else if (entity instanceof WindowsDesktopProfile) {
                    current = entity;
                    windowsDesktopProfileDAO.save((WindowsDesktopProfile) entity, modifier, false);
                    handleWinDesktopProfileRevisions((WindowsDesktopProfile) entity, export, entities, key);

                } else if (entity instanceof ChromePolicy) {
                    current = entity;
                    chromePolicyDAO.save((ChromePolicy) entity, modifier, false);
                    handleChromeProfileRevisions((ChromePolicy) entity, export, entities, key);

                } else if (entity instanceof ApprovedAfwApp) {
                    current = entity;
                    approvedAfwAppDAO.save((ApprovedAfwApp) entity, modifier);
                } else if (entity instanceof SspTextTemplate) {
                    current = entity;
                    sspTextTemplateDAO.persistOrMerge((SspTextTemplate) entity, modifier);
                }
            }

            /*
             * Compliance criteria sets are saved after the profiles/policies and before the device groups.
             */
            for (HasId entity : entities.values()) {

                if (entity instanceof ComplianceCriteriaSet) {
                    current = entity;
                    complianceCriteriaSetDAO.save((ComplianceCriteriaSet) entity, modifier);
                }
            }

            /*
             * Save device groups *before* dependent entities
             */
            for (Map.Entry<String, HasId> entry : entities.entrySet()) {
                HasId entity = entry.getValue();

                if (entity instanceof DeviceGroup) {
                    current = entity;
                    deviceGroupDAO.save((DeviceGroup) entity, modifier);
                    // Finds the exported device group whose uuid equals this entity's map key.
                    // Example: key g1 with source id 17, saved with deviceGroupId 42, adds 17 to
                    // 42 in the mapping. When several entries share the uuid the first wins; when
                    // none matches, the whole save is aborted.
                    final Optional<Long> sourceId = export.getDeviceGroups().stream().filter(dg -> dg.getUuid().equals(entry.getKey())).map(CentralExportDeviceGroupJSON::getSourceId).findFirst();
                    if (sourceId.isPresent()) {
                        deviceGroupIdMapping.put(sourceId.get(), ((DeviceGroup) entity).getDeviceGroupId());
                    } else {
                        throw new CentralExportUnresolvedReferenceException(customer, entity, "Can't find source device group id", entry.getKey());
                    }
                }
            }

            // Apps and managed documents are saved after the device groups; file-based app types
            // use the three-argument save with false.
            for (HasId entity : entities.values()) {
                if (entity instanceof App) {
                    current = entity;
                    App app = (App) entity;
                    if (AppType.APP_FILE_TYPES.contains(app.getAppType())) {
                        appDAO.save((App) entity, modifier, false);
                    } else {
                        appDAO.save((App) entity, modifier);
                    }
                } else if (entity instanceof ManagedDocument) {
                    current = entity;
                    ManagedDocument managedDocument = (ManagedDocument) entity;
                    // The document is saved first without its assigned device groups and file. It
                    // is then saved again on the returned instance with both restored, each time
                    // with false as the third argument.
                    Set<DeviceGroup> assignedDeviceGroups = managedDocument.getAssignedDeviceGroups();
                    managedDocument.setAssignedDeviceGroups(null);
                    MdmFile mdmFile = managedDocument.getMdmFile();
                    managedDocument.setMdmFile(null);
                    managedDocument = managedDocumentDAO.save(managedDocument, modifier, false);
                    managedDocument.setAssignedDeviceGroups(assignedDeviceGroups);
                    managedDocument.setMdmFile(mdmFile);
                    managedDocumentDAO.save(managedDocument, modifier, false);
                }
            }

            // Task bundles follow apps and documents and must exist before the compliance sets are
            // resolved below.
            for (HasId entity : entities.values()) {
                if (entity instanceof TaskBundle) {
                    current = entity;
                    taskBundleDAO.save((TaskBundle) entity, modifier);
                }
            }

            // Last pass: compliance sets are reloaded and re-saved with task bundle ids in their
            // transfer_taskbundle actions. SSP group configurations and Apple DEP profiles are
            // then saved inside the running transaction.
            for (HasId entity : entities.values()) {
                if (entity instanceof ComplianceCriteriaSet) {
                    entity = complianceCriteriaSetDAO.getById(entity.getId());
                    current = entity;
                    ComplianceCriteriaSet ccsToSave = resolveTaskBundleIdForComplianceCriteria(entity, entities);
                    complianceCriteriaSetDAO.save(ccsToSave, modifier);
                } else if (entity instanceof SspGroupConfiguration) {
                    current = entity;
                    sspGroupConfigurationDAO.saveForCentralImport((SspGroupConfiguration) entity, modifier);
                } else if (entity instanceof AppleDepProfile) {
                    current = entity;
                    appleDepProfileDAO.saveInRunningTranscation((AppleDepProfile) entity, modifier);
                }
            }

            // The customer is merged only after every entity that belongs to it has been saved.
            customerDAO.persistOrMerge(customer, modifier);

            // When the customer's centralexport.fail.migration.for.test property parses as true, a
            // ConcurrentModificationException is thrown even though everything has been written.
            // The catch below logs and rethrows it like any other failure.
            if (BooleanParser.isValueTrue(customer.getPropertyValue("centralexport.fail.migration.for.test"))) {
                throw new ConcurrentModificationException("Test Exception for migration retry");
            }
        } catch (Exception e) {
            // The full exception goes to the debug log before handleKnownException logs it with
            // the entity that was being saved.
            LOGGER.debug(e);
            ExceptionConstants.handleKnownException(LOGGER, e, "Failed to save object: " + current);
            throw e;
        }

        // Reached only when no pass threw; the map is empty when the import holds no device
        // groups.
        return deviceGroupIdMapping;
    }

    // The profile's CentralImportMigrationFlag property holds the uuid of its export entry, and
    // the first Android profile JSON with that uuid supplies the revisions. The profile must have
    // a customer, since its id is read before the entry check. Without a match the method throws.
    // With a match, each revision becomes a new AndroidProfileRevision that carries the profile's
    // managed object id, with app group uuids resolved and the decoded content stored, and is then
    // persisted.
    void handleAndroidProfileRevisions(ManagedObject profile, CentralExportJSON exportJSON, Map<String, HasId> entities, byte[] key) throws IOException, EncryptionException {
        String profileUUID = profile.getPropertyValue("CentralImportMigrationFlag");
        Optional<CentralExportAndroidProfileJSON> managedObjectJSON = exportJSON.getAndroidProfiles().stream().filter(p -> p.getUuid().equals(profileUUID)).findFirst();
        Long customerId = profile.getCustomer().getCustomerId();
        if (!managedObjectJSON.isPresent()) {
            throw new CentralExportUnresolvedReferenceException(profile.getCustomer(), profile,
                    LOG_COULDNT_FIND_PROFILE_JSON, "CentralImportMigrationFlag");
        }

        for (CentralExportManagedObjectRevisionJSON revisionJSON : managedObjectJSON.get().getRevisions()) {
            // Every revision listed under an Android profile must be the Android revision subtype;
            // any other runtime type fails this cast with ClassCastException.
            CentralExportAndroidProfileRevisionJSON androidProfileRevisionJSON = (CentralExportAndroidProfileRevisionJSON) revisionJSON;
            AndroidProfileRevision androidProfileRevision = new AndroidProfileRevision();
            androidProfileRevision.setAndroidProfileIdentifier(androidProfileRevisionJSON.getAndroidProfileIdentifier());
            androidProfileRevision.setAndroidProfileType(androidProfileRevisionJSON.getAndroidProfileType());
            initManagedObjectRevision(profile.getCustomer(), androidProfileRevision, revisionJSON, profile.getManagedObjectId());
            resolveAppGroupIds(androidProfileRevision, entities);
            setMdmFile(customerId, revisionJSON, androidProfileRevision, key);
            em.persist(androidProfileRevision);
        }
    }

    // Decodes the revision's Base64 content and builds an MdmFile from it with the file name, MIME
    // type and key. It stores the file's S3 segment through s3ObjectDAO, persists the file and
    // attaches it to the revision, so each call adds one new MdmFile.
    void setMdmFile(final Long customerId, final CentralExportManagedObjectRevisionJSON revisionJSON, final HasMdmFile revision, final byte[] key) throws IOException, EncryptionException {
        byte[] profileContent = Base64.decodeBase64(revisionJSON.getProfileContentB64());
        ByteArrayInputStream bis = new ByteArrayInputStream(profileContent);
        String fileName = revisionJSON.getMdmFileName();
        MdmFile mdmFile = MdmFileUtilities.getMdmFileFromInputStream(bis, fileName, revisionJSON.getMdmFileMimeType(), key, true);
        // Assumes the utility returns the segment; without it a null segment is passed on.
        FileSegment fileSegment = mdmFile.getFileSegments().get(MdmFile.S3_FILE_SEGMENT_KEY);
        // The segments map is emptied after the S3 segment is taken, so the persisted MdmFile
        // carries no segments. The segment is handed only to s3ObjectDAO, which receives it before
        // the file is persisted.
        mdmFile.getFileSegments().clear();
        s3ObjectDAO.saveS3ObjectFromManagedObject(customerId, mdmFile, fileSegment);
        em.persist(mdmFile);
        revision.setMdmFile(mdmFile);
    }

    // Same steps as the Android handler, applied to the export's iOS profiles and building
    // IosProfileRevision objects with their iOS identifier and type.
    void handleIosProfileRevisions(ManagedObject profile, CentralExportJSON exportJSON, Map<String, HasId> entities, byte[] key) throws IOException, EncryptionException {
        String profileUUID = profile.getPropertyValue("CentralImportMigrationFlag");
        Optional<CentralExportIosProfileJSON> managedObjectJSON = exportJSON.getIosProfiles().stream().filter(p -> p.getUuid().equals(profileUUID)).findFirst();
        Long customerId = profile.getCustomer().getCustomerId();
        if (!managedObjectJSON.isPresent()) {
            throw new CentralExportUnresolvedReferenceException(profile.getCustomer(), profile,
                    LOG_COULDNT_FIND_PROFILE_JSON, "CentralImportMigrationFlag");
        }

        for (CentralExportManagedObjectRevisionJSON revisionJSON : managedObjectJSON.get().getRevisions()) {
            CentralExportIosProfileRevisionJSON iosProfileRevisionJSON = (CentralExportIosProfileRevisionJSON) revisionJSON;
            IosProfileRevision iosProfileRevision = new IosProfileRevision();
            iosProfileRevision.setIosProfileIdentifier(iosProfileRevisionJSON.getIosProfileIdentifier());
            iosProfileRevision.setIosProfileType(iosProfileRevisionJSON.getIosProfileType());
            initManagedObjectRevision(profile.getCustomer(), iosProfileRevision, revisionJSON, profile.getManagedObjectId());
            resolveAppGroupIds(iosProfileRevision, entities);
            setMdmFile(customerId, iosProfileRevisionJSON, iosProfileRevision, key);
            em.persist(iosProfileRevision);
        }
    }

    // Same steps as the Android handler for the export's macOS policies, building
    // MacOsPolicyRevision objects with their identifier and type.
    void handleMacOsProfileRevisions(ManagedObject profile, CentralExportJSON exportJSON, Map<String, HasId> entities, byte[] key) throws IOException, EncryptionException {
        String profileUUID = profile.getPropertyValue("CentralImportMigrationFlag");
        Optional<CentralExportMacOsPolicyJSON> managedObjectJSON = exportJSON.getMacOsPolicies().stream().filter(p -> p.getUuid().equals(profileUUID)).findFirst();
        Long customerId = profile.getCustomer().getCustomerId();
        if (!managedObjectJSON.isPresent()) {
            throw new CentralExportUnresolvedReferenceException(profile.getCustomer(), profile,
                    LOG_COULDNT_FIND_PROFILE_JSON, "CentralImportMigrationFlag");
        }

        for (CentralExportManagedObjectRevisionJSON revisionJSON : managedObjectJSON.get().getRevisions()) {
            CentralExportMacOsPolicyRevisionJSON macOsPolicyRevisionJSON = (CentralExportMacOsPolicyRevisionJSON) revisionJSON;
            MacOsPolicyRevision macOsPolicyRevision = new MacOsPolicyRevision();
            macOsPolicyRevision.setMacOsPolicyIdentifier(macOsPolicyRevisionJSON.getMacOsPolicyIdentifier());
            macOsPolicyRevision.setMacOsPolicyType(macOsPolicyRevisionJSON.getMacOsPolicyType());
            initManagedObjectRevision(profile.getCustomer(), macOsPolicyRevision, revisionJSON, profile.getManagedObjectId());
            resolveAppGroupIds(macOsPolicyRevision, entities);
            setMdmFile( customerId, macOsPolicyRevisionJSON, macOsPolicyRevision, key);
            em.persist(macOsPolicyRevision);
        }
    }

    // Same steps as the Android handler for Windows desktop profiles, but the revision JSON is
    // used as the base type: there is no subtype cast and no identifier or type fields are copied.
    void handleWinDesktopProfileRevisions(ManagedObject profile, CentralExportJSON exportJSON, Map<String, HasId> entities, byte[] key) throws IOException, EncryptionException {
        String profileUUID = profile.getPropertyValue("CentralImportMigrationFlag");
        Optional<CentralExportWindesktopProfileJSON> managedObjectJSON = exportJSON.getWindesktopProfiles().stream().filter(p -> p.getUuid().equals(profileUUID)).findFirst();
        Long customerId = profile.getCustomer().getCustomerId();
        if (!managedObjectJSON.isPresent()) {
            throw new CentralExportUnresolvedReferenceException(profile.getCustomer(), profile,
                    LOG_COULDNT_FIND_PROFILE_JSON, "CentralImportMigrationFlag");
        }

        for (CentralExportManagedObjectRevisionJSON revisionJSON : managedObjectJSON.get().getRevisions()) {
            WindowsDesktopProfileRevision desktopProfileRevision = new WindowsDesktopProfileRevision();
            initManagedObjectRevision(profile.getCustomer(), desktopProfileRevision, revisionJSON, profile.getManagedObjectId());
            resolveAppGroupIds(desktopProfileRevision, entities);
            setMdmFile(customerId, revisionJSON, desktopProfileRevision, key);
            em.persist(desktopProfileRevision);
        }
    }

    // Same steps as the Android handler for the export's Chrome policies, building
    // ChromePolicyRevision objects with their identifier and type.
    void handleChromeProfileRevisions(ManagedObject profile, CentralExportJSON exportJSON, Map<String, HasId> entities, byte[] key) throws IOException, EncryptionException {
        String profileUUID = profile.getPropertyValue("CentralImportMigrationFlag");
        Optional<CentralExportChromePolicyJSON> managedObjectJSON = exportJSON.getChromePolicies().stream().filter(p -> p.getUuid().equals(profileUUID)).findFirst();
        Long customerId = profile.getCustomer().getCustomerId();
        if (!managedObjectJSON.isPresent()) {
            throw new CentralExportUnresolvedReferenceException(profile.getCustomer(), profile,
                    LOG_COULDNT_FIND_PROFILE_JSON, "CentralImportMigrationFlag");
        }

        for (CentralExportManagedObjectRevisionJSON revisionJSON : managedObjectJSON.get().getRevisions()) {
            CentralExportChromePolicyRevisionJSON chromePolicyRevisionJSON = (CentralExportChromePolicyRevisionJSON) revisionJSON;
            ChromePolicyRevision chromePolicyRevision = new ChromePolicyRevision();
            chromePolicyRevision.setChromePolicyIdentifier(chromePolicyRevisionJSON.getChromePolicyIdentifier());
            chromePolicyRevision.setChromePolicyType(chromePolicyRevisionJSON.getChromePolicyType());
            initManagedObjectRevision(profile.getCustomer(), chromePolicyRevision, revisionJSON, profile.getManagedObjectId());
            resolveAppGroupIds(chromePolicyRevision, entities);
            setMdmFile(customerId, revisionJSON, chromePolicyRevision, key);
            em.persist(chromePolicyRevision);
        }
    }

    // Copies the fields shared by every revision type. The property map is replaced with an empty
    // one so only the exported properties are set. The CentralImportMigrationFlag is written after
    // the loop, so it holds the revision's uuid even if the export listed that key. The revision
    // refers to its managed object by id only.
    void initManagedObjectRevision(Customer customer, ManagedObjectRevision managedObjectRevision, CentralExportManagedObjectRevisionJSON revisionJSON, Long managedObjectId) {
        managedObjectRevision.setChecksum(revisionJSON.getChecksum());
        managedObjectRevision.setCustomer(customer);
        managedObjectRevision.setDescription(revisionJSON.getDescription());
        managedObjectRevision.setManagedObjectType(revisionJSON.getManagedObjectType());
        managedObjectRevision.setName(revisionJSON.getName());
        managedObjectRevision.setRevision(revisionJSON.getRevision());
        managedObjectRevision.setVersion(revisionJSON.getVersion());
        managedObjectRevision.setManagedRevisionProperties(new HashMap<>());

        for (CentralExportPropertyJSON propertyJSON : revisionJSON.getManagedRevisionProperties()) {
            managedObjectRevision.setProperty(propertyJSON.getKey(), propertyJSON.getValue());
        }
        managedObjectRevision.setProperty("CentralImportMigrationFlag", revisionJSON.getUuid());
        managedObjectRevision.setManagedObjectId(managedObjectId);
    }

    // Rewrites task bundle references in a compliance set in place and returns the same object.
    // Actions with key transfer_taskbundle hold a task bundle uuid, and criteria with a null
    // action list are skipped. Example: value tb1 mapped to a TaskBundle with id 88 becomes 88. A
    // non-empty uuid absent from the map throws; an empty value, or one mapped to something other
    // than a TaskBundle, is left unchanged.
    ComplianceCriteriaSet resolveTaskBundleIdForComplianceCriteria(HasId entity, Map<String, HasId> entities) {
        ComplianceCriteriaSet ccsToSave = (ComplianceCriteriaSet) entity;
        List<ComplianceViolationAction> transferTaskBundleViolationActions = ccsToSave.getComplianceCriterias().stream()
                .filter(ccs -> ccs.getComplianceViolationActions() != null)
                .flatMap(ccs -> ccs.getComplianceViolationActions().stream())
                .filter(cva -> ComplianceCriteriaAction.transfer_taskbundle.equals(cva.getActionKey()))
                .collect(Collectors.toList());

        for (ComplianceViolationAction violationAction : transferTaskBundleViolationActions) {
            String actionTaskBundleUUID = violationAction.getValue();
            HasId referencedTaskBundle = entities.get(actionTaskBundleUUID);
            if (ComplianceCriteriaAction.transfer_taskbundle.equals(violationAction.getActionKey())
                    && StringUtils.isNotEmpty(actionTaskBundleUUID)
                    && referencedTaskBundle == null) {
                throw new CentralExportUnresolvedReferenceException(ccsToSave.getCustomer(), ccsToSave,
                        "Can't find task bundle refrenced by compliance criteria", actionTaskBundleUUID);
            }

            if (referencedTaskBundle instanceof TaskBundle) {
                violationAction.setValue(String.valueOf(referencedTaskBundle.getId()));
            }
        }
        return ccsToSave;
    }

    // Rewrites app group uuids to ids in the properties of a managed object or a revision. For
    // keys in APP_REPUTATION_ID_PROPERTIES, a value found in the map becomes the app group's id
    // (ag7 mapped to id 12 becomes 12). A non-empty unknown value throws, and an empty value marks
    // the key for removal. Other keys are left untouched.
    void resolveAppGroupIds(HasProperties managedObject, Map<String, HasId> entities) {
        List<String> keysToRemove = new LinkedList<>();

        if (managedObject.getProperties() == null) {
            // A null property map leaves nothing to rewrite.
            return;
        }

        for (Map.Entry<String, IsProperty> propEntry : managedObject.getProperties().entrySet()) {
            IsProperty property = propEntry.getValue();
            String key = propEntry.getKey();
            // separately handle network usage rule property
            if ("AppReputationIdIosNetworkUsageRules".equals(key)) {
                resolveAppGroupIdsForNetworkUsage(entities, keysToRemove, property, key);
            } else if (ManagedObjectPropertyKeys.APP_REPUTATION_ID_PROPERTIES.contains(key)) {
                HasId refAppGroup = entities.get(property.getValue());
                String appGroupUUID = property.getValue();

                if (StringUtils.isNotEmpty(appGroupUUID) && refAppGroup == null) {
                    throw new CentralExportUnresolvedReferenceException(managedObject.getCustomer(), managedObject,
                            "Can't find app group referenced by policy", appGroupUUID);
                } else if (refAppGroup != null) {
                    property.setValue(String.valueOf(refAppGroup.getId()));
                } else {
                    keysToRemove.add(propEntry.getKey());
                }
            }
        }

        // Removal waits until after the loop so the property map is not modified while its entry
        // set is being iterated.
        for (String keyToRemove : keysToRemove) {
            managedObject.removeProperty(keyToRemove);
        }
    }


    // Resolves a semicolon-separated list of app group uuids. StringTokenizer skips empty tokens,
    // so each token is non-empty and an unknown one throws, naming the property's owner object.
    // Example: ;u1;u2; with ids 5 and 9 becomes ;5;9;. If no ids result, for instance for an empty
    // value, the key is queued for removal.
    private void resolveAppGroupIdsForNetworkUsage(Map<String, HasId> entities, List<String> keysToRemove, IsProperty property, String key) {
        List<String> appGroupIds = new LinkedList<>();

        StringTokenizer tokens = new StringTokenizer(property.getValue(), ";");

        while (tokens.hasMoreTokens()) {
            String appRefUuid = tokens.nextToken();
            HasId refAppGroup = entities.get(appRefUuid);
            if (StringUtils.isNotEmpty(appRefUuid) && refAppGroup == null) {
                throw new CentralExportUnresolvedReferenceException(property.getOwnerObject().getCustomer(), property.getOwnerObject(),
                        "Can't find app group referenced by policyrevision", appRefUuid);
            } else if (refAppGroup != null) {
                appGroupIds.add(String.valueOf(refAppGroup.getId()));
            }
        }
        if (CollectionUtils.isNotEmpty(appGroupIds)) {
            String appGroupIdsConcatenated = appGroupIds.stream().collect(Collectors.joining(";"));
            // The joined ids are wrapped in leading and trailing semicolons, so every id, first
            // and last included, sits between two semicolons.
            property.setValue(new StringBuilder(";").append(appGroupIdsConcatenated).append(";").toString());
        } else {
            keysToRemove.add(key);
        }
    }
}
