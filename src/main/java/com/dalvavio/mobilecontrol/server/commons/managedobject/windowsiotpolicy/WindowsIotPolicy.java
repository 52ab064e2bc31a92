/*
 * Maps a Windows IoT policy to the windowsiotpolicy table under the discriminator "9", holding its
 * configuration in a one-to-one MdmFile. Most named queries scope a policy to a customer through
 * the ManagedObjectCustomerRel assignment table; NQ_GET_OWNED instead checks the owning customer
 * directly. WindowsIotPolicyListener runs its callbacks on persist and update. The constructor
 * fixes the managed-object type, and the DAO reads the query-name constants below.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject.windowsiotpolicy;

import com.dalvavio.mobilecontrol.server.commons.managedobject.IsProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectType;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFile;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;

import javax.persistence.CascadeType;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.EntityListeners;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToOne;
import javax.persistence.Table;

@Entity
@EntityListeners({WindowsIotPolicyListener.class})
@DiscriminatorValue(value = "9")
@Table(name = "windowsiotpolicy")
@NamedQueries({
        // LEFT JOIN FETCH loads each file in the same query, so list callers can read it without
        // further selects, and policies without a file still appear; param1 is the customer ID,
        // and results are ordered by name.
        @NamedQuery(name = WindowsIotPolicy.NQ_SELECT_ALL_FOR_CUSTOMER,
                query = "SELECT this FROM WindowsIotPolicy this "
                        + "LEFT JOIN FETCH this.mdmFile "
                        + "WHERE this.managedObjectId in "
                        + "(SELECT rel.id.managedObjectId "
                        + "FROM ManagedObjectCustomerRel rel "
                        + "WHERE rel.id.customerID=:param1) "
                        + "ORDER BY this.name"
        ),
        @NamedQuery(name=WindowsIotPolicy.NQ_GET,
                query = "SELECT this From WindowsIotPolicy this "
                        + "where this.managedObjectId=:param1 and this.managedObjectId in "
                        + "(Select rel.id.managedObjectId from ManagedObjectCustomerRel rel " +
                        "where rel.id.customerID=:param2)"
        ),
        @NamedQuery(name = WindowsIotPolicy.NQ_GET_BY_NAME,
                query = "SELECT this From WindowsIotPolicy this "
                        + "where this.name=:param1"
                        + " and this.managedObjectId in "
                        + "(Select rel.id.managedObjectId from ManagedObjectCustomerRel rel"
                        + " where rel.id.customerID=:param2)"
        ),
        @NamedQuery(name=WindowsIotPolicy.NQ_GET_OWNED,
                query = "SELECT this From WindowsIotPolicy this "
                        + "where this.managedObjectId=:param1 and this.customer.customerId=:param2"
        ),
        @NamedQuery(name=WindowsIotPolicy.NQ_SELECT_ALL_CUSTOMERS_USING_PROPKEY_LIKE,
                query = "select distinct this.customer from CustomerProperty this "
                        + "where this.id.propertyKey like :param1 and this.value=:param2"
        ),
        @NamedQuery(name= WindowsIotPolicy.NQ_DELETE_MO_BY_CUSTOMER_ID_LIST,
                query = "DELETE "
                        + "FROM WindowsIotPolicy mo "
                        + "WHERE mo.customer.customerId IN :customerIdList"
        )
})
public class WindowsIotPolicy extends ManagedObject implements IsProfile {

    private static final long serialVersionUID = -6009824653973197244L;

    public static final String NQ_SELECT_ALL_FOR_CUSTOMER = "WindowsIotPolicy.select_all_for_customer";
    // param1 is the policy ID and param2 is the customer ID; a row matches when that customer is
    // assigned the policy, even if another customer owns it.
    public static final String NQ_GET = "WindowsIotPolicy.get";
    // Matches by name among the policies assigned to customer param2; the DAO uses it for its
    // uniqueness check, so two policies with the same name can exist under different customers.
    public static final String NQ_GET_BY_NAME = "WindowsIotPolicy.get_by_name";
    // Stricter than NQ_GET, because the policy's own customer must equal param2; being assigned
    // the policy is not enough.
    public static final String NQ_GET_OWNED = "WindowsIotPolicy.get_owned";
    // Reads CustomerProperty rather than policies, returning each customer once whose property key
    // matches the LIKE pattern param1 and whose value equals param2.
    public static final String NQ_SELECT_ALL_CUSTOMERS_USING_PROPKEY_LIKE = "WindowsIotPolicy.select_all_customers_using_propkey_like";
    // A bulk delete keyed on the owning customer; it bypasses the entity listener and leaves
    // loaded instances untouched.
    public static final String NQ_DELETE_MO_BY_CUSTOMER_ID_LIST = "WindowsIotPolicy.deleteByCustomerIdList";

    // REMOVE is not among the cascades, so deleting a policy through JPA leaves its file in place;
    // PERSIST is, so a new file set on a new policy is inserted together with it.
    @OneToOne(cascade={CascadeType.PERSIST, CascadeType.DETACH, CascadeType.MERGE, CascadeType.REFRESH},
            targetEntity=MdmFile.class)
    private MdmFile mdmFile;

    // Sets the type at construction, so every new instance carries windowsIotPolicy before any
    // other setter runs.
    public WindowsIotPolicy() {
        super();
        setManagedObjectType(ManagedObjectType.windowsIotPolicy);
    }

    // Overrides a supertype accessor, so code that works on profiles in general can reach the
    // configuration file.
    @Override
    public MdmFile getMdmFile() {
        return mdmFile;
    }

    @Override
    public void setMdmFile(final MdmFile mdmFile) {
        this.mdmFile = mdmFile;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        // Only the file ID is printed, with no separator after the superclass text; for file 7 the
        // tail reads "mdmFileId=7]".
        builder.append("WindowsIotPolicy [");
        builder.append(super.toString());
        if (mdmFile != null) {
            builder.append("mdmFileId=");
            builder.append(mdmFile.getMdmFileId());
        }
        builder.append("]");
        return builder.toString();
    }

    @Override
    public OsPlatform getOsPlatform() {
        // Returns a fixed platform tag, whatever the stored configuration holds.
        return OsPlatform.windowsiot;
    }

}
