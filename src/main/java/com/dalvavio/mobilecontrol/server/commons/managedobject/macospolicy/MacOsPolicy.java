/*
 * JPA entity for a macOS policy, stored as a ManagedObject subtype in the macospolicy table under
 * discriminator value 10. It holds a policy type, a policy identifier and a one-to-one MdmFile.
 * Its named queries find policies either visible to a customer through the
 * ManagedObjectCustomerRel link table or owned through the customer field. The constructor tags
 * every instance as macosPolicy, and getOsPlatform reports macos.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject.macospolicy;

import com.dalvavio.mobilecontrol.server.commons.managedobject.IsProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectType;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFile;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;

import javax.persistence.Basic;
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

/**
 * Persistent class of a macOsPolicy
 * 
 * 
 */
@Entity
@EntityListeners(MacOsPolicyListener.class)
@DiscriminatorValue("10")
@Table(name = "macospolicy")
@NamedQueries({
        @NamedQuery(name = MacOsPolicy.NQ_SELECT_ALL_FOR_CUSTOMER,
                query = "SELECT this From MacOsPolicy this LEFT JOIN FETCH this.mdmFile "
                        + "where this.managedObjectId in (Select rel.id.managedObjectId from ManagedObjectCustomerRel rel where rel.id.customerID=:param1) "
                        + "order by this.name"),
        @NamedQuery(name = MacOsPolicy.NQ_SELECT_ALL_FOR_CUSTOMER_BY_TYPE,
                query = "SELECT this From MacOsPolicy this "
                        + "where this.managedObjectId in (Select rel.id.managedObjectId from ManagedObjectCustomerRel rel where rel.id.customerID=:param1) "
                        + "and this.macOsPolicyType in :param2 " + "order by this.name"),
        @NamedQuery(name = MacOsPolicy.NQ_GET,
                query = "SELECT this From MacOsPolicy this where this.managedObjectId=:param1 and this.managedObjectId in (Select rel.id.managedObjectId from ManagedObjectCustomerRel rel where rel.id.customerID=:param2)"),
        @NamedQuery(name = MacOsPolicy.NQ_GET_BY_POLICY_ID,
                query = "SELECT this From MacOsPolicy this where this.macOsPolicyIdentifier=:param1 and this.managedObjectId in (Select rel.id.managedObjectId from ManagedObjectCustomerRel rel where rel.id.customerID=:param2)"),
        @NamedQuery(name = MacOsPolicy.NQ_GET_BY_NAME,
                query = "SELECT this From MacOsPolicy this where this.name=:param1 and this.managedObjectId in (Select rel.id.managedObjectId from ManagedObjectCustomerRel rel where rel.id.customerID=:param2)"),
        @NamedQuery(name = MacOsPolicy.NQ_GET_OWNED,
                query = "SELECT this From MacOsPolicy this where this.managedObjectId=:param1 and this.customer.customerId=:param2"),
        @NamedQuery(name = MacOsPolicy.NQ_SELECT_BY_CUSTOMER_ID_AND_PROPERTY_NOT_EXISTS,
                query = "SELECT this FROM MacOsPolicy this WHERE this.customer.customerId=:param1 AND NOT EXISTS (SELECT prop.id.propertyKey FROM ManagedObjectProperty prop WHERE prop.id.managedObjectId=this.managedObjectId AND prop.id.propertyKey=:param2)"),
        @NamedQuery(name = MacOsPolicy.NQ_SELECT_ID_PROFILEIDENTIFIER_BY_ASSIGNED_CUSTOMER,
                query = "SELECT new com.dalvavio.mobilecontrol.server.commons.centralexport.ObjectIdNameDTO(p.managedObjectId, p.macOsPolicyIdentifier) FROM MacOsPolicy p LEFT JOIN p.assignedCustomers ac WHERE ac.customerId=:param1"),
        @NamedQuery(name = MacOsPolicy.NQ_SELECT_NAME_IDENTIFIER_BY_ASSIGNED_CUSTOMER,
                query = "SELECT p.name, p.macOsPolicyIdentifier FROM MacOsPolicy p LEFT JOIN p.assignedCustomers ac WHERE ac.customerId=:param1")
})
public class MacOsPolicy extends ManagedObject implements IsProfile {

    private static final long serialVersionUID = -7899894279592920711L;

    // Takes param1 as the customer id and orders results by name. LEFT JOIN FETCH loads mdmFile in
    // the same query and still returns policies that have no file.
    public static final String NQ_SELECT_ALL_FOR_CUSTOMER = "MacOsPolicy.select_all_for_customer";

