/*
 * Persists a snapshot of a ManagedObject at one revision. The copying constructor takes the
 * object's name, description, version, customer, id, revision number, checksum, type and all of
 * its properties, and setProperty turns each property into a ManagedObjectRevisionProperty that
 * points back to this revision. Subtypes keep their extra columns in separate tables, joined by
 * managedobjectrevisionid and told apart by an integer discriminator. The named JPQL queries look
 * revisions up by object, customer, checksum or property, and delete them per customer or per id
 * list. The cleaner query and the native deletes in DELETE_QUERIES_SEQUENCE work together to purge
 * revisions that nothing still refers to.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject.revision;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.jpa.Base;
import com.dalvavio.mobilecontrol.server.commons.jpa.HasId;
import com.dalvavio.mobilecontrol.server.commons.managedobject.HasProperties;
import com.dalvavio.mobilecontrol.server.commons.managedobject.IsProperty;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectProperty;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.OsAdapter;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MapKeyColumn;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

/**
 * This class represents any revision for ManagedObjects
 *
 */

@Entity
@Table(name = "managedobjectrevision")
@DiscriminatorColumn(name = "discriminator", discriminatorType = DiscriminatorType.INTEGER)
@Inheritance(strategy = InheritanceType.JOINED)
@NamedQueries(
        {
                // Most of these queries use parameters named param1, param2 and param3 in the
                // order they appear. The customer deletes and the customer-scoped lookup use
                // descriptive names such as :customerId instead, so a caller must bind exactly the
                // names each query uses.
                @NamedQuery(
                        name = ManagedObjectRevision.GET_BY_MANAGED_OBJECT_ID_REVISION_CHECKSUM,
                        query = "select this from ManagedObjectRevision this where this.managedObjectId=:param1 and this.revision=:param2 and this.checksum=:param3"),
                @NamedQuery(
                        name = ManagedObjectRevision.NQ_LIST_BY_CUSTOMER,
                        query = "select this from ManagedObjectRevision this where this.customer.customerId=:param1"),
                @NamedQuery(
                        name = ManagedObjectRevision.NQ_LIST_BY_MANAGED_OBJECT_ID_ORDER_BY_REV_DESC,
                        query = "select this from ManagedObjectRevision this where this.managedObjectId=:param1 order by this.revision desc"),
                @NamedQuery(
                        name = ManagedObjectRevision.NQ_LIST_WITHOUT_MANAGED_OBJECT,
                        query = "select this from ManagedObjectRevision this where this.managedObjectId not in (Select mo.managedObjectId from ManagedObject mo)"),
                @NamedQuery(
                        name = ManagedObjectRevision.NQ_DELTE_GIVEN_IDS,
                        query = "DELETE FROM ManagedObjectRevision r where r.managedObjectRevisionId in :param1"),
                @NamedQuery(
                        name = ManagedObjectRevision.NQ_DELTE_BY_CUSTOMER_ID,
                        query = "DELETE FROM ManagedObjectRevision mor WHERE mor.customer.customerId=:customerId"),
                @NamedQuery(
                        name = ManagedObjectRevision.NQ_DELTE_BY_CUSTOMER_ID_LIST,
                        query = "DELETE FROM ManagedObjectRevision mor WHERE mor.customer.customerId IN :customerIdList"), 
                @NamedQuery(name = ManagedObjectRevision.NQ_SELECT_REVISIONIDS_FOR_CLEANER,
                            query = "SELECT revToDelete.managedObjectRevisionId "
                                + "FROM ManagedObjectRevision revToDelete "
                                + "WHERE "
                                + "(revToDelete.revision <> (SELECT MAX(revMax.revision) FROM ManagedObjectRevision revMax WHERE revMax.managedObjectId=revToDelete.managedObjectId) "
                                + "AND EXISTS (SELECT mo.managedObjectId FROM ManagedObject mo WHERE mo.managedObjectId=revToDelete.managedObjectId) "
                                + "OR NOT EXISTS (SELECT mo.managedObjectId FROM ManagedObject mo WHERE mo.managedObjectId=revToDelete.managedObjectId) "
                                + "OR revToDelete.managedObjectId IS NULL) "
                                + "AND NOT EXISTS (SELECT t.managedObjectRevision.managedObjectRevisionId FROM Transition t WHERE revToDelete.managedObjectRevisionId=t.managedObjectRevision.managedObjectRevisionId) "
                                + "AND NOT EXISTS (SELECT aao.active.managedObjectRevisionId FROM ActiveAssignedObject aao WHERE revToDelete.managedObjectRevisionId=aao.active.managedObjectRevisionId)"
                                + "AND NOT EXISTS (SELECT 1 FROM ManagedObjectRevisionProperty p WHERE p.id.propertyKey='CentralImportMigrationFlag' AND p.managedObjectRevision=revToDelete) "),
                @NamedQuery(
                        name = ManagedObjectRevision.NQ_SELECT_ID_BY_CUSTOMERID_AND_PROPKEY_AND_PROP_VALUE,
                        query = "SELECT mor.managedObjectRevisionId FROM ManagedObjectRevision mor LEFT JOIN mor.managedRevisionProperties p WHERE mor.customer.customerId=:param1 AND p.id.propertyKey=:param2 AND p.value=:param3"),
                @NamedQuery(
                        name = ManagedObjectRevision.NQ_SELECT_REVISION_BY_CUSTOMERID_AND_MANAGEDOBJECTID,
                        query = "SELECT mor FROM ManagedObjectRevision mor WHERE mor.customer.customerId=:param1 AND mor.managedObjectId=:param2"),
                @NamedQuery(
                        name = ManagedObjectRevision.NQ_UPDATE_REVISIONPROPERTY_KEYS,
                        query = "UPDATE ManagedObjectRevisionProperty p SET p.id.propertyKey=CONCAT(:param2, p.id.propertyKey) WHERE p.managedObjectRevision IN (SELECT mor FROM ManagedObjectRevision mor WHERE mor.customer.customerId=:param1) AND p.id.propertyKey=:param3"),
                @NamedQuery(
                        name = ManagedObjectRevision.NQ_SELECT_MANAGEDOBJECTID_BY_CUSTOMERID,
                        query = "SELECT mor.managedObjectRevisionId FROM ManagedObjectRevision mor WHERE mor.customer.customerId=:customerId"),
                @NamedQuery(
                        name = ManagedObjectRevision.NQ_DELETE_BY_CUSTOMERID_AND_MANAGEDOBJECTID,
                        query = "DELETE FROM ManagedObjectRevision mor WHERE mor.customer.customerId=:param1 AND mor.managedObjectId=:param2"),
                @NamedQuery(
                          name = ManagedObjectRevision.GET_BY_MANAGED_OBJECT_ID_CHECKSUM_REVISION_CUSTOMER_ID,
                            query = "SELECT this FROM ManagedObjectRevision this "
                                + "WHERE this.managedObjectId=:managedObjectId AND this.revision=:revision AND this.checksum=:checksum "
                                + "AND (" + "       this.customer.customerId=:customerId "
                                + "     OR EXISTS (SELECT 1 FROM ManagedObject mo LEFT JOIN mo.assignedCustomers ac WHERE mo.managedObjectId=:managedObjectId AND ac.customerId=:customerId) "
                                      + "   )"
                        )           
        })
