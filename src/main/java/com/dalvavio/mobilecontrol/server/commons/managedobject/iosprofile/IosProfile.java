/*
 * Maps an iOS profile onto the iosprofile table as a ManagedObject subtype with discriminator 1.
 * It adds a profile type, a separately stored MdmFile holding the content, and an identifier
 * distinct from the generated id. Most named queries scope a profile to a customer through
 * ManagedObjectCustomerRel rows or the assignedCustomers join. The owned lookup, the
 * installed-profile lookup, the bulk delete and the duplicate-identifier listing filter on the
 * owning customer instead. The DAO selects queries through the NQ_ constants, and lifecycle events
 * go to IosProfileListener.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile;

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
 * Represents an iOS Profile
 */
@Entity()
@EntityListeners(IosProfileListener.class)
@DiscriminatorValue("1")
@Table(name = "iosprofile")
@NamedQueries({
    // The customer-scoped queries keep a profile only if a ManagedObjectCustomerRel row links its
    // managedObjectId to the given customer id. No owner check is made, so a profile owned by one
    // customer is still returned for any other customer it is linked to. This first query also
    // fetches mdmFile in the same statement and sorts the result by name.
    @NamedQuery(name = IosProfile.NQ_SELECT_ALL_FOR_CUSTOMER,
                query = "SELECT this " +
                        "From IosProfile this " +
                        "LEFT JOIN FETCH this.mdmFile " +
                        "where this.managedObjectId in " +
                        "(Select rel.id.managedObjectId " +
                        "from ManagedObjectCustomerRel rel " +
                        "where rel.id.customerID=:param1)" +
                        " order by this.name"),
    @NamedQuery(name = IosProfile.NQ_SELECT_ALL_FOR_CUSTOMER_BY_TYPE,
                query = "SELECT this " +
                        "From IosProfile this " +
                        "where this.managedObjectId in " +
                        "(Select rel.id.managedObjectId " +
                        "from ManagedObjectCustomerRel rel " +
                        "where rel.id.customerID=:param1) " +
                        "and this.iosProfileType in :param2" +
                        " order by this.name"),
    @NamedQuery(name = IosProfile.NQ_GET,
                query = "SELECT this " +
                        "From IosProfile this " +
                        "where this.managedObjectId=:param1 " +
                        "and this.managedObjectId in " +
                        "(Select rel.id.managedObjectId " +
                        "from ManagedObjectCustomerRel rel " +
                        "where rel.id.customerID=:param2)"),
    @NamedQuery(name = IosProfile.NQ_GET_BY_PROFILE_ID,
                query = "SELECT this " +
                        "From IosProfile this " +
                        "where this.iosProfileIdentifier=:param1 " +
                        "and this.managedObjectId in " +
                        "(Select rel.id.managedObjectId " +
                        "from ManagedObjectCustomerRel rel " +
                        "where rel.id.customerID=:param2)"),
    @NamedQuery(name = IosProfile.NQ_GET_BY_NAME,
                query = "SELECT this " +
                        "From IosProfile this " +
                        "where this.name=:param1 " +
                        "and this.managedObjectId in " +
                        "(Select rel.id.managedObjectId " +
                        "from ManagedObjectCustomerRel rel " +
                        "where rel.id.customerID=:param2)"),
    @NamedQuery(name = IosProfile.NQ_GET_OWNED,
                query = "SELECT this " +
                        "From IosProfile this " +
                        "where this.managedObjectId=:param1 " +
                        "and this.customer.customerId=:param2"),
    @NamedQuery(name = IosProfile.NQ_SELECT_PROPERTY_VALUE_WHERE_EXISTS_AS_MANAGEDOBJECT_PROPERTY,
                query = "SELECT prop.value " +
                        "FROM ManagedObjectProperty prop " +
                        "WHERE prop.id.propertyKey=:param1 " +
                        "AND prop.value IN :param2"),
    @NamedQuery(name = "IosProfile.list_by_customer_id_and_profile_identifier_equals_installed_profile_identifier",
                query = "SELECT p.managedObjectId " +
                        "FROM IosProfile p " +
                        "WHERE p.customer.customerId = :param1 " +
                        "AND ((p.iosProfileType IN (com.dalvavio.mobilecontrol.server.commons.managedobject" +
                        ".iosprofile.IosProfileType.configuration, " +
                        "com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfileType" +
                        ".importedConfiguration) " +
                        "AND EXISTS (SELECT ip.identifier FROM InstalledProfile ip WHERE ip.identifier = p" +
                        ".iosProfileIdentifier)) " +
                        "OR (p.iosProfileType = com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile" +
                        ".IosProfileType.provisioning " +
                        "AND EXISTS (SELECT ip.identifier FROM InstalledProfile ip WHERE ip.uuid  = p" +
                        ".iosProfileIdentifier)))"),
    @NamedQuery(name = IosProfile.NQ_DELETE_MO_BY_CUSTOMER_ID_LIST,
        query = "DELETE FROM IosProfile mo WHERE mo.customer.customerId IN :customerIdList"),
	@NamedQuery(name = IosProfile.NQ_SELECT_ID_PROFILEIDENTIFIER_BY_ASSIGNED_CUSTOMER,
    	    query = "SELECT new com.dalvavio.mobilecontrol.server.commons.centralexport.ObjectIdNameDTO(" +
    	    		"p.managedObjectId, p.iosProfileIdentifier) " +
    	    		"FROM IosProfile p LEFT JOIN p.assignedCustomers ac WHERE ac.customerId=:param1"),
  	@NamedQuery(name = IosProfile.NQ_SELECT_PROFILEIDENTIFIER_BY_MANAGEDOBJECTID,
    	    query = "SELECT p.iosProfileIdentifier " +
    	    		"FROM IosProfile p LEFT JOIN p.assignedCustomers ac " +
    	    		"WHERE ac.customerId=:param1 AND p.managedObjectId=:param2"),
    @NamedQuery(name = IosProfile.NQ_SELECT_BY_CUSTOMER_OWNER_AND_DUPLICATED_PROFILE_IDENTIFIER,
    	    query = "SELECT ip FROM IosProfile ip WHERE ip.customer.customerId=:param1 AND EXISTS " +
    	    		"(SELECT 1 FROM IosProfile ipc WHERE ipc <> ip AND ipc.iosProfileIdentifier = ip.iosProfileIdentifier)"),
    @NamedQuery(name = IosProfile.NQ_SELECT_NAME_IDENTIFIER_BY_ASSIGNED_CUSTOMER,
			query = "SELECT p.name, p.iosProfileIdentifier FROM IosProfile p LEFT JOIN p.assignedCustomers ac " +
					"WHERE ac.customerId=:param1")
})
public class IosProfile extends ManagedObject implements IsProfile
{

