package com.dalvavio.mobilecontrol.server.commons.devicegroup;

import static javax.ejb.TransactionAttributeType.NOT_SUPPORTED;
import static javax.ejb.TransactionAttributeType.REQUIRED;
import static javax.ejb.TransactionAttributeType.REQUIRES_NEW;
import static javax.ejb.TransactionAttributeType.SUPPORTS;

import com.dalvavio.mobilecontrol.server.commons.centralexport.ObjectIdNameDTO;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteriaSet;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.OperationFailedException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DaoExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ObscureToLog;
import com.dalvavio.mobilecontrol.server.commons.jpa.AbstractDAO;

import java.util.Collections;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.EntityNotFoundException;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Diese Klasse bildet die OR-Mapper Operationen des DeviceGroup ab
 *
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({DebugMethodCallInterceptor.class, DaoExceptionInterceptor.class})
public class DeviceGroupDAO extends AbstractDAO<DeviceGroup> {

    /**
     * Laedt eine DeviceGroup in Abhaengigkeit von deren Primary Key. Ist der
     * boolean-Parameter withCustomerProperties auf true gesetzt, werden zudem
     * die Eigenschaften des Customer an die DeviceGroup angehaengt. Mit dem
     * Parameter collectionsToFetch kann man, falls gewuenscht,
     * direkt die Daten für fetch join schon mitgeben
     *
     * @param id Primary Key
     * @param customerId Customer ID
     * @param withCustomerProperties CustomerProperties anhaengen
     * @param collectionsToFetch fuer fetch joins, (liste von JPA Metamodel elementen, list of method call)
     * @return DeviceGroup
     * @throws PersistenceOperationException falls ein Datenbank-Fehler auftritt
     * @throws ObjectNotFoundException falls das Objekt nicht gefunden wurde
     */
    @TransactionAttribute(REQUIRED)
    public DeviceGroup find(Long id, Long customerId, boolean withCustomerProperties, Object... collectionsToFetch) throws PersistenceOperationException, ObjectNotFoundException {
        DeviceGroup entity = getByIdWithOwnerCheck(id, customerId, collectionsToFetch);

        if (withCustomerProperties) {
            // Touching the size forces the lazy customer properties to load inside this REQUIRED
            // transaction, so callers can read them after the entity detaches.
            entity.getCustomer().getCustomerProperties().size();
        }

        return entity;
    }

    /**
     * Load a DeviceGroup by name and customer id. This method throws an
     * ObjectNotFoundException, when no DeviceGroup was found.
     *
     * @param name the name of searching device group
     * @param customerId the Id of corresponding customer
     * @return the loaded DeviceGroup
     * @throws PersistenceOperationException a problem happened on finding
     * @throws ObjectNotFoundException no DeviceGroup was found
     */
    public DeviceGroup getDeviceGroupByName(Long customerId, String name) throws PersistenceOperationException, ObjectNotFoundException {
        TypedQuery<DeviceGroup> tq = em.createNamedQuery("DeviceGroup.selectByName", DeviceGroup.class);
        tq.setParameter("param1", name);
        tq.setParameter("param2", customerId);
        return getByTypedQuery(tq);
    }

