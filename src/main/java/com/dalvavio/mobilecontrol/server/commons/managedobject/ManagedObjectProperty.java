/*
 * Maps one key/value property of a managed object to a row whose composite key is the owning
 * object's id plus the property key. The @MapsId relation fills the id part of that key from the
 * owner, so setting the owner and the key is enough to identify a row. The named queries find,
 * count, read and bulk-delete properties by key, value, customer or owning object. Lifecycle
 * callbacks copy the auditing user from the owning object onto the property before each insert,
 * update or remove.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject;

import com.dalvavio.mobilecontrol.server.commons.jpa.Base;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MapsId;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.PrePersist;
import javax.persistence.PreRemove;
import javax.persistence.PreUpdate;
import javax.persistence.Table;

/**
 * Rows are unique per (managedObjectId, propertyKey), so an object holds at most one value per
 * key.
 */
@Entity
@Table(name = "managedobjectproperty")
@NamedQueries( {
		// Matches key and value case-insensitively via lower(), within one object type and one
		// customer. For example, key "Color" with value "RED" matches a stored key "color" with
		// value "red".
		@NamedQuery(name = ManagedObjectProperty.NQ_GET_MANAGED_OBJECT_BY_NAME_AND_VALUE, query = "select this.managedObject from ManagedObjectProperty this "
				+ "where lower(this.id.propertyKey)=lower(:param1) and lower(this.value)=lower(:param2) and this.managedObject.managedObjectType=:param3 and this.managedObject.customer.customerId=:param4"),
		@NamedQuery(name = ManagedObjectProperty.NQ_COUNT_MANAGED_OBJECT_BY_PROPERTY_NAME_AND_VALUE, query = "select COUNT(distinct this.managedObject) from ManagedObjectProperty this "
				+ "where this.id.propertyKey in :param1 and lower(this.value)=lower(:param2) and this.managedObject.managedObjectType in :param3"),
		@NamedQuery(name = ManagedObjectProperty.NQ_COUNT_MANAGED_OBJECT_LIKE_PROPERTY_NAME_AND_VALUE, query = "select COUNT(distinct this.managedObject) from ManagedObjectProperty this "
				+ "where this.id.propertyKey in :param1 and this.value like :param2 and this.managedObject.managedObjectType in :param3"),
		@NamedQuery(name = ManagedObjectProperty.NQ_SELECT_MANAGED_OBJECTS_BY_PROPERTY_NAME_AND_VALUE, query = "select distinct this.managedObject from ManagedObjectProperty this "
				+ "where this.id.propertyKey in :param1 and lower(this.value)=lower(:param2) and this.managedObject.managedObjectType in :param3"),
		@NamedQuery(name = ManagedObjectProperty.NQ_SELECT_MANAGED_OBJECTS_LIKE_PROPERTY_NAME_AND_VALUE, query = "select distinct this.managedObject from ManagedObjectProperty this "
				+ "where this.id.propertyKey in :param1 and this.value like :param2 and this.managedObject.managedObjectType in :param3"),
		@NamedQuery(name = ManagedObjectProperty.NQ_SELECT_PROP_BY_ASSIGNEDCUSTOMERS_AND_PROPERTY_KEY, query = "SELECT DISTINCT prop FROM ManagedObjectProperty prop "
				+ "LEFT JOIN prop.managedObject.assignedCustomers ac "
				+ "WHERE ac.customerId=:param1 AND prop.id.propertyKey=:param2"),
		@NamedQuery(name = ManagedObjectProperty.NQ_DELETE_BY_CUSTOMER_ID, query = "DELETE FROM ManagedObjectProperty mop "
				+ "WHERE mop.id.managedObjectId in (SELECT mo.managedObjectId FROM ManagedObject mo WHERE mo.customer.customerId=:customerId)"),
		@NamedQuery(name = ManagedObjectProperty.NQ_DELETE_BY_CUSTOMER_AND_PROPERTYKEY, query = "DELETE FROM ManagedObjectProperty mop "
				+ "WHERE mop.id.managedObjectId in (SELECT mo.managedObjectId FROM ManagedObject mo WHERE mo.customer.customerId=:customerId) "
				+ "and mop.id.propertyKey=:param1"),
		@NamedQuery(name = ManagedObjectProperty.NQ_DELETE_BY_MANAGEDOBJECTID_AND_PROPERTYKEY, query = "DELETE FROM ManagedObjectProperty p WHERE p.id.propertyKey=:param1 AND p.id.managedObjectId=:param2"),
		@NamedQuery(name = ManagedObjectProperty.NQ_DELETE_BY_CUSTOMER_ID_LIST, query = "DELETE FROM ManagedObjectProperty mop "
				+ "WHERE mop.id.managedObjectId in (SELECT mo.managedObjectId FROM ManagedObject mo WHERE mo.customer.customerId IN :customerIdList)"),
		@NamedQuery(name = ManagedObjectProperty.NQ_DELETE_BY_CUSTOMER_ID_AND_KEY_LIKE, query = "DELETE FROM ManagedObjectProperty mop "
				+ "WHERE mop.id.managedObjectId IN (SELECT mo.managedObjectId FROM ManagedObject mo WHERE mo.customer.customerId IN :param1) AND mop.id.propertyKey LIKE :param2"),
		@NamedQuery(name = ManagedObjectProperty.NQ_SELECT_FOR_COPY_FROM_ADMIN, query = "SELECT mop FROM ManagedObjectProperty mop "
				+ "LEFT JOIN mop.managedObject mo "
				+ "WHERE mo.customer.customerId=:param1 AND mop.id.propertyKey IN :param2 AND mo.managedObjectId NOT IN :param3 AND TYPE(mo) IN :param4"),
		@NamedQuery(name = ManagedObjectProperty.NQ_SELECT_VALUE_BY_MANAGEDOBJECTID_AND_KEY, query = "SELECT mop.value FROM ManagedObjectProperty mop "
				+ "WHERE mop.id.managedObjectId = :param1 AND mop.id.propertyKey = :param2") })
