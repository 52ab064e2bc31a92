/*
 * JPA entity for a Chrome policy, stored in its own table and told apart by a discriminator value
 * shared with ChromePolicyRevision. It holds a policy type, a unique identifier string and one
 * MdmFile with the policy content. The named queries mostly decide visibility through the
 * ManagedObjectCustomerRel link table rather than through the owning customer.
 * ChromePolicyListener copies audit users onto the file before inserts and updates.
 * ChromePolicyDAO runs the queries through the NQ_ constants.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject.chromepolicy;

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
 * This class represents a Chrome policy. Holds an MdmFile and a enumeration type {@link ChromePolicyType}
 */

@Entity
@EntityListeners({ChromePolicyListener.class})
@DiscriminatorValue( "11" )
@Table(name = "chromepolicy")
@NamedQueries({
    // Visibility rules differ between queries. The select-all, by-type, get, by-policy-id and
    // by-name queries require the policy id to appear in ManagedObjectCustomerRel for the
    // customer. NQ_GET_OWNED and the property-not-exists query instead match the owning customer
    // field. The last query returns id and identifier pairs for policies whose assignedCustomers
    // include the customer. Select-all uses LEFT JOIN FETCH, so it loads the file in the same
    // query and still returns policies that have no file.
    @NamedQuery( name = ChromePolicy.NQ_SELECT_ALL_FOR_CUSTOMER, query = "SELECT this From ChromePolicy this LEFT JOIN FETCH this.mdmFile where this.managedObjectId in (Select rel.id.managedObjectId from ManagedObjectCustomerRel rel where rel.id.customerID=:param1) order by this.name" ),
    @NamedQuery( name = ChromePolicy.NQ_SELECT_ALL_FOR_CUSTOMER_BY_TYPE, query = "SELECT this From ChromePolicy this where this.managedObjectId in (Select rel.id.managedObjectId from ManagedObjectCustomerRel rel where rel.id.customerID=:param1) and this.chromePolicyType in :param2 order by this.name" ),
    @NamedQuery( name = ChromePolicy.NQ_GET, query = "SELECT this From ChromePolicy this where this.managedObjectId=:param1 and this.managedObjectId in (Select rel.id.managedObjectId from ManagedObjectCustomerRel rel where rel.id.customerID=:param2)" ),
    @NamedQuery( name = ChromePolicy.NQ_GET_BY_POLICY_ID, query = "SELECT this From ChromePolicy this where this.chromePolicyIdentifier=:param1 and this.managedObjectId in (Select rel.id.managedObjectId from ManagedObjectCustomerRel rel where rel.id.customerID=:param2)" ),
    @NamedQuery( name = ChromePolicy.NQ_GET_BY_NAME, query = "SELECT this From ChromePolicy this where this.name=:param1 and this.managedObjectId in (Select rel.id.managedObjectId from ManagedObjectCustomerRel rel where rel.id.customerID=:param2)" ),
    @NamedQuery( name = ChromePolicy.NQ_GET_OWNED, query = "SELECT this From ChromePolicy this where this.managedObjectId=:param1 and this.customer.customerId=:param2" ),
    @NamedQuery( name = ChromePolicy.NQ_SELECT_BY_CUSTOMER_ID_AND_PROPERTY_NOT_EXISTS, query = "SELECT this FROM ChromePolicy this WHERE this.customer.customerId=:param1 AND NOT EXISTS (SELECT prop.id.propertyKey FROM ManagedObjectProperty prop WHERE prop.id.managedObjectId=this.managedObjectId AND prop.id.propertyKey=:param2)" ),
    @NamedQuery( name = ChromePolicy.NQ_SELECT_ID_PROFILEIDENTIFIER_BY_ASSIGNED_CUSTOMER, query = "SELECT new com.dalvavio.mobilecontrol.server.commons.centralexport.ObjectIdNameDTO(p.managedObjectId, p.chromePolicyIdentifier) FROM ChromePolicy p LEFT JOIN p.assignedCustomers ac WHERE ac.customerId=:param1")
})
public class ChromePolicy extends ManagedObject implements IsProfile{