    /**
     * Speichert eine bereits vorhandene oder neue DeviceGroup. Ob eine DeviceGroup neu ist oder bereits existiert,
     * entscheidet sich an Hand der Device Group ID.
     *
     * @param deviceGroup die DeviceGroup, die gemerged wird
     * @param modifier Modifizierer
     * @return Device Group, die gemerged wird
     * @throws PersistenceOperationException falls ein Datenbank-Fehler auftritt
     * @throws NonUniqueException Name einer DeviceGroup des Customers bereits vorhanden
     * @throws ConcurrentModificationException falls der Datensatz in der Zwischenzeit von einem anderen Benutzer
     * veraendert wurde
     * @throws ObjectNotFoundException fehlendes Objekt
     */
    @TransactionAttribute(REQUIRED)
    public DeviceGroup save(DeviceGroup deviceGroup, @ObscureToLog String modifier) throws PersistenceOperationException,
            NonUniqueException, ConcurrentModificationException, ObjectNotFoundException {

        // The name check runs before the insert or merge, so two concurrent saves with the same
        // new name can both pass it.
        List<DeviceGroup> checkResult = loadDeviceGroupByNameAndCustomer(deviceGroup);

        // A null ID marks a group that was never persisted; any non-null ID is treated as an
        // update and goes through merge.
        if (deviceGroup.getDeviceGroupId() == null) { // new device group

            // For a new group, any group of this customer with the same name is a conflict, since
            // none of them can be this group.
            if (CollectionUtils.isNotEmpty(checkResult)) {
                throw new NonUniqueException("a device group with name \"" + deviceGroup.getName() + "\" already exists for this customer");
            }
            // Insert info is set only on the new-group path; the update path sets its own info
            // inside the merge helper.
            setInsertInfo(deviceGroup, modifier);
            em.persist(deviceGroup);
            return deviceGroup;
        } else { //already stored device group

            // For an existing group, the name lookup may return the group itself; only a match
            // with a different ID is a duplicate.
            for (DeviceGroup deviceGroupToCompare : checkResult) {
                if (!deviceGroupToCompare.getDeviceGroupId().equals(deviceGroup.getDeviceGroupId())) {
                    throw new NonUniqueException("a device group with name \"" + deviceGroup.getName() + "\" already exists");
                }
            }
            return mergeWithUpdateInfoAndExceptionHandling(deviceGroup, modifier);
        }

    }

    /**
     * Speichert eine bereits vorhandene oder neue DeviceGroup.
     * Ob eine DeviceGroup neu ist oder bereits existiert, entscheidet sich an Hand der
     * Device Group ID.
     *
     * Diese Methode führt direkt ein flush aus, um die Id der DeviceGroup zu liefern
     *
     * @param deviceGroup die zu speichernde DeviceGroup
     * @param modifier Modifizierer
     * @return die DeviceGroup Id
     */
    @TransactionAttribute(REQUIRED)
    public Long saveAndGetId(DeviceGroup deviceGroup, @ObscureToLog String modifier) {
        save(deviceGroup, modifier);
        // Flushing forces the insert to run now, so a generated ID is assigned before it is read;
        // without it the ID can still be null.
        em.flush();
        return deviceGroup.getDeviceGroupId();
    }

    /**
     * Loescht eine DeviceGroup, wenn dieser keine Devices mehr zugeordnet sind
     *
     * In einer Transaktion muss die zu loeschende Gruppe explizit gemergt werden,
     * damit die Version geprueft werden kann
     *
     *
     * @param deviceGroup die zu loeschende DeviceGroup
     * @param modifier Modifizierer
     * @throws OperationFailedException falls die Objekte ihre Abhaengigkeiten noch nicht aufgeloest haben
     * @throws PersistenceOperationException falls ein Datenbank-Fehler auftritt
     * @throws javax.persistence.OptimisticLockException falls das Objekt nicht der aktuellsten Version entspricht
     * @throws ObjectNotFoundException falls keine Version auf dem Server gefunden wurde
     */
    @TransactionAttribute(REQUIRES_NEW)
    public void delete(DeviceGroup deviceGroup, @ObscureToLog String modifier) throws OperationFailedException, PersistenceOperationException, ConcurrentModificationException, ObjectNotFoundException {
        // The group is reloaded by ID in this new transaction, so the device check sees the stored
        // state, not the caller's copy.
        DeviceGroup deviceGroupToBeDeleted = getById(deviceGroup.getDeviceGroupId());

        // Deletion is refused while any device still belongs to the group; an empty or null device
        // set counts as empty.
        if (CollectionUtils.isEmpty(deviceGroupToBeDeleted.getDevices())) {
            // Merging with update info before removal lets the version be checked, so a stale
            // caller copy fails instead of deleting newer data.
            setUpdateInfoAndMerge(deviceGroupToBeDeleted, modifier);

            em.remove(deviceGroupToBeDeleted);
        } else {
            throw new OperationFailedException("could not delete devicegroup \"" + deviceGroupToBeDeleted + "\", group has devices");
        }
    }

