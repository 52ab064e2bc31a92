/*
 * JPA entity for an Android IoT policy: a managed object whose content lives in an attached
 * MdmFile, and whose androidIotPolicyIdentifier links it to the identifier inside that profile
 * file. Its named queries let the DAO fetch policies either by assignment to a customer, through
 * ManagedObjectCustomerRel, or by owning customer, and delete them in bulk by owner.
 * AndroidIotPolicyListener copies audit names onto the file before insert and update.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject.androidiotpolicy;

import com.dalvavio.mobilecontrol.server.commons.managedobject.IsProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectType;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFile;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.EntityListeners;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

@Entity
@EntityListeners(AndroidIotPolicyListener.class)
@DiscriminatorValue(value = "8")
@Table(name = "androidiotpolicy")
@NamedQueries({
    // NQ_SELECT_ALL_FOR_CUSTOMER, NQ_GET and NQ_SELECT_POLICIES_BY_NAME match policies assigned to
    // the customer parameter via ManagedObjectCustomerRel, while NQ_GET_OWNED matches only the
    // customer stored on the policy itself. The list query uses LEFT JOIN FETCH on mdmFile, so
    // policies without a file still appear. The bulk DELETE runs as a JPQL statement, which
    // bypasses entity listeners and cascades.
    @NamedQuery(
        name = AndroidIotPolicy.NQ_SELECT_ALL_FOR_CUSTOMER,
        query = "SELECT this From AndroidIotPolicy this "
            + "LEFT JOIN FETCH this.mdmFile "
            + "WHERE this.managedObjectId in (Select rel.id.managedObjectId from ManagedObjectCustomerRel rel where rel.id.customerID=:param1) "
            + "order by this.name"),
    @NamedQuery(
        name = AndroidIotPolicy.NQ_GET,
        query = "SELECT this From AndroidIotPolicy this "
            + "where this.managedObjectId=:param1 "
            + "and this.managedObjectId in (Select rel.id.managedObjectId from ManagedObjectCustomerRel rel where rel.id.customerID=:param2)"),
    @NamedQuery(
        name = AndroidIotPolicy.NQ_GET_OWNED,
        query = "SELECT this From AndroidIotPolicy this "
            + "where this.managedObjectId=:param1 "
            + "and this.customer.customerId=:param2"),
    @NamedQuery(
        name = AndroidIotPolicy.NQ_SELECT_POLICIES_BY_NAME,
        query = "SELECT this From AndroidIotPolicy this "
            + "where this.name=:param1 "
            + "and this.managedObjectId in (Select rel.id.managedObjectId from ManagedObjectCustomerRel rel where rel.id.customerID=:param2)"),
    @NamedQuery(
        name = AndroidIotPolicy.NQ_DELETE_MO_BY_CUSTOMER_ID_LIST,
        query = "DELETE FROM AndroidIotPolicy mo "
            + "WHERE mo.customer.customerId IN :customerIdList") })
public class AndroidIotPolicy extends ManagedObject implements IsProfile {
    private static final long serialVersionUID = 4569181952633095328L;

    public static final String NQ_SELECT_ALL_FOR_CUSTOMER = "AndroidIotPolicy.select_all_for_customer";
    public static final String NQ_GET = "AndroidIotPolicy.get";
    public static final String NQ_SELECT_POLICIES_BY_NAME = "AndroidIotPolicy.select_policies_by_name";
    public static final String NQ_DELETE_MO_BY_CUSTOMER_ID_LIST = "AndroidIotPolicy.deleteByCustomerIdList";
    public static final String NQ_GET_OWNED = "AndroidIotPolicy.get_owned";

    public static final String MANAGED_OBJECT_TYPE_ANDROIDIOTPOLICY = "androidIotPolicy";

    // Cascades persist, detach, merge and refresh but not remove, so deleting a policy through the
    // EntityManager does not delete its file.
    @OneToOne(cascade = {CascadeType.PERSIST, CascadeType.DETACH, CascadeType.MERGE, CascadeType.REFRESH},
              targetEntity = MdmFile.class)
    private MdmFile mdmFile;

    /**
     * The attribute androidIotPolicyIdentifier of the 'android iot policy' class is
     * used to store the identifier from the corresponding profile file.
     */
    @Column(name = "androidiotpolicyidentifier", nullable = false)
    @NotNull
    @Size(max = 255)
    private String androidIotPolicyIdentifier;

    // Every instance starts typed as androidIotPolicy; the DAO's duplicate method then sets the
    // original's type on its copy.
    public AndroidIotPolicy() {
        setManagedObjectType(ManagedObjectType.androidIotPolicy);
    }

    @Override
    public MdmFile getMdmFile() {
        return mdmFile;
    }

    @Override
    public void setMdmFile(MdmFile mdmFile) {
        this.mdmFile = mdmFile;
    }

    public String getAndroidIotPolicyIdentifier() {
        return this.androidIotPolicyIdentifier;
    }

    public void setAndroidIotPolicyIdentifier(String androidIotPolicyIdentifier) {
        this.androidIotPolicyIdentifier = androidIotPolicyIdentifier;
    }

    // Appends each optional part only when it is non-null. A policy with file 5 and identifier abc
    // gives "AndroidIotPolicy [" + super.toString() + "mdmFileId=5,
    // androidIotPolicyIdentifier=abc]".
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("AndroidIotPolicy [");
        builder.append(super.toString());
        if (mdmFile != null) {
            builder.append("mdmFileId=");
            builder.append(mdmFile.getMdmFileId());
            builder.append(", ");
        }

        if (androidIotPolicyIdentifier != null) {
            builder.append("androidIotPolicyIdentifier=");
            builder.append(androidIotPolicyIdentifier);
        }

        builder.append("]");
        return builder.toString();
    }

    // The platform is fixed for every instance and does not depend on stored data.
    @Override
    public OsPlatform getOsPlatform() {
        return OsPlatform.androidiot;
    }
}
