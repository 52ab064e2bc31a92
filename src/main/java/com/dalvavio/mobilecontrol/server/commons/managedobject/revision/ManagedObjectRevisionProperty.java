/*
 * JPA entity holding one string property of a managed object revision, stored in table
 * managedobjectrevisionproperty under a composite key of revision id plus property key. The
 * @MapsId association copies the owning revision's id into that key, so a property only needs its
 * key set and its revision attached before it is persisted. Lifecycle callbacks copy the audit
 * user from the owning revision, and the named queries bulk-delete properties by customer, by
 * customer list, by revision ids, or by customer and managed object.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject.revision;

import com.dalvavio.mobilecontrol.server.commons.jpa.Base;
import com.dalvavio.mobilecontrol.server.commons.managedobject.HasProperties;
import com.dalvavio.mobilecontrol.server.commons.managedobject.IsProperty;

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

@Entity
@Table(name = "managedobjectrevisionproperty")
@NamedQueries({
        // These are bulk JPQL deletes, so under JPA they run without the entity lifecycle
        // callbacks below and leave already loaded instances in the persistence context unchanged.
        @NamedQuery(name = ManagedObjectRevisionProperty.NQ_DELETE_BY_CUSTOMER_ID,
                query = "DELETE FROM ManagedObjectRevisionProperty morp " +
                        "WHERE morp.id.managedObjectRevisionId IN" +
                        "(SELECT mor.managedObjectRevisionId " +
                        "FROM ManagedObjectRevision mor " +
                        "WHERE mor.customer.customerId=:customerId)"),
        @NamedQuery(name = ManagedObjectRevisionProperty.NQ_DELETE_MANAGEDOBJECTREVISIONPROPERTY_BY_REVISIONIDS,
                query = "DELETE FROM ManagedObjectRevisionProperty mopToDelete " +
                        "WHERE mopToDelete.id.managedObjectRevisionId IN :" + "param1"),
        @NamedQuery(name = ManagedObjectRevisionProperty.NQ_DELETE_BY_CUSTOMER_ID_LIST,
                query = "DELETE FROM ManagedObjectRevisionProperty morp " +
                        "WHERE morp.id.managedObjectRevisionId IN" +
                        "(SELECT mor.managedObjectRevisionId " +
                        "FROM ManagedObjectRevision mor " +
                        "WHERE mor.customer.customerId IN :customerIdList)"),
        @NamedQuery(name = ManagedObjectRevisionProperty.NQ_DELETE_BY_CUSTOMERID_AND_MANAGEDOBJECTID,
                query = "DELETE ManagedObjectRevisionProperty p " +
                        "WHERE p.id.managedObjectRevisionId IN (" +
                        "SELECT mor.managedObjectRevisionId FROM ManagedObjectRevision mor " +
                        "WHERE mor.managedObjectId=:" + "param2" +
                        " AND mor.customer.customerId=:" + "param1" + ")"),

})
public class ManagedObjectRevisionProperty extends Base implements IsProperty {

    /** Version for serialization. */
    private static final long serialVersionUID = 5550069192477255017L;

    public static final String NQ_DELETE_BY_CUSTOMER_ID = "ManagedObjectRevisionProperty.DeleteByCustomerId";
    public static final String NQ_DELETE_MANAGEDOBJECTREVISIONPROPERTY_BY_REVISIONIDS = "ManagedObjectRevisionProperty" +
            ".delete_managedobjectrevisionproperty_by_revisionids";
    public static final String NQ_DELETE_BY_CUSTOMER_ID_LIST = "ManagedObjectRevisionProperty.DeleteByCustomerIdList";
    public static final String NQ_DELETE_BY_CUSTOMERID_AND_MANAGEDOBJECTID = "ManagedObjectRevisionProperty.DeleteByCustomerIdAndManagedObjectId";


    // Composite key; its managedObjectRevisionId part is filled from managedObjectRevision through
    // @MapsId.
    @EmbeddedId
    private ManagedObjectRevisionPropertyPK id;

    // The large length allows long property values to fit the column.
    @Column(name = "value", length = 100000)
    private String value;

    // Loaded eagerly with the property, and the join column is excluded from updates, so a stored
    // property stays tied to its first revision.
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "managedobjectrevisionid", updatable = false)
    @MapsId("managedObjectRevisionId")
    private ManagedObjectRevision managedObjectRevision;

    public ManagedObjectRevisionPropertyPK getId() {
        return id;
    }

    public void setId(ManagedObjectRevisionPropertyPK id) {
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

    /**
     * {@inheritDoc}
     */
    @Override
    public String getPropertyKey() {
        // A property with no key yet reports a null key instead of failing.
        if (id == null) {
            return null;
        }
        return id.getPropertyKey();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setPropertyKey(String propertyKey) {

        // The key object is created on demand, so a key can be set before the revision is
        // attached; the revision id part is filled later from the association.
        if (id == null) {
            id = new ManagedObjectRevisionPropertyPK();
        }

        id.setPropertyKey(propertyKey);
    }


    public ManagedObjectRevision getManagedObjectRevision() {
        return managedObjectRevision;
    }

    public void setManagedObjectRevision(ManagedObjectRevision managedObjectRevision) {
        this.managedObjectRevision = managedObjectRevision;
    }

    /**
     * Takes the updating user from the owning revision.
     */
	@PreRemove
    @PreUpdate
    public void preUpdateManagedObjectRevisionProperty() {
        // Requires managedObjectRevision to be set, otherwise this throws NullPointerException;
        // the revision's last updater wins and its inserter is the fallback.
        if (this.managedObjectRevision.getUpdatedBy() != null) {
            this.updatedBy = this.managedObjectRevision.getUpdatedBy();
        } else {
            this.updatedBy = this.managedObjectRevision.getInsertedBy();
        }
    }

    /**
     * Takes the inserting user from the owning revision.
     */
	@PrePersist
    public void prePersistManagedObjectRevisionProperty() {
        // Also prefers the revision's updater over its inserter, so a property added to an already
        // updated revision is recorded as inserted by that updater.
        if (this.managedObjectRevision.getUpdatedBy() != null) {
            this.insertedBy = this.managedObjectRevision.getUpdatedBy();
        } else {
            this.insertedBy = this.managedObjectRevision.getInsertedBy();
        }
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ManagedObjectRevisionProperty [");
        // Null fields are skipped and the revision is never printed; the trailing separator stays,
        // e.g. value "x" with no id gives "ManagedObjectRevisionProperty [value=x, ]".
        if (this.id != null) {
            builder.append("id=");
            builder.append(this.id);
            builder.append(", ");
        }
        if (this.value != null) {
            builder.append("value=");
            builder.append(this.value);
            builder.append(", ");
        }
        builder.append("]");
        return builder.toString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public HasProperties getOwnerObject() {
        // The owner seen through IsProperty is the revision this property belongs to.
        return this.getManagedObjectRevision();
    }

}
