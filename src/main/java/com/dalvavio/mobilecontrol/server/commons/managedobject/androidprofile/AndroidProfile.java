/*
 * Maps an Android profile to the androidprofile table, keeps its content in a linked MdmFile, and
 * declares the named JPQL queries that read and delete these profiles. Most queries decide what a
 * customer may see by checking that the profile's managedObjectId appears in
 * ManagedObjectCustomerRel for that customer. The owned variants instead compare the profile's own
 * customer field. AndroidProfileListener copies the inserted-by and updated-by values onto the
 * MdmFile before each save, so the file field has to be set before a profile is persisted or
 * updated.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile;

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
 * <h1>AndroidProfile</h1>
 * The {@link AndroidProfile} is an implementation of the abstract {@link ManagedObject}. Its content is kept in an
 * {@link MdmFile}; customers get access to it through the ManagedObjectCustomerRel table.
 *
 * @see ManagedObject
 * @see AndroidProfileRevision
 */
@Entity
@EntityListeners(AndroidProfileListener.class)
@DiscriminatorValue(value = "2")
@Table(name = "androidprofile")
@NamedQueries({
        // LEFT JOIN FETCH loads each profile's MdmFile in the same query and still returns
        // profiles that have no file. Results are visible to customer param1 and sorted by name.
        @NamedQuery(name = AndroidProfile.NQ_SELECT_ALL_FOR_CUSTOMER, query = "SELECT this " +
                "From AndroidProfile this LEFT JOIN FETCH this.mdmFile " +
                "WHERE this.managedObjectId in (Select rel.id.managedObjectId from ManagedObjectCustomerRel rel where rel.id.customerID=:param1) " +
                "order by this.name"),
        @NamedQuery(name = AndroidProfile.NQ_GET, query = "SELECT this " +
                "From AndroidProfile this " +
                "where this.managedObjectId=:param1 and this.managedObjectId in (Select rel.id.managedObjectId from ManagedObjectCustomerRel rel where rel.id.customerID=:param2)"),
        @NamedQuery(name = AndroidProfile.NQ_GET_OWNED, query = "SELECT this " +
                "From AndroidProfile this " +
                "where this.managedObjectId=:param1 and this.customer.customerId=:param2"),
        @NamedQuery(name = AndroidProfile.NQ_COUNT_PROFILES_BY_ID, query = "SELECT this " +
                "From AndroidProfile this " +
                "where this.androidProfileIdentifier=:param1 and this.managedObjectId in (Select rel.id.managedObjectId from ManagedObjectCustomerRel rel where rel.id.customerID=:param2)"),
        @NamedQuery(name = AndroidProfile.NQ_SELECT_PROFILES_BY_NAME, query = "SELECT this " +
                "From AndroidProfile this " +
                "where this.name=:param1 and this.managedObjectId in (Select rel.id.managedObjectId from ManagedObjectCustomerRel rel where rel.id.customerID=:param2)"),
        /**<br />
         * Lists the profiles of a customer with one of the given types<br />
         * Business method: listByType<br />
         * Parameter: param1: customerId, param2: profile types<br />
         *
         * @see AndroidProfileDAO#listByType
         * */
        @NamedQuery(name = AndroidProfile.NQ_SELECT_ALL_FOR_CUSTOMER_BY_TYPE, query = "SELECT this " +
                "From AndroidProfile this " +
                "where this.managedObjectId in (Select rel.id.managedObjectId from ManagedObjectCustomerRel rel where rel.id.customerID=:param1) " +
                "and this.androidProfileType in :param2 " +
                "order by this.name"),
        /**<br />
         * Ids of the Device Configuration profiles owned by a Customer<br />
         * whose profile identifier matches an installed profile<br />
         * Parameter: param1: customerId<br />
         * */
        @NamedQuery(name = AndroidProfile.NQ_LIST_BY_CUSTOMER_ID_AND_PROFILE_IDENTIFIER_EQUALS_INSTALLED_PROFILE_IDENTIFIER, query = "SELECT p.managedObjectId " +
                "FROM AndroidProfile p WHERE p.customer.customerId = :param1 " +
                "AND EXISTS (SELECT ip.identifier FROM InstalledProfile ip WHERE ip.identifier = p.androidProfileIdentifier) " +
                "AND p.androidProfileType = com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfileType.DEVICE_CONFIGURATION"),
        /**<br />
         * Deletes the profiles owned by the customers in the list<br />
         * Parameter: customerIdList<br />
         * */
        @NamedQuery(name = AndroidProfile.NQ_DELETE_MO_BY_CUSTOMER_ID_LIST, query = "DELETE " +
                "FROM AndroidProfile mo " +
                "WHERE mo.customer.customerId IN :customerIdList"),
        /**<br />
         * Business method: listIdProfileIdentifierByAssignedCustomer<br />
         * Parameter: param1: customerId<br />
         *
         * @see AndroidProfileDAO#listIdProfileIdentifierByAssignedCustomer
         * */
        @NamedQuery(name = AndroidProfile.NQ_SELECT_ID_PROFILEIDENTIFIER_BY_ASSIGNED_CUSTOMER, query = "SELECT new com.dalvavio.mobilecontrol.server.commons.centralexport.ObjectIdNameDTO(p.managedObjectId, p.androidProfileIdentifier) FROM AndroidProfile p LEFT JOIN p.assignedCustomers ac WHERE ac.customerId=:param1"),
        /**<br />
         * Returns Profiles with repeated profile Identifier<br />
         * Business method: listByCustomerOwnerAndDuplicatedProfileIdentifer<br />
         * Parameter: param1: customerId<br />
         *
         * @see AndroidProfileDAO#listByCustomerOwnerAndDuplicatedProfileIdentifer
         * */
        @NamedQuery(name = AndroidProfile.NQ_SELECT_BY_CUSTOMER_OWNER_AND_DUPLICATED_PROFILE_IDENTIFIER, query = "SELECT ap FROM AndroidProfile ap " +
                "WHERE ap.customer.customerId=:param1 " +
                "AND EXISTS (SELECT 1 FROM AndroidProfile apc " +
                "WHERE apc <> ap AND apc.androidProfileIdentifier = ap.androidProfileIdentifier)"),
})