public class ManagedObjectRevision extends Base implements OsAdapter, HasProperties, HasId
{

    /**
     * Serial Version UID
     */
    private static final long                                               serialVersionUID = 8112280456675450323L;

    // Matches object id (param1), revision (param2) and checksum (param3) with no customer
    // condition. GET_BY_MANAGED_OBJECT_ID_CHECKSUM_REVISION_CUSTOMER_ID adds a customer condition.
    @Deprecated(since = "R23.13")
    public static final String                                              GET_BY_MANAGED_OBJECT_ID_REVISION_CHECKSUM = "ManagedObjectRevision.GET_BY_MANAGED_OBJECT_ID_REVISION_CHECKSUM";
    // Returns every revision whose customer id equals param1.
    public static final String                                              NQ_LIST_BY_CUSTOMER = "ManagedObjectRevision.NQ_LIST_BY_CUSTOMER";
    // Returns all revisions of one managed object, highest revision number first, so the first
    // result is the latest.
    public static final String                                              NQ_LIST_BY_MANAGED_OBJECT_ID_ORDER_BY_REV_DESC = "ManagedObjectRevision.NQ_LIST_BY_MANAGED_OBJECT_ID_ORDER_BY_REV_DESC";
    // Returns revisions whose managedObjectId matches no existing ManagedObject. Whenever any
    // ManagedObject exists, a null managedObjectId makes NOT IN unknown, so such rows are not
    // returned; the cleaner query picks them up through its NOT EXISTS branch.
    public static final String                                              NQ_LIST_WITHOUT_MANAGED_OBJECT = "ManagedObjectRevision.NQ_LIST_WITHOUT_MANAGED_OBJECT";
    // Bulk JPQL delete for the revision ids bound in param1. JPQL bulk deletes do not cascade, so
    // the orphan removal on the property map does not act here.
    public static final String                                              NQ_DELTE_GIVEN_IDS = "ManagedObjectRevision.deleteGivenIds";
    // Deletes every revision of the customer bound as :customerId.
    public static final String                                              NQ_DELTE_BY_CUSTOMER_ID = "ManagedObjectRevision.deleteByCustomerId";
    // Same as the single-customer delete, but takes a collection of ids bound as :customerIdList.
    public static final String                                              NQ_DELTE_BY_CUSTOMER_ID_LIST = "ManagedObjectRevision.deleteByCustomerIdList";
    // Returns revision ids for customer param1 that have a property with key param2 and value
    // param3. The WHERE conditions on p make the LEFT JOIN behave like an inner join, so revisions
    // without that property do not match.
    public static final String                                              NQ_SELECT_ID_BY_CUSTOMERID_AND_PROPKEY_AND_PROP_VALUE = "ManagedObjectRevision.select_by_customerid_and_propkey_and_prop_value";
    // Returns the revisions of managed object param2 that belong to customer param1.
    public static final String                                              NQ_SELECT_REVISION_BY_CUSTOMERID_AND_MANAGEDOBJECTID = "ManagedObjectRevision.select_revision_by_customerid_and_managedobjectid";
    // Prefixes param2 onto property key param3 in every revision of customer param1; for example,
    // prefix x_ on key k yields x_k. Running it again with the same arguments changes nothing
    // further, because renamed keys no longer equal param3.
    public static final String                                              NQ_UPDATE_REVISIONPROPERTY_KEYS = "ManagedObjectRevision.update_revisionproperty_keys";
    // Returns revision ids, not managed-object ids, for the customer bound as :customerId.
    public static final String                                              NQ_SELECT_MANAGEDOBJECTID_BY_CUSTOMERID = "ManagedObjectRevision.select_managedobjectid_by_customerid";
    // Deletes the revisions of managed object param2 that belong to customer param1.
    public static final String                                              NQ_DELETE_BY_CUSTOMERID_AND_MANAGEDOBJECTID = "ManagedObjectRevision.delete_by_customerid_and_managedobjectid";
    // First matches :managedObjectId, :revision and :checksum. The row is then accepted if the
    // revision belongs to :customerId, or if the managed object lists that customer in its
    // assignedCustomers, so a customer can also read revisions of objects shared with it.
    public static final String                                              GET_BY_MANAGED_OBJECT_ID_CHECKSUM_REVISION_CUSTOMER_ID = "ManagedObjectRevisiongetByManagedObjectIdChecksumRevisionCustomerId.";
    