    private static final long serialVersionUID = 544880773760238250L;

    // Each constant must equal the name given in the matching @NamedQuery above, because callers
    // look queries up by these strings.
    public static final String NQ_SELECT_ALL_FOR_CUSTOMER = "ChromePolicy.select_all_for_customer";
    public static final String NQ_SELECT_ALL_FOR_CUSTOMER_BY_TYPE = "ChromePolicy.select_all_for_customer_by_type";
    public static final String NQ_GET = "ChromePolicy.get";
    public static final String NQ_GET_BY_POLICY_ID = "ChromePolicy.get_by_policyId";
    public static final String NQ_GET_BY_NAME = "ChromePolicy.get_by_name";
    public static final String NQ_SELECT_BY_CUSTOMER_ID_AND_PROPERTY_NOT_EXISTS = "ChromePolicy.select_by_customer_id_and_property_not_exists";
    public static final String NQ_SELECT_ID_PROFILEIDENTIFIER_BY_ASSIGNED_CUSTOMER = "ChromePolicy.select_id_profileidentifier_by_assigned_customer";
    public static final String NQ_GET_OWNED = "ChromePolicy.get_owned";


    // Non-nullable column; because ChromePolicyTypeConverter is declared with autoApply, this enum
    // is stored through that converter as a string rather than by ordinal.
    @Basic
    @Column( name = "chromepolicytype", nullable = false )
    private ChromePolicyType chromePolicyType;

    // The cascade set leaves out REMOVE, so persist, merge, detach and refresh pass on to the
    // file, but removing the policy does not remove its MdmFile.
    @OneToOne( cascade = {CascadeType.PERSIST, CascadeType.DETACH, CascadeType.MERGE, CascadeType.REFRESH}, targetEntity = MdmFile.class )
    private MdmFile mdmFile;

    // Bean Validation rejects a null value or one longer than 255 characters before the row is
    // written; ChromePolicyDAO.duplicate fills it with a random UUID.
    @Column( name = "chromepolicyidentifier", nullable = false )
    @NotNull
    @Size( max = 255 )
    private String chromePolicyIdentifier;

    // Set in the constructor, so every instance, including those JPA creates while loading rows,
    // reports the chromePolicy managed-object type.
    public ChromePolicy() {
        setManagedObjectType( ManagedObjectType.chromePolicy );
    }

    @Override
    public MdmFile getMdmFile() {
        return mdmFile;
    }

    @Override
    public void setMdmFile(MdmFile mdmFile) {
        this.mdmFile = mdmFile;
    }

    // Fixed value, not a stored column.
    @Override
    public OsPlatform getOsPlatform() {
        return OsPlatform.chrome;
    }

    public ChromePolicyType getChromePolicyType() {
        return chromePolicyType;
    }

    public void setChromePolicyType( ChromePolicyType chromePolicyType ) {
        this.chromePolicyType = chromePolicyType;
    }

    public String getChromePolicyIdentifier() {
        return chromePolicyIdentifier;
    }

    public void setChromePolicyIdentifier( String chromePolicyIdentifier ) {
        this.chromePolicyIdentifier = chromePolicyIdentifier;
    }

    public static String getNqGet() {
        return NQ_GET;
    }

    // Fields that are null are left out of the text, and the MdmFile is rendered through its own
    // toString.
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ChromePolicy [");
        if ( chromePolicyType != null ) {
            builder.append("chromePolicyType=").append(chromePolicyType).append(", ");
        }
        if ( mdmFile != null ) {
            builder.append("mdmFile=").append(mdmFile).append(", ");
        }
        if ( chromePolicyIdentifier != null ) {
            builder.append("chromePolicyIdentifier=").append(chromePolicyIdentifier);
        }
        builder.append("]");
        return builder.toString();
    }
}