    /**
     * Loescht eine DeviceGroup und ordnet die Geraete dieser gelöschten DeviceGroup einer anderen zu.
     *
     * @param oldDeviceGroup die zu loeschende DeviceGroup
     * @param newDeviceGroupId ID der DeviceGroup
     * @param customerId Customer ID
     * @param modifier Modififzierer
     * @throws PersistenceOperationException falls ein Datenbank-Fehler auftritt
     * @throws ObjectNotFoundException falls keine Version auf dem Server gefunden wurde
     * @throws javax.persistence.OptimisticLockException falls das Objekt nicht der aktuellsten Version entspricht
     * @throws OperationFailedException falls die Objekte ihre Abhaengigkeiten noch nicht aufgeloest haben
     * @throws ConcurrentModificationException falls der Datensatz in der Zwischenzeit veraendert wurde
     */
    @TransactionAttribute(REQUIRES_NEW)
    public void deleteWithMovingToOtherDeviceGroup(DeviceGroup oldDeviceGroup,
        Long newDeviceGroupId, Long customerId, @ObscureToLog String modifier) throws PersistenceOperationException,
        ConcurrentModificationException, ObjectNotFoundException, OperationFailedException {
        // Both groups are checked against the customer before any device is moved, so devices
        // cannot be moved into or out of another customer's group.
        DeviceGroup deviceGroupToBeDeleted = getByIdWithOwnerCheck(oldDeviceGroup.getDeviceGroupId(), customerId);

        // With a null target ID no devices are moved, and the following delete fails if the old
        // group still has devices.
        if (newDeviceGroupId != null) {
            DeviceGroup newDeviceGroup = getByIdWithOwnerCheck(newDeviceGroupId, customerId);
            // The bulk update bypasses the persistence context, so devices already loaded in this
            // transaction keep their old group until reloaded.
            em.createNamedQuery("DeviceGroup.update_devices_device_group")
                .setParameter("param1", newDeviceGroup)
                .setParameter("param2", oldDeviceGroup)
                .executeUpdate();
        }

        // Calling delete on this same bean is a plain Java call, so its REQUIRES_NEW does not
        // start a separate transaction here.
        delete(deviceGroupToBeDeleted, modifier);
    }

    /**
     * Loescht alle DeviceGroups die zu einem bestimmten Customer gehoeren
     *
     * @param customerId Customer ID
     */
    @TransactionAttribute(REQUIRED)
    public void deleteByCustomerId(Long customerId) {
        // The bulk delete runs straight against the database, skipping entity callbacks, cascades
        // and version checks.
        Query dgQuery = em.createNamedQuery("DeviceGroup.deleteByCustomerId");
        dgQuery.setParameter("customerId", customerId);
        dgQuery.executeUpdate();
    }

    /**
     * Ordnet eine Liste von Device Groups einem bestimmten ComplianceCriteriaSet des Mitarbeitermodus zu.
     * @param deviceGroupIds Liste von IDs der DeviceGroups
     * @param complianceCriteriaSetId ID des ComplianceCriteriaSets
     * @param customerId Customer ID
     * @throws PersistenceOperationException  falls ein Datenbank-Fehler auftritt
     * @throws SecurityException falls das ComplianceCriteriaSet keinen zu dem Customer gehoerigen Eintrag besitzt
     */
    @TransactionAttribute(REQUIRES_NEW)
    public void changeEmployeeComplianceCriteraSet(List<Long> deviceGroupIds, Long complianceCriteriaSetId, Long customerId) throws PersistenceOperationException, SecurityException {
        // getReference may return an unloaded proxy; reading the customer below loads it, and a
        // missing set then fails there rather than here.
        ComplianceCriteriaSet tmpComplianceCriteriaSet = em.getReference(ComplianceCriteriaSet.class, complianceCriteriaSetId);

        // The set must belong to the given customer before any group is changed, so groups never
        // point to another customer's set.
        if (!tmpComplianceCriteriaSet.getCustomer().getCustomerId().equals(customerId)) {
            throw new SecurityException("cannot load complianceCriteriaSet for foreign customer id");
        }

        for (Long deviceGroupId : deviceGroupIds) {
            DeviceGroup tmpDeviceGroup = null;
            try {
                tmpDeviceGroup = em.getReference(DeviceGroup.class, deviceGroupId);
            } catch (EntityNotFoundException e) {
                continue; // device group not available
            }
            if (!tmpDeviceGroup.getCustomer().getCustomerId().equals(customerId)) {
                throw new SecurityException("cannot change devicegroup for foreign customer id");
            }
            // No explicit save is needed; the managed entity is written when this REQUIRES_NEW
            // transaction commits.
            tmpDeviceGroup.setEmployeeComplianceCriteriaSet(tmpComplianceCriteriaSet);
        }
    }