    private static final long serialVersionUID = -7072121985691770281L;

    // These are the keys for the named queries above. Each value must equal the name attribute of
    // its @NamedQuery exactly, because createNamedQuery rejects an unknown name at runtime with an
    // IllegalArgumentException.
    public static final String NQ_SELECT_ALL_FOR_CUSTOMER                  = "IosProfile.select_all_for_customer";
    public static final String NQ_SELECT_ALL_FOR_CUSTOMER_BY_TYPE          = "IosProfile.select_all_for_customer_by_type";
    public static final String NQ_GET                                       = "IosProfile.get";
    public static final String NQ_GET_BY_PROFILE_ID                         = "IosProfile.get_by_profileId";
    public static final String NQ_GET_BY_NAME                               = "IosProfile.get_by_name";
    public static final String NQ_GET_BY_NAME_VERSION                       = "IosProfile.get_by_name_version";
    // This query returns the values of ManagedObjectProperty rows that have key param1 and a value
    // in the set param2. It looks across all managed objects, not just profiles, and applies no
    // customer filter.
    public static final String NQ_SELECT_PROPERTY_VALUE_WHERE_EXISTS_AS_MANAGEDOBJECT_PROPERTY =
            "IosProfile.nq_select_property_value_where_exists_as_managedobject_property";
    // This query returns the ids of the owner's profiles that already appear as InstalledProfile
    // rows. Configuration and importedConfiguration types match on InstalledProfile.identifier,
    // provisioning matches on InstalledProfile.uuid, and any other type never matches.
    public static final String NQ_LIST_BY_CUSTOMER_ID_AND_PROFILE_IDENTIFIER_EQUALS_INSTALLED_PROFILE_IDENTIFIER =
            "IosProfile.list_by_customer_id_and_profile_identifier_equals_installed_profile_identifier";
    // This is a bulk JPQL delete bound through the named parameter customerIdList rather than
    // param1. Because it is a bulk statement, it skips entity listeners and cascades and does not
    // update entities already loaded in the persistence context.
    public static final String NQ_DELETE_MO_BY_CUSTOMER_ID_LIST = "IosProfile.deleteByCustomerIdList";
    public static final String NQ_SELECT_ID_PROFILEIDENTIFIER_BY_ASSIGNED_CUSTOMER = "IosProfile.select_id_profileidentifier_by_assigned_customer";
    public static final String NQ_SELECT_PROFILEIDENTIFIER_BY_MANAGEDOBJECTID = "IosProfile.select_profileidentifier_by_managedobjectid";
    // This query lists the profiles owned by param1 whose iosProfileIdentifier also appears on
    // another IosProfile of any customer. The condition ipc <> ip stops a profile from matching
    // itself.
    public static final String NQ_SELECT_BY_CUSTOMER_OWNER_AND_DUPLICATED_PROFILE_IDENTIFIER = "IosProfile.select_by_customer_owner_and_duplicated_profile_identifier";
    public static final String NQ_SELECT_NAME_IDENTIFIER_BY_ASSIGNED_CUSTOMER = "IosProfile.select_name_identifier_by_assigned_customer";
            