    // Selects ids of revisions that may be purged: those that are not the highest revision of an
    // existing object, and those whose object no longer exists. A candidate is still kept if a
    // Transition or an ActiveAssignedObject refers to it, or if it has a
    // CentralImportMigrationFlag property. For object 7 with revisions 1, 2 and 3, only 1 and 2
    // qualify; once object 7 is deleted, 3 qualifies too. The query only returns ids, so the
    // caller deletes them.
    public static final String NQ_SELECT_REVISIONIDS_FOR_CLEANER = "ManagedObjectRevision.delete_unused_revisions";
    
    // Native SQL deletes, one per table, each taking a collection of revision ids bound as :idses.
    // They run outside the persistence context, so entities already loaded in it are not updated.
    public static final String NATQ_DELETE_WINDOWSDESKTOPPROFILEREVISION =
                "DELETE FROM windesktopprofilerevision WHERE managedobjectrevisionid IN (:idses)"; 
    public static final String NATQ_DELETE_MANAGEDDOCUMENTREVISION =
                "DELETE FROM manageddocumentrevision WHERE managedobjectrevisionid IN (:idses)"; 
    public static final String NATQ_DELETE_TASKBUNDLEREVISION =
                "DELETE FROM taskbundlerevision WHERE managedobjectrevisionid IN (:idses)"; 
    public static final String NATQ_DELETE_WINPHONEPROFILEREVISION =
                "DELETE FROM winphoneprofilerevision WHERE managedobjectrevisionid IN (:idses)"; 
    public static final String NATQ_DELETE_ANDROIDPROFILEREVISION =
                "DELETE FROM androidprofilerevision WHERE managedobjectrevisionid IN (:idses)"; 
    public static final String NATQ_DELETE_MACOSPOLICYREVISION =
                "DELETE FROM macospolicyrevision WHERE managedobjectrevisionid IN (:idses)"; 
    public static final String NATQ_DELETE_IOSPOLICYREVISION =
                "DELETE FROM iosprofilerevision WHERE managedobjectrevisionid IN (:idses)"; 
    public static final String NATQ_DELETE_CHROMEPOLICYREVISION =
                "DELETE FROM chromepolicyrevision WHERE managedobjectrevisionid IN (:idses)"; 
    public static final String NATQ_DELETE_APPREVISION =
                "DELETE FROM apprevision WHERE managedobjectrevisionid IN (:idses)"; 
    public static final String NATQ_DELETE_APPROVEDAFWAPPREVISION =
                "DELETE FROM approvedafwapprevision WHERE managedobjectrevisionid IN (:idses)";
    public static final String NATQ_DELETE_MANAGEDOBJECTREVISION =
            "DELETE FROM managedobjectrevision WHERE managedobjectrevisionid IN (:idses)";