public class AndroidProfile extends ManagedObject implements IsProfile {

    private static final long serialVersionUID = 4569181952633095328L;

    // Query name constants that are passed to createNamedQuery; each string has to match the name
    // attribute in the annotation above.
    public static final String NQ_SELECT_ALL_FOR_CUSTOMER = "AndroidProfile.select_all_for_customer";
    // Matches on both id param1 and visibility for customer param2, so a profile that exists but
    // has no relation row for that customer gives no result.
    public static final String NQ_GET = "AndroidProfile.get";
    // The query behind this name returns profile entities, not a number: those whose
    // androidProfileIdentifier equals param1 and that customer param2 can see.
    public static final String NQ_COUNT_PROFILES_BY_ID = "AndroidProfile.count_profiles_by_id";
    // Looks up profiles with name param1 visible to customer param2; duplicate and
    // getQueryForUniquenessValidation use it to check name uniqueness.
    public static final String NQ_SELECT_PROFILES_BY_NAME = "AndroidProfile.select_profiles_by_name";
    public static final String NQ_GET_PROFILES_BY_OS_AND_TYPE = "AndroidProfile.select_profiles_by_os_and_type";
    public static final String NQ_SELECT_ALL_FOR_CUSTOMER_BY_TYPE = "AndroidProfile.select_all_for_customer_by_type";
    // Returns only ids of DEVICE_CONFIGURATION profiles owned by param1, not merely visible to it.
    // The EXISTS matches any InstalledProfile row with the same identifier.
    public static final String NQ_LIST_BY_CUSTOMER_ID_AND_PROFILE_IDENTIFIER_EQUALS_INSTALLED_PROFILE_IDENTIFIER = "AndroidProfile.list_by_customer_id_and_profile_identifier_equals_installed_profile_identifier";
    // The constructor expression builds ObjectIdNameDTO pairs of (managedObjectId,
    // androidProfileIdentifier). Visibility comes from the assignedCustomers association, not from
    // ManagedObjectCustomerRel.
    public static final String NQ_SELECT_ID_PROFILEIDENTIFIER_BY_ASSIGNED_CUSTOMER = "AndroidProfile.select_id_profileidentifier_by_assigned_customer";
    // The EXISTS subquery compares against every other AndroidProfile whatever its owner. If
    // profile A (owner 5, identifier "x") and profile B (owner 7, identifier "x") both exist, a
    // call with param1=5 returns A.
    public static final String NQ_SELECT_BY_CUSTOMER_OWNER_AND_DUPLICATED_PROFILE_IDENTIFIER = "AndroidProfile.select_by_customer_owner_and_duplicated_profile_identifier";
    // This is a bulk JPQL delete, so it runs no entity listeners or cascades and does not update
    // entities already loaded in the persistence context.
    public static final String NQ_DELETE_MO_BY_CUSTOMER_ID_LIST = "AndroidProfile.deleteByCustomerIdList";
    // Ownership is checked through the profile's customer field, so a customer that can only see
    // the profile through a relation row gets no result.
    public static final String NQ_GET_OWNED = "AndroidProfile.get_owned";