public class ManagedObjectProperty extends Base implements IsProperty {

	private static final long serialVersionUID = 5550069192477255017L;

	// Names of the named queries above; callers pass these constants to createNamedQuery so the
	// strings stay in one place.
	public static final String NQ_GET_MANAGED_OBJECT_BY_NAME_AND_VALUE = "ManagedObjectProperty.GetManagedObjectByNameAndValue";
	public static final String NQ_COUNT_MANAGED_OBJECT_BY_PROPERTY_NAME_AND_VALUE = "ManagedObjectProperty.CountManagedObjectByPropertyNameAndValue";
	public static final String NQ_SELECT_MANAGED_OBJECTS_BY_PROPERTY_NAME_AND_VALUE = "ManagedObjectProperty.SelectManagedObjectsByPropertyNameAndValue";
	public static final String NQ_COUNT_MANAGED_OBJECT_LIKE_PROPERTY_NAME_AND_VALUE = "ManagedObjectProperty.CountManagedObjectLikePropertyNameAndValue";
	public static final String NQ_SELECT_MANAGED_OBJECTS_LIKE_PROPERTY_NAME_AND_VALUE = "ManagedObjectProperty.SelectManagedObjectsLikePropertyNameAndValue";
	public static final String NQ_SELECT_PROP_BY_ASSIGNEDCUSTOMERS_AND_PROPERTY_KEY = "ManagedObjectProperty.select_prop_by_assignedcustomers_and_property_key";
	public static final String NQ_DELETE_BY_CUSTOMER_ID = "ManagedObjectProperty.DeleteByCustomerId";
	public static final String NQ_DELETE_BY_CUSTOMER_AND_PROPERTYKEY = "ManagedObjectProperty.DeleteByCustomerAndPropertyKey";
	public static final String NQ_DELETE_BY_MANAGEDOBJECTID_AND_PROPERTYKEY = "ManagedObjectProperty.delete_by_managedobjectid_and_propertykey";
	public static final String NQ_DELETE_BY_CUSTOMER_ID_LIST = "ManagedObjectProperty.DeleteByCustomerIdList";
	public static final String NQ_DELETE_BY_CUSTOMER_ID_AND_KEY_LIKE = "ManagedObjectProperty.delete_by_customer_id_and_key_like";
	public static final String NQ_SELECT_FOR_COPY_FROM_ADMIN = "ManagedObjectProperty.select_for_copy_from_admin";
	public static final String NQ_SELECT_VALUE_BY_MANAGEDOBJECTID_AND_KEY = "ManagedObjectProperty.select_value_by_managedobjectid_and_key";