    // Here param2 is a collection of MacOsPolicyType values. Unlike the query above, mdmFile is
    // not fetched.
    public static final String NQ_SELECT_ALL_FOR_CUSTOMER_BY_TYPE = "MacOsPolicy.select_all_for_customer_by_type";

    // Takes param1 as the object id and param2 as the customer id. The result is empty when the
    // policy is not linked to that customer.
    public static final String NQ_GET = "MacOsPolicy.get";

    // Matches on macOsPolicyIdentifier for a linked customer. No uniqueness is declared here, so
    // more than one row can match.
    public static final String NQ_GET_BY_POLICY_ID = "MacOsPolicy.get_by_policyId";

    // Same visibility rule as NQ_GET, but the query matches on the name.
    public static final String NQ_GET_BY_NAME = "MacOsPolicy.get_by_name";

    // Takes param1 as the owning customer id and param2 as a property key. It returns that
    // customer's own policies that have no property row under that key.
    public static final String NQ_SELECT_BY_CUSTOMER_ID_AND_PROPERTY_NOT_EXISTS = "MacOsPolicy.select_by_customer_id_and_property_not_exists";

    // Builds one ObjectIdNameDTO per row from the policy id and its identifier. Because the WHERE
    // clause tests ac, the left join acts as an inner join and keeps only policies assigned to
    // param1.
    public static final String NQ_SELECT_ID_PROFILEIDENTIFIER_BY_ASSIGNED_CUSTOMER = "MacOsPolicy.select_id_profileidentifier_by_assigned_customer";

    // Returns Object[] rows of name and identifier for policies assigned to param1.
    public static final String NQ_SELECT_NAME_IDENTIFIER_BY_ASSIGNED_CUSTOMER = "MacOsPolicy.select_name_identifier_by_assigned_customer";

    // Checks the owning customer field rather than the link table, so customers that only have the
    // policy assigned do not match.
    public static final String NQ_GET_OWNED = "MacOsPolicy.get_owned";

    // Not null is set only on the column, with no @NotNull, so a missing type is caught by the
    // database, not by bean validation.
    @Basic
    @Column(name = "macospolicytype", nullable = false)
    private MacOsPolicyType macOsPolicyType;

    // REMOVE is not in the cascade list. Saving or merging a policy carries over to its file, but
    // deleting the policy leaves the file in place.
    @OneToOne(cascade = { CascadeType.PERSIST, CascadeType.DETACH, CascadeType.MERGE, CascadeType.REFRESH }, targetEntity = MdmFile.class)
    private MdmFile mdmFile;

    // Bean validation rejects null or values longer than 255 characters before the column's own
    // not-null rule applies.
    @Column(name = "macospolicyidentifier", nullable = false)
    @NotNull
    @Size(max = 255)
    private String macOsPolicyIdentifier;

    public MacOsPolicy() {
        super();
        // Also runs when JPA creates instances, so loaded policies carry this type too.
        setManagedObjectType(ManagedObjectType.macosPolicy);
    }

    public MacOsPolicyType getMacOsPolicyType() {
        return macOsPolicyType;
    }

    public void setMacOsPolicyType(MacOsPolicyType macOsPolicyType) {
        this.macOsPolicyType = macOsPolicyType;
    }

    @Override
    public MdmFile getMdmFile() {
        return mdmFile;
    }

    @Override
    public void setMdmFile(MdmFile mdmFile) {
        this.mdmFile = mdmFile;
    }

    public String getMacOsPolicyIdentifier() {
        return macOsPolicyIdentifier;
    }

    public void setMacOsPolicyIdentifier(String macOsPolicyIdentifier) {
        this.macOsPolicyIdentifier = macOsPolicyIdentifier;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("MacOsPolicy [");
        // Each field is added only when it is not null. For example, type T with identifier "a"
        // and no file gives "MacOsPolicy [<super>macOsPolicyType=T, macOsPolicyIdentifier=a]".
        builder.append(super.toString());
        if (macOsPolicyType != null) {
            builder.append("macOsPolicyType=");
            builder.append(macOsPolicyType);
            builder.append(", ");
        }
        if (mdmFile != null) {
            builder.append("mdmFileId=");
            // Only the file's id is printed, not the whole file.
            builder.append(mdmFile.getMdmFileId());
            builder.append(", ");
        }
        if (macOsPolicyIdentifier != null) {
            builder.append("macOsPolicyIdentifier=");
            builder.append(macOsPolicyIdentifier);
        }
        builder.append("]");
        return builder.toString();
    }

    @Override
    public OsPlatform getOsPlatform() {
        // This value is fixed for the class and does not depend on the policy type.
        return OsPlatform.macos;
    }
}