    /**
     * Ordnet eine Liste von Device Groups einem bestimmten ComplianceCriteriaSet des Managed Modus zu.
     * @param deviceGroupIds Liste von IDs der DeviceGroups
     * @param complianceCriteriaSetId ID des ComplianceCriteriaSets
     * @param customerId Customer ID
     * @throws SecurityException falls das ComplianceCriteriaSet keinen zu dem Customer gehoerigen Eintrag besitzt; falls
     * die DeviceGroup keinen Eintrag fuer diesen Kunden besitzt
     * @throws PersistenceOperationException falls ein Datenbank-Fehler auftritt
     */
    @TransactionAttribute(REQUIRES_NEW)
    public void changeCorporateComplianceCriteraSet(List<Long> deviceGroupIds, Long complianceCriteriaSetId, Long customerId) throws SecurityException, PersistenceOperationException {
        ComplianceCriteriaSet tmpComplianceCriteriaSet = em.getReference(ComplianceCriteriaSet.class, complianceCriteriaSetId);
        // Same ownership rule as for the employee set: the set must belong to the calling
        // customer.
        if (!tmpComplianceCriteriaSet.getCustomer().getCustomerId().equals(customerId)) {
            throw new SecurityException("cannot load complianceCriteriaSet for foreing customer id");
        }

        for (Long deviceGroupId : deviceGroupIds) {
            DeviceGroup tmpDeviceGroup = null;
            try {
                tmpDeviceGroup = em.getReference(DeviceGroup.class, deviceGroupId);
            } catch (EntityNotFoundException e) {
                continue; // device group not available
            }
            // A group of another customer aborts the call, and the transaction is not committed
            // normally.
            if (!tmpDeviceGroup.getCustomer().getCustomerId().equals(customerId)) {
                throw new SecurityException("cannot change devicegroup for foreing customer id");
            }
            tmpDeviceGroup.setCorporateComplianceCriteriaSet(tmpComplianceCriteriaSet);
        }
    }

    /**
     * Listet alle {@link Customer}s auf,
     * deren AndroidAutoEnrollmentSettings die gegebene DeviceGroup referenzieren
     * @param dg die DeviceGroup
     * @return Liste von Customern; leer, wenn die DeviceGroup noch keine ID hat
     * @throws PersistenceOperationException falls ein Datenbank-Fehler auftritt
     */
    public List<Customer> getListOfAndroidAutoEnrollmentSettingsReferences(DeviceGroup dg) throws PersistenceOperationException {
        // A group without an ID was never stored, so nothing can reference it and no query is run.
        if (dg.getDeviceGroupId() == null) {
            return Collections.emptyList();
        }

        TypedQuery<Customer> tqCustomer = em.createNamedQuery("AndroidAutoEnrollmentSettings.selectAllByDevicegroup", Customer.class);
        tqCustomer.setParameter("param1", dg.getDeviceGroupId());
        return tqCustomer.getResultList();
    }

    /**
     * Liste der Customer, deren AppleDepEnrollmentProfile die gegebene DeviceGroup referenzieren.
     * @param dg die DeviceGroup
     * @return Liste von Customern
     * @throws PersistenceOperationException falls ein Datenbank-Fehler auftritt
     */
    public List<Customer> getListOfDepCustomerReferences(DeviceGroup dg) throws PersistenceOperationException {
        // An unsaved group cannot be referenced by any enrollment profile, so the query is
        // skipped.
        if (dg.getDeviceGroupId() == null) {
            return Collections.emptyList();
        }

        TypedQuery<Customer> tqCustomer = em.createNamedQuery("AppleDepProfile.selectAllByDevicegroup", Customer.class);
        tqCustomer.setParameter("deviceGroupId", dg.getDeviceGroupId());
        return tqCustomer.getResultList();
    }

    /**
     * Liest alle DeviceGroup-Entries eines bestimmten Customer aus
     *
     * @param customerId Customer ID
     * @return Liste von DeviceGroups
     * @throws PersistenceOperationException falls ein Datenbank-Fehler auftritt
     */
    @TransactionAttribute(SUPPORTS)
    public List<DeviceGroup> list(Long customerId) throws PersistenceOperationException {
        TypedQuery<DeviceGroup> tq = em.createNamedQuery("DeviceGroup.selectAll", DeviceGroup.class);
        tq.setParameter("param1", customerId);
        return tq.getResultList();
    }