    public static final String MANAGED_OBJECT_TYPE_ANDROIDPROFILE = "androidProfile";

    // Cascades PERSIST, DETACH, MERGE and REFRESH but not REMOVE, so persisting a new profile also
    // persists its new MdmFile, while removing the profile does not delete the file.
    @OneToOne(cascade = {CascadeType.PERSIST, CascadeType.DETACH, CascadeType.MERGE, CascadeType.REFRESH}, targetEntity = MdmFile.class)
    private MdmFile mdmFile;

    // Enforced both by the database column and by bean validation and limited to 255 characters;
    // duplicate fills it with a 36-character UUID string.
    @Column(name = "androidprofileidentifier", nullable = false)
    @NotNull
    @Size(max = 255)
    private String androidProfileIdentifier;

    // Because there is no @Enumerated, JPA stores the enum by its ordinal, so reordering the
    // AndroidProfileType constants would change what existing rows mean.
    @Basic
    @Column(name = "androidprofiletype", nullable = false)
    private AndroidProfileType androidProfileType;

    // Marks every new instance as androidProfile before any other field is set.
    public AndroidProfile() {
        setManagedObjectType(ManagedObjectType.androidProfile);
    }

    @Override
    public MdmFile getMdmFile() {
        return mdmFile;
    }

    @Override
    public void setMdmFile(MdmFile mdmFile) {
        this.mdmFile = mdmFile;
    }

    public String getAndroidProfileIdentifier() {
        return androidProfileIdentifier;
    }

    public void setAndroidProfileIdentifier(String androidProfileIdentifier) {
        this.androidProfileIdentifier = androidProfileIdentifier;
    }

    public AndroidProfileType getAndroidProfileType() {
        return androidProfileType;
    }

    public void setAndroidProfileType(AndroidProfileType androidProfileType) {
        this.androidProfileType = androidProfileType;
    }

    // Each optional part is appended only when it is non-null. For the file only its id is
    // printed. Example: with a type and a file but no identifier, the text ends with
    // "mdmFileId=<id>, ]".
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("AndroidProfile [");
        builder.append(super.toString());
        if (androidProfileType != null) {
            builder.append("androidProfileType=");
            builder.append(androidProfileType);
            builder.append(", ");
        }
        if (mdmFile != null) {
            builder.append("mdmFileId=");
            builder.append(mdmFile.getMdmFileId());
            builder.append(", ");
        }
        if (androidProfileIdentifier != null) {
            builder.append("androidProfileIdentifier=");
            builder.append(androidProfileIdentifier);
        }
        builder.append("]");
        return builder.toString();
    }

    // Always android, whatever the profile type.
    @Override
    public OsPlatform getOsPlatform() {
        return OsPlatform.android;
    }
}