    // Order in which the native deletes run for one batch of ids: the subtype tables first and
    // managedobjectrevision last, so that no subtype row outlives the base row it joins to by the
    // same id. The list is unmodifiable, so a new subtype table has to be added here in code.
    public static final List<String>                                                       DELETE_QUERIES_SEQUENCE = Collections.unmodifiableList(
                Arrays.asList(  NATQ_DELETE_WINDOWSDESKTOPPROFILEREVISION,
                                NATQ_DELETE_MANAGEDDOCUMENTREVISION,
                                NATQ_DELETE_TASKBUNDLEREVISION,
                                NATQ_DELETE_WINPHONEPROFILEREVISION,
                                NATQ_DELETE_ANDROIDPROFILEREVISION,
                                NATQ_DELETE_MACOSPOLICYREVISION,
                                NATQ_DELETE_IOSPOLICYREVISION,
                                NATQ_DELETE_CHROMEPOLICYREVISION,
                                NATQ_DELETE_APPREVISION,
                                NATQ_DELETE_APPROVEDAFWAPPREVISION,
                                NATQ_DELETE_MANAGEDOBJECTREVISION));
    
    /**
     * PK
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "managedobjectrevisionid")
    protected Long                                                                         managedObjectRevisionId;

    /**
     * Name of the revision
     */
    @Column(name = "name", nullable = false)
    @Size(max = 255)
    @NotNull
    protected String                                                                       name;

    /**
     * Description of the revision
     */
    @Column(name = "description", nullable = false, length = 4000)
    @Size(max = 4000)
    @NotNull
    protected String                                                                       description;

    /**
     * Version, eg. "1.0"
     */
    @Column(name = "version", nullable = false)
    @Size(max = 255)
    @NotNull
    protected String                                                                       version;