    /**
     * Zaehlt die DeviceGroup-Entries eines bestimmten Customer
     *
     * @param customerId Customer ID
     * @return Anzahl der DeviceGroups
     * @throws PersistenceOperationException falls ein Datenbank-Fehler auftritt
     */
    public int countDeviceGroups(long customerId) throws PersistenceOperationException {
        TypedQuery<Number> tq = em.createNamedQuery("DeviceGroup.count", Number.class);
        tq.setParameter("param1", customerId);
        // The count comes back as a generic Number and is narrowed to int; counts above
        // Integer.MAX_VALUE would wrap.
        return tq.getSingleResult().intValue();
    }

    /**
     * Prueft, ob eine andere DeviceGroup mit dem selben Namen existiert
     * @param deviceGroup die DeviceGroup, deren Name und Customer gesucht werden
     * @return Liste von DeviceGroups mit dem gleichen Namen, falls bereits existent
     * @throws PersistenceOperationException falls ein Datenbank-Fehler auftritt
     */
    @TransactionAttribute(NOT_SUPPORTED)
    public List<DeviceGroup> loadDeviceGroupByNameAndCustomer(DeviceGroup deviceGroup) throws PersistenceOperationException {
        TypedQuery<DeviceGroup> tq = em.createNamedQuery("DeviceGroup.selectByName", DeviceGroup.class);
        tq.setParameter("param1", deviceGroup.getName());
        // The group must have a customer; a null customer fails here with a NullPointerException
        // before the query runs.
        tq.setParameter("param2", deviceGroup.getCustomer().getCustomerId());

        return tq.getResultList();

    }

    /**
     * Listet alle DeviceGroups auf, welche das gegebene Identifier zugewiesen haben
     *
     * @param identifier das identifier
     * @param currentCustomerId the current customer id
     * @return liste von DeviceGroups mit diesem identifier, nie null
     */
    public List<DeviceGroup> listDeviceGroupsByInstallProfileIdentifier(String identifier, Long currentCustomerId) {
        TypedQuery<DeviceGroup> tq = em.createNamedQuery("DeviceGroup.select_by_installed_profile_identifier", DeviceGroup.class);
        tq.setParameter("param1", currentCustomerId);
        tq.setParameter("param2", identifier);
        return tq.getResultList();
    }

    // Tells the generic base DAO which entity class its lookups by ID work on.
    @Override
    protected Class<DeviceGroup> getType() {
        return DeviceGroup.class;
    }

    public List<ObjectIdNameDTO> listIdNameByCustomerId(Long customerId) {
        TypedQuery<ObjectIdNameDTO> tq = em.createNamedQuery("DeviceGroup.select_id_name_by_customer_id", ObjectIdNameDTO.class);
        tq.setParameter("param1", customerId);
        return tq.getResultList();
    }

    public List<String> listNameByCustomerIdAndUpdateDateNotNull(Long customerId) {
        TypedQuery<String> tq = em.createNamedQuery("DeviceGroup.select_name_by_customer_id" , String.class);
        tq.setParameter("param1", customerId);
        return tq.getResultList();
    }

    public List<Long> listDeviceGroupIdsByCustomerIdAndAutoEnrollmentEnabled(Long customerId, boolean autoEnrollmentEnabled) {
        TypedQuery<Long> tq = em.createNamedQuery("DeviceGroup.select_id_name_by_customer_id_and_autoenrollmentenabled", Long.class);
        tq.setParameter("param1", customerId);
        tq.setParameter("param2", autoEnrollmentEnabled);
        return tq.getResultList();
    }

    public List<String> listNameByCustomerAndDeviceGroupNames(Long customerId, List<String> deviceGroupNames) {
        // An empty or null name list returns early, because an IN clause with an empty list is not
        // valid in many databases.
        if (CollectionUtils.isEmpty(deviceGroupNames)) {
            return Collections.emptyList();
        }
        TypedQuery<String> tq = em.createNamedQuery("DeviceGroup.select_name_by_customer_id_and_in_device_group_names" ,String.class);
        tq.setParameter("param1", customerId);
        tq.setParameter("param2", deviceGroupNames);
        return tq.getResultList();
    }
}