    // Unlike NQ_GET, this lookup matches on the owning customer (this.customer) rather than on a
    // ManagedObjectCustomerRel link.
    public static final String NQ_GET_OWNED = "IosProfile.get_owned";

    // indicates what the profile is used for
    @Basic
    @Column(name = "iosprofiletype", nullable = false)
    private IosProfileType iosProfileType;

    // reference to MdmFile - the profile content is stored separately
    @OneToOne(cascade = { CascadeType.PERSIST,
                          CascadeType.DETACH,
                          CascadeType.MERGE,
                          CascadeType.REFRESH },
                          targetEntity = MdmFile.class)
    private MdmFile mdmFile;

    /* Identifier for Ios profile, separate from generated ID */
    @Column(name = "iosprofileidentifier", nullable = false)
    @NotNull
    @Size(max = 255)
    private String  iosProfileIdentifier;

    // The constructor sets the object type on every construction, including when JPA creates an
    // instance through this no-argument constructor before it loads the stored columns.
    public IosProfile()
    {
        super();
        setManagedObjectType(ManagedObjectType.iosProfile);
    }

    /**
     * @return the iosProfileType
     */
    public IosProfileType getIosProfileType()
    {
        return iosProfileType;
    }

    /**
     * @param iosProfileType the iosProfileType to set
     */
    public void setIosProfileType(IosProfileType iosProfileType)
    {
        this.iosProfileType = iosProfileType;
    }

    @Override
    public MdmFile getMdmFile()
    {
        return mdmFile;
    }

    // Given the cascades declared on mdmFile, a new MdmFile set here is persisted and merged along
    // with the profile. REMOVE is not cascaded, so deleting the profile leaves the file row in
    // place.
    @Override
    public void setMdmFile(MdmFile mdmFile)
    {
        this.mdmFile = mdmFile;
    }

    /**
     * @return the iosProfileIdentifier
     */
    public String getIosProfileIdentifier()
    {
        return iosProfileIdentifier;
    }

    /**
     * @param iosProfileIdentifier the iosProfileIdentifier to set
     */
    public void setIosProfileIdentifier(String iosProfileIdentifier)
    {
        this.iosProfileIdentifier = iosProfileIdentifier;
    }

    /**
     * Only the id of the referenced MdmFile is printed, not the MdmFile itself.
     */
    @Override
    public String toString()
    {
        // Each part is appended only when it is non-null, and every part except the identifier is
        // followed by ", ". Example: IosProfile [<super>iosProfileType=configuration, mdmFileId=7,
        // iosProfileIdentifier=com.example.a]. When the identifier is null, the text ends in ", "
        // before the bracket.
        StringBuilder builder = new StringBuilder();
        builder.append("IosProfile [");
        builder.append(super.toString());

        if (iosProfileType != null)
        {
            builder.append("iosProfileType=");
            builder.append(iosProfileType);
            builder.append(", ");
        }
        if (mdmFile != null)
        {
            builder.append("mdmFileId=");
            builder.append(mdmFile.getMdmFileId());
            builder.append(", ");
        }
        if (iosProfileIdentifier != null)
        {
            builder.append("iosProfileIdentifier=");
            builder.append(iosProfileIdentifier);
        }

        builder.append("]");

        return builder.toString();
    }

    // The platform is fixed to ios for every instance, whatever iosProfileType holds.
    @Override
    public OsPlatform getOsPlatform()
    {
        return OsPlatform.ios;
    }
}