    /**
     * Customer for which the revision was created
     */
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "customerid", nullable = false, insertable = true, updatable = false)
    protected Customer                                                                     customer;

    /**
     * Revision number, eg. "1"
     */
    @Column(name = "revision", nullable = false)
    protected Long                                                           revision;

    /**
     * Checksum of the definition at time of creation of this revision
     */
    @Column(name = "checksum", nullable = false)
    @Size(max = 255)
    @NotNull
    protected String                                                           checksum;

    /**
     * Corresponding instance of ManagedObject in database
     */
    @Column(name = "managedobjectid")
    protected Long                                                                 managedObjectId;
    /**
     * Corresponding instance of ManagedObject type in database
     */
    @Basic
    @Column(name = "managedobjecttype", nullable = false)
    protected ManagedObjectType                                                            managedObjectType;

    /**
     * Associated properties of the revision, keyed by property key
     */
    @OneToMany(fetch = FetchType.LAZY, orphanRemoval = true, cascade = { CascadeType.ALL }, mappedBy = "managedObjectRevision")
    @MapKeyColumn(name = "propertykey")
    protected Map<String, ManagedObjectRevisionProperty>                                   managedRevisionProperties;

    // JPA uses this constructor when loading rows; it leaves every field null, including the
    // property map.
    public ManagedObjectRevision()
    {

    }

    /**
     * Creates the revision from a ManagedObject
     * @param obj
     */
    public ManagedObjectRevision(ManagedObject obj)
    {
        // The fields are copied one by one. The customer is the same Customer instance the object
        // holds.
        this.name = obj.getName();
        this.description = obj.getDescription();
        this.version = obj.getVersion();
        this.customer = obj.getCustomer();
        this.managedObjectId = obj.getManagedObjectId();
        this.revision = obj.getRevision();
        this.checksum = obj.getChecksum();
        this.managedObjectType = obj.getManagedObjectType();

        // If the source has a null property map, managedRevisionProperties stays null;
        // getPropertyValue then reads every key as absent and getProperties returns null.
        if (obj.getManagedObjectProperties() != null)
        {
            // The map is sized to the source count. Each property then goes through setProperty,
            // which builds a new ManagedObjectRevisionProperty linked to this revision, so the
            // revision does not share property rows with the object.
            managedRevisionProperties = new HashMap<String, ManagedObjectRevisionProperty>(obj.getManagedObjectProperties()
                    .size());
            for (ManagedObjectProperty prop : obj.getManagedObjectProperties().values())
            {
                // The key is taken from the property itself, not from the source map's key.
                setProperty(prop.getPropertyKey(), prop.getValue());
            }
        }
    }

    @Override
    @Transient
    public void setProperty(String propKey, String propValue)
    {
        // The map is created lazily, so a revision loaded or built without properties can still
        // receive one.
        if (managedRevisionProperties == null)
        {
            managedRevisionProperties = new HashMap<>();
        }

        ManagedObjectRevisionProperty prop = managedRevisionProperties.get(propKey);

        // An existing entry is updated in place and keeps its persisted row; setting key a to 1
        // and then to 2 leaves one property whose value is 2.
        if (prop != null)
        {
            prop.setValue(propValue);
        }
        else
        {
            prop = new ManagedObjectRevisionProperty();
            // The map is mappedBy managedObjectRevision, so the property is the owning side, and
            // this back-reference is what stores the link in the database.
            prop.setManagedObjectRevision(this);
            prop.setValue(propValue);
            prop.setPropertyKey(propKey);
            managedRevisionProperties.put(propKey, prop);
        }
    }

    @Override
    @Transient
    public String getPropertyValue(String propKey)
    {
        // Returns null when there is no map and when the key is missing. A property whose stored
        // value is null also yields null, so callers cannot tell these cases apart.
        if (managedRevisionProperties == null)
        {
            return null;
        }
        ManagedObjectRevisionProperty prop = managedRevisionProperties.get(propKey);
        if (prop == null)
        {
            return null;
        }
        return prop.getValue();
    }

    public Long getManagedObjectRevisionId()
    {
        return managedObjectRevisionId;
    }

    public void setManagedObjectRevisionId(Long managedObjectRevisionId)
    {
        this.managedObjectRevisionId = managedObjectRevisionId;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getVersion()
    {
        return version;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }

    /**
     * @return the customer
     */
    @Override
    public Customer getCustomer()
    {
        return customer;
    }

    // The customerid join column is updatable=false, so changing the customer of an already stored
    // revision is not written to the database.
    public void setCustomer(Customer customer)
    {
        this.customer = customer;
    }

    // The revision number is what NQ_LIST_BY_MANAGED_OBJECT_ID_ORDER_BY_REV_DESC sorts by and what
    // the cleaner query compares against the maximum.
    public Long getRevision()
    {
        return revision;
    }

    public void setRevision(Long revision)
    {
        this.revision = revision;
    }

    // Returns the live map, not a copy. Because of orphanRemoval, removing an entry deletes that
    // property row on flush, and cascade ALL persists any entries added here.
    public Map<String, ManagedObjectRevisionProperty> getManagedRevisionProperties()
    {
        return managedRevisionProperties;
    }

    public void setManagedRevisionProperties(Map<String, ManagedObjectRevisionProperty> managedRevisionProperties)
    {
        this.managedRevisionProperties = managedRevisionProperties;
    }

    public String getChecksum()
    {
        return checksum;
    }

    public void setChecksum(String checksum)
    {
        this.checksum = checksum;
    }

    public Long getManagedObjectId()
    {
        return managedObjectId;
    }

    // This is a plain id column rather than a JPA relationship, so a revision can hold an id that
    // no ManagedObject has any more.
    public void setManagedObjectId(Long managedObjectId)
    {
        this.managedObjectId = managedObjectId;
    }

    /**
     * @return the managedObjectType
     */
    public ManagedObjectType getManagedObjectType()
    {
        return managedObjectType;
    }

    /**
     * @param managedObjectType the managedObjectType to set
     */
    public void setManagedObjectType(ManagedObjectType managedObjectType)
    {
        this.managedObjectType = managedObjectType;
    }


    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        // Lists only the non-null fields, each followed by ", ", so when any field is set the
        // output ends with ", ]". The description and the properties are left out.
        StringBuilder builder = new StringBuilder();
        builder.append("ManagedObjectRevision [");
        if (managedObjectRevisionId != null)
        {
            builder.append("managedObjectRevisionId=");
            builder.append(managedObjectRevisionId);
            builder.append(", ");
        }
        if (name != null)
        {
            builder.append("name=");
            // Unlike the other fields, the name goes through a helper from AdditionalStringUtils
            // instead of being appended as it is.
            builder.append(AdditionalStringUtils.obfuscate(name));
            builder.append(", ");
        }
        if (version != null)
        {
            builder.append("version=");
            builder.append(version);
            builder.append(", ");
        }
        if (customer != null)
        {
            builder.append("customerId=");
            // Only the customer's id is printed, not the whole Customer.
            builder.append(customer.getCustomerId());
            builder.append(", ");
        }
        if (revision != null)
        {
            builder.append("revision=");
            builder.append(revision);
            builder.append(", ");
        }
        if (checksum != null)
        {
            builder.append("checksum=");
            builder.append(checksum);
            builder.append(", ");
        }
        if (managedObjectId != null)
        {
            builder.append("managedObjectId=");
            builder.append(managedObjectId);
            builder.append(", ");
        }
        if (managedObjectType != null)
        {
            builder.append("managedObjectType=");
            builder.append(managedObjectType);
            builder.append(", ");
        }
        builder.append("]");
        return builder.toString();
    }

    /*
     * (non-Javadoc)
     * @see com.dalvavio.mobilecontrol.server.commons.managedobject.OsAdapter#getOsPlatform()
     */
    @Override
    public OsPlatform getOsPlatform()
    {
        // The base revision reports no OS platform, so callers of this method must allow for null.
        return null;
    }

    /*
     * (non-Javadoc)
     * @see com.dalvavio.mobilecontrol.server.commons.jpa.HasId#getId()
     */
    @Override
    public Object getId()
    {
        // The id is generated by the database with the IDENTITY strategy, so it is null until the
        // revision is inserted.
        return getManagedObjectRevisionId();
    }

    /*
     * (non-Javadoc)
     * @see com.dalvavio.mobilecontrol.server.commons.managedobject.HasProperties#getProperties()
     */
    @Override
    public Map<String, IsProperty> getProperties()
    {
        // Returns null rather than an empty map when there are no properties.
        if (getManagedRevisionProperties() == null)
        {
            return null;
        }
        // Returns a new HashMap that holds the same property objects. Adding or removing keys in
        // it leaves the revision untouched, but changing a property's value does change the
        // revision.
        return new HashMap<>(getManagedRevisionProperties());
    }

    /*
     * (non-Javadoc)
     * @see com.dalvavio.mobilecontrol.server.commons.managedobject.HasProperties#removeProperty(java.lang.String)
     */
    @Override
    public void removeProperty(String propertyKey)
    {
        // Removing properties is not supported for revisions
    }

}
