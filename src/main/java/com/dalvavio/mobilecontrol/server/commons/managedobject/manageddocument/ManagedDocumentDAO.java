/*
 * Stateless EJB that stores and queries ManagedDocument entities on top of
 * AbstractManagedObjectDAO, supplying the entity type, the single-object and list query names and
 * the managed object type that the base class asks for. By default its methods run with no
 * transaction; save, deleteDeviceGroupRelByCustomerIds and
 * getDocByCustomerIdAndManagedObjectPropertyKeyAndValue declare REQUIRED. save does its own
 * per-customer name check through listByName, so validateUniqueness is empty and
 * getQueryForUniquenessValidation throws. Every call passes through the debug and DAO exception
 * interceptors.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject.manageddocument;

import com.dalvavio.mobilecontrol.server.commons.centralexport.NameCheckDTO;
import com.dalvavio.mobilecontrol.server.commons.centralexport.ObjectIdNameDTO;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DaoExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ObscureToLog;
import com.dalvavio.mobilecontrol.server.commons.managedobject.AbstractManagedObjectDAO;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectUtils;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.FileSegment;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.NoResultException;
import javax.persistence.NonUniqueResultException;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

import org.apache.commons.collections4.CollectionUtils;
import org.jboss.logging.Logger;

@Stateless
@TransactionAttribute(value = TransactionAttributeType.NOT_SUPPORTED)
@Interceptors(value = {DebugMethodCallInterceptor.class, DaoExceptionInterceptor.class})
public class ManagedDocumentDAO extends AbstractManagedObjectDAO<ManagedDocument> {

	private final static Logger LOGGER_SUB = Logger.getLogger(ManagedDocumentDAO.class);

	public ManagedDocumentDAO() {
		super();
	}


	// Any call throws IllegalAccessError, which is an Error rather than an exception, so a generic
	// duplicate path fails for documents.
	@Override
	public ManagedDocument duplicate(Long objectId, Long customerId, @ObscureToLog String modifier) {
		throw new IllegalAccessError("duplicate is not implemented for managed documents");
	}


	// Inserts when the document has no id and merges otherwise; in both cases another document of
	// the same customer with the same name raises NonUniqueResultException, and a revision is
	// recorded through managedObjectHandlerBean.
	@Override
	@TransactionAttribute(value = TransactionAttributeType.REQUIRED)
	public ManagedDocument save(ManagedDocument object, @ObscureToLog String modifier) throws
			PersistenceOperationException,
			NonUniqueException, ConcurrentModificationException, ObjectNotFoundException {

		// The file segment is taken off the document and handed with it to s3ObjectDAO before the
		// name check or any database write.
		FileSegment fileSegment = ManagedObjectUtils.removeFileSegments(object);
		s3ObjectDAO.saveS3ObjectFromManagedObject(object, fileSegment);
		// Looks up same-named documents of the document's customer; getCustomer() must not be null
		// here.
		List<ManagedDocument> checkResult = listByName(object);

		// A null id means a new document, so any same-named match for this customer rejects it.
		if (object.getManagedObjectId() == null) {
			if (CollectionUtils.isNotEmpty(checkResult)) {
				throw new NonUniqueResultException("a document with name \"" + object.getName() + "\" already exists for this customer");
			}
			LOGGER_SUB.info("save new " + object);
			setInsertInfo(object, modifier);
			em.persist(object);
			managedObjectHandlerBean.createPersistRevision(object);
			return object;
		}

		// An update passes only if every match is the document itself; for example, renaming
		// document 12 to "Manual" while document 15 already has that name throws, while saving 12
		// under its own name matches only 12 and passes.
		for (ManagedDocument documentToCompare : checkResult) {
			if (!documentToCompare.getManagedObjectId().equals(object.getManagedObjectId())) {
				throw new NonUniqueResultException("a document with name \"" + object.getName() + "\" already exists");
			}
		}

		LOGGER_SUB.info("update " + object);
		// merge returns a managed copy while the argument stays detached, so validation, update
		// info and the revision all act on the copy, and callers must use the returned instance.
		ManagedDocument mergedManagedObject = em.merge(object);
		validateUpdateManagedObject(mergedManagedObject);
		setUpdateInfo(mergedManagedObject, modifier);
		managedObjectHandlerBean.createUpdateRevision(mergedManagedObject);
		return mergedManagedObject;
	}

	// Binds the property key, the value, the managedDocument type and the customer id as param1 to
	// param4 of a query declared on ManagedObjectProperty, so results come back typed as
	// ManagedObject.
	@SuppressWarnings("unchecked")
	public List<ManagedObject> listByProperty(Long customerId, String propKey,
											  String propValue) throws PersistenceOperationException {

		TypedQuery<ManagedObject> tq = em.createNamedQuery("ManagedObjectProperty" + ".GetManagedObjectByNameAndValue", ManagedObject.class);
		tq.setParameter("param1", propKey);
		tq.setParameter("param2", propValue);
		tq.setParameter("param3", ManagedObjectType.managedDocument);
		tq.setParameter("param4", customerId);
		return tq.getResultList();
	}

	// Returns the distinct non-null categories of the customer's documents, sorted alphabetically.
	@SuppressWarnings("unchecked")
	public List<String> listCategoriesByCustomer(Long customerId) throws
			PersistenceOperationException {

		TypedQuery<String> tq = em.createNamedQuery(ManagedDocument.NQ_SELECT_ALL_CATEGORY_FOR_CUSTOMER, String.class);
		tq.setParameter("param1", customerId);
		return tq.getResultList();
	}

	@SuppressWarnings("unchecked")
	public List<ManagedDocument> listByName(ManagedDocument object) throws
			PersistenceOperationException {
		TypedQuery<ManagedDocument> tq = em.createNamedQuery(ManagedDocument.NQ_GET_BY_NAME, ManagedDocument.class);
		tq.setParameter("param1", object.getName());
		tq.setParameter("param2", object.getCustomer().getCustomerId());
		return tq.getResultList();
	}

	// Bulk-deletes the document to device group links for every device group owned by any listed
	// customer; JPA requires an active transaction for executeUpdate, which is why this method
	// declares REQUIRED.
	@TransactionAttribute(value = TransactionAttributeType.REQUIRED)
	public void deleteDeviceGroupRelByCustomerIds(List<Long> customerIds) {
		Query q = em.createNamedQuery(ManagedDocumentDeviceGroupRel.NQ_DELETE_DEVICEGROUP_REL_BY_CUSTOMER_IDS);
		q.setParameter("param1", customerIds);
		q.executeUpdate();
	}

	// Unlike the base list query, this one and those below scope by the assignedCustomers
	// collection.
	public List<ObjectIdNameDTO> listIdNameByCustomer(Long customerId) {
		TypedQuery<ObjectIdNameDTO> tq = em.createNamedQuery(ManagedDocument.NQ_SELECT_ID_NAME_BY_ASSIGNEDCUSTOMERS, ObjectIdNameDTO.class);
		tq.setParameter("param1", customerId);
		return tq.getResultList();
	}

	public List<String> listNamesByCustomerId(Long customerId) {
		TypedQuery<String> tq = em.createNamedQuery(ManagedDocument.NQ_SELECT_NAME_BY_ASSIGNEDCUSTOMERS, String.class);
		tq.setParameter("param1", customerId);
		return tq.getResultList();

	}

	// A null or empty name list returns an empty list without querying, so the IN clause never
	// receives an empty collection.
	public List<NameCheckDTO> listNameCustomerIdByNames(Long customerId, List<String> docNames) {
		if(CollectionUtils.isEmpty(docNames)){
			return Collections.emptyList();
		}
		TypedQuery<NameCheckDTO> tq = em.createNamedQuery(ManagedDocument.NQ_SELECT_NAME_CUSTOMERID_BY_ASSIGNEDCUSTOMERS_AND_NAMES , NameCheckDTO.class);
		tq.setParameter("param1", customerId);
		tq.setParameter("param2", docNames);
		return tq.getResultList();

	}

	// A COUNT query always returns one row, so getSingleResult yields 0 rather than throwing when
	// no document is assigned.
	public long countByAssignedCustomers(Long customerId) {
		TypedQuery<Long> tq = em.createNamedQuery(ManagedDocument.NQ_COUNT_BY_ASSIGNEDCUSTOMERS, Long.class);
		tq.setParameter("param1", customerId);
		return tq.getSingleResult();
	}

	@Override
	protected Class<ManagedDocument> getType() {
		return ManagedDocument.class;
	}

	// NQ_GET takes the document id as param1 and the customer id as param2.
	@Override
	protected String getSingleObjectQuery() {
		return ManagedDocument.NQ_GET;
	}

	@Override
	protected String getListQuery() {
		return ManagedDocument.NQ_SELECT_ALL_FOR_CUSTOMER;
	}

	@Override
	protected ManagedObjectType getManagedObjectType() {
		return ManagedObjectType.managedDocument;
	}

	// Left empty because save does its own name check.
	@Override
	public void validateUniqueness(ManagedDocument profile) {

	}

	// Any call throws, since save never uses a uniqueness query.
	@Override
	protected String getQueryForUniquenessValidation() {
		throw new UnsupportedOperationException("ManagedDocumentDAO has its own save method" +
				".");
	}

	// Returned documents have their managedObjectProperties already loaded by the fetch join in
	// the query.
	public List<ManagedDocument> listByAssignedCustomersAndPropertyExists(Long customerId, String key) {
		TypedQuery<ManagedDocument> tq = em.createNamedQuery(ManagedDocument.NQ_SELECT_BY_ASSIGNEDCUSTOMERS_AND_PROPERTYKEY_EXIST, ManagedDocument.class);
		tq.setParameter("param1", customerId);
		tq.setParameter("param2", key);
		return tq.getResultList();
	}

	// No match gives Optional.empty(); more than one match throws NonUniqueResultException from
	// getSingleResult, which is not caught here.
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public Optional<ManagedDocument> getDocByCustomerIdAndManagedObjectPropertyKeyAndValue(Long customerId, String propertyKey, String value) {
		TypedQuery<ManagedDocument> tq = em.createNamedQuery(ManagedDocument.NQ_SELECT_BY_ASSIGNEDCUSTOMERS_AND_PROPERTYKEY_AND_VALUE, ManagedDocument.class);
		tq.setParameter("param1", customerId);
		tq.setParameter("param2", propertyKey);
		tq.setParameter("param3", value);
		try {
			return Optional.of(tq.getSingleResult());
		} catch (NoResultException e) {
			return Optional.empty();
		}

	}
}