	@EmbeddedId
	private ManagedObjectPropertyPK id;

	// Allows long values, up to 100000 characters as declared for the column.
	@Column(name = "value", length = 100000)
	private String value;

	// Loaded eagerly, so the owner is present when the lifecycle callbacks below read its auditing
	// fields. updatable = false keeps a property from being moved to another object by an update.
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "managedobjectid", updatable = false)
	@MapsId("managedObjectId")
	private ManagedObject managedObject;

	public ManagedObjectPropertyPK getId() {
		return id;
	}

	public void setId(ManagedObjectPropertyPK id) {
		this.id = id;
	}

	@Override
	public String getValue() {
		return value;
	}

	@Override
	public void setValue(String value) {
		this.value = value;
	}

	// Returns null until a key has been set, since the composite id is created lazily.
	@Override
	public String getPropertyKey() {
		if (id == null) {
			return null;
		}
		return id.getPropertyKey();
	}

	// Creates the composite id on first use so a key can be set before the owner. The
	// managedObjectId part is filled through @MapsId from setManagedObject.
	@Override
	public void setPropertyKey(String propertyKey) {
		if (id == null) {
			id = new ManagedObjectPropertyPK();
		}
		id.setPropertyKey(propertyKey);
	}

	public ManagedObject getManagedObject() {
		return managedObject;
	}

	public void setManagedObject(ManagedObject managedObject) {
		this.managedObject = managedObject;
	}

	// On update or remove, records as updater the owner's updatedBy, or its insertedBy when the
	// owner was never updated. The owner must be set, or this throws a NullPointerException.
	@PreRemove
	@PreUpdate
	public void preUpdateManagedObjectProperty() {
		if (this.managedObject.getUpdatedBy() != null) {
			this.updatedBy = this.managedObject.getUpdatedBy();
		} else {
			this.updatedBy = this.managedObject.getInsertedBy();
		}

	}

	// Uses the same fallback for the inserting user: the owner's updatedBy if present, else its
	// insertedBy. The owner is typically new and has only insertedBy, or already exists and was
	// last changed by updatedBy.
	@PrePersist
	public void prePersistManagedObjectProperty() {
		if (this.managedObject.getUpdatedBy() != null) {
			this.insertedBy = this.managedObject.getUpdatedBy();
		} else {
			this.insertedBy = this.managedObject.getInsertedBy();
		}

	}

	// Prints only id and value and leaves the owning object out; each present part keeps a
	// trailing separator. For example, with both set, the result is "ManagedObjectProperty
	// [id=..., value=..., ]".
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("ManagedObjectProperty [");
		if (id != null) {
			builder.append("id=");
			builder.append(id);
			builder.append(", ");
		}
		if (value != null) {
			builder.append("value=");
			builder.append(value);
			builder.append(", ");
		}
		builder.append("]");
		return builder.toString();
	}

	// Exposes the owning managed object through the generic property interface.
	@Override
	public HasProperties getOwnerObject() {
		return getManagedObject();
	}

}
