/*
 * Defines the persisted base entity for the objects the server manages, stored with joined
 * inheritance so that each subtype keeps its own table keyed by the shared managedobjectid column.
 * The named JPQL queries and native delete statements declared here let other code look objects up
 * by owner, assigned customer, type or property key prefix, and remove rows from every table of
 * the hierarchy in a fixed order. Properties live in a lazily loaded map of ManagedObjectProperty
 * entities. setProperty, removeProperty and getPropertyValue work on that map and share a
 * transient map of removed entries, so a key that is removed and then set again reuses its old
 * entity. generateUuid derives a repeatable UUID from the type, the owner id and the object id.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject;

import com.dalvavio.mobilecontrol.server.commons.assignedobject.AssignedObject;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.HasOwner;
import com.dalvavio.mobilecontrol.server.commons.jpa.Base;
import com.dalvavio.mobilecontrol.server.commons.jpa.HasId;
import com.dalvavio.mobilecontrol.server.commons.jpa.HasName;
import com.dalvavio.mobilecontrol.server.commons.jpa.SmcName;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundle;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.sspgroupconfig.SspEnrollmentConfiguration;
import com.dalvavio.mobilecontrol.server.commons.thirdpartyenrollment.ThirdPartyEnrollmentPackage;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.PropertyValidator;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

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
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.MapKeyColumn;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import org.hibernate.annotations.BatchSize;

/**
 * With JOINED inheritance a subtype row is split between the managedobject table and the subtype's
 * own table, joined on managedobjectid. The integer discriminator column tells JPA which subtype
 * to build, and TYPE(mo) in the queries below tests it.
 */
@Entity
@Table(name = "managedobject")
@DiscriminatorColumn(name = "discriminator", discriminatorType = DiscriminatorType.INTEGER)
@Inheritance(strategy = InheritanceType.JOINED)
@NamedQueries({
	// Every query reads only the tan value of one object by its id, without loading the entity.
	// Most of the other queries bind positional-style named parameters :param1, :param2 and so on.
	// Callers must set them under exactly those names.
	@NamedQuery(name = ManagedObject.NQ_GET_ENTITY_VERSION, query = "select this.tan from ManagedObject this where this.managedObjectId=:param1"),
	@NamedQuery(name = ManagedObject.NQ_LIST_OWNED, query = "select this from ManagedObject this where this.customer.customerId=:param1"),
	@NamedQuery(name = ManagedObject.NQ_LIST_BY_ASSIGNED_CUSTOMER, query = "select this from ManagedObject this left outer join this.assignedCustomers assignedCustomers where assignedCustomers.customerId=:param1"),
	@NamedQuery(name = ManagedObject.NQ_DELETE_BY_CUSTOMER_ID, query = "DELETE FROM ManagedObject mo WHERE mo.customer.customerId=:customerId"),
	@NamedQuery(name = ManagedObject.NQ_DELETE_BY_CUSTOMER_ID_LIST, query = "DELETE FROM ManagedObject mo WHERE mo.customer.customerId IN :customerIdList"),
    @NamedQuery(name = ManagedObject.NQ_SELECT_MANAGEDOBJECTID_BY_CUSTOMERID, query = "SELECT mo.managedObjectId FROM ManagedObject mo WHERE mo.customer.customerId=:customerId"),
	@NamedQuery(name = ManagedObject.NQ_GET_MANAGED_OBJECT_BY_NAMES_AND_VALUES, query = "SELECT mo from ManagedObject mo " +
			"WHERE EXISTS (SELECT p.id.managedObjectId FROM ManagedObjectProperty p WHERE p.id.managedObjectId = mo.managedObjectId AND p.id.propertyKey = :param1 AND p.value = :param2) " +
				 "AND EXISTS (SELECT p.id.managedObjectId FROM ManagedObjectProperty p WHERE p.id.managedObjectId = mo.managedObjectId AND p.id.propertyKey = :param3 AND p.value = :param4) "+
			 	 "AND mo.managedObjectType=:param5 "+
			 	 "AND mo.customer.customerId=:param6"
	),
	@NamedQuery(name = ManagedObject.NQ_SELECT_PROFILES_BY_PROPERTYKEY_PREFIX_NOT_EXIST, query = "SELECT mo FROM ManagedObject mo "+
            "WHERE (" +
                // Android device configurations and Dalvavio container configurations
			    "(TYPE(mo) = AndroidProfile AND (mo.androidProfileType=com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfileType.DEVICE_CONFIGURATION " +
                "OR mo.androidProfileType=com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfileType.DALVAVIO_CONTAINER_CONFIGURATION)) " +
                // iOS configurations and Dalvavio container configurations
                "OR (TYPE(mo) = IosProfile AND (mo.iosProfileType=com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfileType.configuration " +
                "OR mo.iosProfileType=com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfileType.dalvavioContainerConfiguration)) " +
                // Windows profiles
                "OR TYPE(mo) IN (WindowsDesktopProfile, WindowsPhoneProfile)" +
                ") " +
                // no property key with the given prefix exists
                "AND NOT EXISTS (SELECT prop.id.propertyKey FROM ManagedObjectProperty prop "+
            	"WHERE prop.id.propertyKey LIKE CONCAT(:param1,'%') AND mo.managedObjectId=prop.id.managedObjectId"+
                ")"
    ),
	
	@NamedQuery(name = ManagedObject.NQ_SELECT_PROFILES_BY_PROPERTYKEY_PREFIX_EXIST, query = "SELECT DISTINCT mo FROM ManagedObject mo "+
			"LEFT JOIN FETCH mo.managedObjectProperties p " +
            "WHERE mo.customer.customerId=:param1 "+
            "AND EXISTS (SELECT prop.id.propertyKey FROM ManagedObjectProperty prop "+
            			"WHERE prop.managedObject=mo "+
            			"AND prop.id.propertyKey LIKE CONCAT(:param2,'%')"+
            ")"
    ),
    
    @NamedQuery(name = ManagedObject.NQ_SELECT_BY_ASSIGNEDCUSTOMER_AND_PROPERTYKEY_PREFIX_EXIST_AND_DISCRIMINATOR, query = 
    		"SELECT DISTINCT mo FROM ManagedObject mo "+
			"LEFT JOIN mo.managedObjectProperties p " +
			"LEFT JOIN mo.assignedCustomers ac "+
			"WHERE ac.customerId=:param1 "+
			"AND EXISTS (SELECT prop.id.propertyKey FROM ManagedObjectProperty prop "+
			"WHERE prop.managedObject=mo "+
			"AND prop.id.propertyKey LIKE CONCAT(:param2,'%')"+
			") "+
			"AND TYPE(mo) IN :param3") ,
            
    @NamedQuery(name = ManagedObject.NQ_SELECT_ID_NAME_CUSTOMERID_BY_ASSIGNED_CUSTOMER_AND_TYPE, query = "SELECT new com.dalvavio.mobilecontrol.server.commons.centralexport.ObjectIdNameCustomerIdDTO(p.managedObjectId, p.name, p.customer.customerId) FROM ManagedObject p "+
		"LEFT OUTER JOIN p.assignedCustomers ac "+
		"WHERE ac.customerId=:param1 "+
		"AND TYPE(p)=:param2 "+
		"ORDER BY p.name"
    ),
    
    @NamedQuery(name = ManagedObject.NQ_SELECT_NAME_AND_CUSTOMERID_BY_ASSIGNED_CUSTOMER_AND_PROFILENAMES_AND_TYPE, query = "SELECT new com.dalvavio.mobilecontrol.server.commons.centralexport.NameCheckDTO(p.name, p.customer.customerId) FROM ManagedObject p "+
            "LEFT OUTER JOIN p.assignedCustomers ac "+
            "WHERE ac.customerId=:param1 "+
            "AND p.name IN :param2 "+
            "AND TYPE(p)=:param3"
		    ),
	@NamedQuery(name = ManagedObject.NQ_SELECT_NAME_BY_ASSIGNED_CUSTOMER_AND_TYPE, query = "SELECT p.name FROM ManagedObject p "+
	        "LEFT OUTER JOIN p.assignedCustomers ac "+
	        "WHERE ac.customerId=:param1 "+
	        "AND TYPE(p)=:param2"
	        ),
	@NamedQuery(name = ManagedObject.NQ_SELECT_BY_CUSTOMER_ID_AND_NAME, query = "SELECT mo FROM ManagedObject mo "+
	        "WHERE mo.customer.customerId=:param1 "+
	        "AND mo.name=:param2 "+
	        "AND TYPE(mo)=:param3"),
    @NamedQuery(name = ManagedObject.NQ_COUNT_ALL_CUSTOMERS_USING_AS_SSP_PACKAGE, query = "SELECT COUNT(this.sspGroupConfiguration.customer) FROM SspEnrollmentConfiguration this where this.enrollmentPackage.managedObjectId=:param1"),
    @NamedQuery(name = ManagedObject.NQ_SELECT_ALL_CUSTOMERS_USING_AS_SSP_PACKAGE, query = "SELECT DISTINCT this.sspGroupConfiguration.customer FROM SspEnrollmentConfiguration this where this.enrollmentPackage.managedObjectId=:param1"),
    @NamedQuery(name = ManagedObject.NQ_SELECT_BY_CUSTOMER_ID_AND_NAME_AND_TYPE, query = "SELECT mo.managedObjectId FROM ManagedObject mo " +
	        "LEFT OUTER JOIN mo.assignedCustomers ac "+
	        "WHERE ac.customerId=:param1 "+
	        "AND mo.name=:param2 "+
	        "AND TYPE(mo)=:param3"),
    @NamedQuery(name = ManagedObject.NQ_SELECT_ALL_CUSTOMERIDS_WITH_THIRD_PARTY_CONFIG, query = "SELECT DISTINCT this.thirdPartyEnrollmentConfiguration.customer.customerId FROM ThirdPartyEnrollmentPackage this WHERE this.enrollmentPackage.managedObjectId=:param1"),
    @NamedQuery(name = ManagedObject.NQ_SELECT_PROFILEID_APPGROUPNAME_BY_MANAGEDOBJECTPROPERTY_JOIN_APPREPUTATION_WHERE_APPREPUTATION_IS_MTAOBJECT_AND_NOT_ASSIGNED, query = "SELECT new com.dalvavio.mobilecontrol.server.commons.centralexport.ObjectIdNameDTO(mo.managedObjectId, ar.name) FROM ManagedObject mo " +
            "LEFT JOIN mo.managedObjectProperties mop, AppReputation ar " +
            "WHERE ar.customer.customerId = :mtaCustomerId AND TYPE(mo) = :param1 AND mo.managedObjectId IN :param2 AND NOT EXISTS (SELECT rel.id.customerID FROM AppReputationCustomerRel rel WHERE rel.id.customerID=:param3 AND rel.id.appReputationId=ar.appReputationId) " +
                "AND (" +
			    "mop.id.propertyKey IN :param4 AND mop.value = CAST(ar.appReputationId AS string)" +
			    " OR " +
			    "mop.id.propertyKey='AppReputationIdIosNetworkUsageRules' AND mop.value LIKE CONCAT('%;',CAST(ar.appReputationId AS string),';%')" +
                ")"),
    @NamedQuery(name = ManagedObject.NQ_SELECT_BY_ASSIGNEDCUSTOMERS_AND_PROPERTY_KEY_AND_VALUE, query = "SELECT DISTINCT mo FROM ManagedObject mo " +
            "LEFT JOIN mo.assignedCustomers ac "+
            "LEFT JOIN mo.managedObjectProperties prop " +
            "WHERE ac.customerId=:param1 "+
            "AND prop.id.propertyKey=:param2 "+
            "AND prop.value=:param3"),
    @NamedQuery(name = ManagedObject.NQ_SELECT_BY_ASSIGNEDCUSTOMERID_AND_TYPE_AND_CUSTOMERID_IS_SUPERADMIN, query = "SELECT DISTINCT mo FROM ManagedObject mo " +
            "LEFT JOIN mo.assignedCustomers ac "+
            "WHERE ac.customerId=:param1 "+
            "AND TYPE(mo)=:param2 "+
            "AND mo.customer.customerId=0"),
    @NamedQuery(name = ManagedObject.NQ_COUNT_BY_BY_ASSIGNEDCUSTOMERID_AND_PROPERTY_EXISTS_AND_TYPE, query = "SELECT COUNT(mo) FROM ManagedObject mo " +
            "LEFT JOIN mo.assignedCustomers ac " +
            "LEFT JOIN mo.managedObjectProperties p " +
            "WHERE ac.customerId=:param1 "+
            "AND p.id.propertyKey=:param2 "+
            "AND TYPE(mo)=:param3"
    ),
    @NamedQuery(name = ManagedObject.NQ_GET_PROPERTY_VALUE_BY_MANAGEDOBJECTID_AND_PROPERTYKEY_AND_CUSTOMERID, query = "SELECT mp.value FROM ManagedObjectProperty mp " +
                "LEFT JOIN mp.managedObject mo " +
                "LEFT JOIN mo.assignedCustomers ac " +
                "WHERE mp.managedObject.managedObjectId = :param1 " +
                "AND mp.id.propertyKey=:param2 " +
                "AND ac.customerId=:param3"),
	@NamedQuery(name = ManagedObject.NQ_GET_PROFILEID_BY_PROFILEIDENTIFIER_AND_CUSTOMERID, query = "SELECT mo.managedObjectId FROM ManagedObject mo " +
    		"LEFT JOIN mo.assignedCustomers ac " +
    		"WHERE (EXISTS (SELECT ap FROM AndroidProfile ap WHERE ap.androidProfileIdentifier=:param1 AND mo = ap) " +
    		"OR EXISTS (SELECT ip FROM IosProfile ip WHERE ip.iosProfileIdentifier=:param1 AND mo = ip)) " +
    		"AND ac.customerId=:param2 "),
	@NamedQuery(name = ManagedObject.NQ_UPDATE_PROPERTY_KEYS, query = "UPDATE ManagedObjectProperty p SET p.id.propertyKey=CONCAT(:param2, p.id.propertyKey) WHERE p.managedObject IN (SELECT mo FROM ManagedObject mo WHERE mo.customer.customerId=:param1) AND p.id.propertyKey=:param3")
})
public class ManagedObject extends Base implements HasId, HasName, HasOwner, OsAdapter, HasProperties {

	private static final long serialVersionUID = 1545239964892633193L;

	// Each NQ_ constant is the registered name of one of the named queries above. Callers pass it
	// to the entity manager, so any change must be made in both the constant and the annotation
	// that uses it.
	public static final String NQ_GET_ENTITY_VERSION = "ManagedObject.getEntityVersion";

	public static final String NQ_LIST_OWNED = "ManagedObject.listOwned";

	// Although the join is written as a left outer join, the WHERE clause on
	// assignedCustomers.customerId drops objects with no assignment. Only objects assigned to the
	// given customer come back.
	public static final String NQ_LIST_BY_ASSIGNED_CUSTOMER = "ManagedObject.listByAssignedCustomer";

	public static final String NQ_DELETE_BY_CUSTOMER_ID = "ManagedObject.deleteByCustomerId";
	
	// Matches an object only when both property pairs exist: key param1 with value param2, and key
	// param3 with value param4. Each EXISTS subquery checks one pair independently. Type and owner
	// must match as well.
	public static final String NQ_GET_MANAGED_OBJECT_BY_NAMES_AND_VALUES = "ManagedObjectProperty.GetManagedObjectByNamesAndValues";
	
	// Selects device and container configuration profiles for Android and iOS, plus both Windows
	// profile types, that have no property key starting with param1. For example, with param1
	// "abc" any key "abcX" excludes the object. The query has no customer filter.
	public static final String NQ_SELECT_PROFILES_BY_PROPERTYKEY_PREFIX_NOT_EXIST = "ManagedObject.select_managed_objects_by_propertykey_prefix_not_exist";
	
	// Filters owned objects on whether any property key starts with param2. The fetch join still
	// loads all of an object's properties, not only the prefixed ones. It yields one row per
	// property, so DISTINCT is needed to return each object once.
	public static final String NQ_SELECT_PROFILES_BY_PROPERTYKEY_PREFIX_EXIST = "ManagedObject.select_managed_objects_by_propertykey_prefix_exist";
	
	// Same prefix test as the previous query, but it filters by assigned customer instead of
	// owner. It also limits TYPE(mo) to the collection of entity types bound to param3.
	public static final String NQ_SELECT_BY_ASSIGNEDCUSTOMER_AND_PROPERTYKEY_PREFIX_EXIST_AND_DISCRIMINATOR = "ManagedObject.select_by_assignedcustomer_and_propertykey_prefix_exist";

	// Builds ObjectIdNameCustomerIdDTO objects through a constructor expression, sorted by name.
	// The customer id in each DTO is the owner's id, not the assigned customer id used for the
	// filter.
	public static final String NQ_SELECT_ID_NAME_CUSTOMERID_BY_ASSIGNED_CUSTOMER_AND_TYPE = "ManagedObject.select_id_name_pair_by_customer_id_and_type";
	
	public static final String NQ_DELETE_BY_CUSTOMER_ID_LIST = "ManagedObject.deleteByCustomerIdList";
	
	public static final String NQ_SELECT_NAME_AND_CUSTOMERID_BY_ASSIGNED_CUSTOMER_AND_PROFILENAMES_AND_TYPE = "ManagedObject.select_name_and_customerid_by_assigned_customer_and_profilenames_and_type";
	
	public static final String NQ_SELECT_NAME_BY_ASSIGNED_CUSTOMER_AND_TYPE = "ManagedObject.select_name_by_assigned_customer_and_type";
	
	public static final String NQ_SELECT_BY_CUSTOMER_ID_AND_NAME = "ManagedObject.select_by_customer_id_and_name";
	
	// Counts SspEnrollmentConfiguration rows that use the object as their package, without
	// DISTINCT. A customer with two such configurations is counted twice. The query named next
	// returns the distinct customers instead.
	public static final String NQ_COUNT_ALL_CUSTOMERS_USING_AS_SSP_PACKAGE = "ManagedObject.count_all_customers_using_as_ssp_package";
	
	public static final String NQ_SELECT_ALL_CUSTOMERS_USING_AS_SSP_PACKAGE = "ManagedObject.select_all_customers_using_as_ssp_package";
	
	// Despite its name, it filters by assigned customer rather than by owner. It returns only ids
	// of objects whose name and TYPE match.
	public static final String NQ_SELECT_BY_CUSTOMER_ID_AND_NAME_AND_TYPE = "ManagedObject.select_by_customer_id_and_name_and_type";

	public static final String NQ_SELECT_ALL_CUSTOMERIDS_WITH_THIRD_PARTY_CONFIG = "ManagedObject.NQ_SELECT_ALL_CUSTOMERIDS_WITH_THIRD_PARTY_CONFIG";
	
	// Cross joins properties with AppReputation entries owned by the customer bound to
	// mtaCustomerId and not yet related to param3. A property matches when its key is in param4
	// and its value equals the reputation id as text. Alternatively, the key
	// AppReputationIdIosNetworkUsageRules matches when its semicolon-delimited value contains the
	// id. For example, id 12 matches ";12;34;" but not ";123;", because the pattern is "%;12;%".
	public static final String NQ_SELECT_PROFILEID_APPGROUPNAME_BY_MANAGEDOBJECTPROPERTY_JOIN_APPREPUTATION_WHERE_APPREPUTATION_IS_MTAOBJECT_AND_NOT_ASSIGNED = "ManagedObject.select_profileids_by_managedobjectproperty_join_appreputation_where_appreputation_is_mtaobject_and_not_assigned";
	
	// Returns objects assigned to param1 that have a property with exactly key param2 and value
	// param3. DISTINCT collapses duplicate rows that the joins can produce.
	public static final String NQ_SELECT_BY_ASSIGNEDCUSTOMERS_AND_PROPERTY_KEY_AND_VALUE = "ManagedObjectProperty.select_by_assignedcustomers_and_property_key";
	
	public static final String NQ_SELECT_BY_ASSIGNEDCUSTOMERID_AND_TYPE_AND_CUSTOMERID_IS_SUPERADMIN = "ManagedObject.select_by_assignedcustomerid_and_type_and_customerid_is_superadmin";
	
	public static final String NQ_COUNT_BY_BY_ASSIGNEDCUSTOMERID_AND_PROPERTY_EXISTS_AND_TYPE = "ManagedObject.count_by_property_exists";
	
	public static final String NQ_SELECT_MANAGEDOBJECTID_BY_CUSTOMERID = "ManagedObject.select_managedobjectid_by_customerid";

	// Returns the value of one property of one object, and only when that object is assigned to
	// customer param3. Otherwise the result is empty.
	public static final String NQ_GET_PROPERTY_VALUE_BY_MANAGEDOBJECTID_AND_PROPERTYKEY_AND_CUSTOMERID = "ManagedObject.get_property_value_by_managedobjectid_and_propertykey_and_customerid";
	
	// Looks up param1 as an Android and as an iOS profile identifier in one query. It returns the
	// id of any matching profile assigned to param2.
	public static final String NQ_GET_PROFILEID_BY_PROFILEIDENTIFIER_AND_CUSTOMERID = "ManagedObject.get_profileid_by_profileidentifier_and_customerid";

	// Bulk update that prefixes param2 onto every property key equal to param3, for objects owned
	// by customer param1. For example, param2 "x_" and param3 "K" turn key "K" into "x_K". A bulk
	// update bypasses loaded entities, so managed instances keep their old keys in memory.
	public static final String NQ_UPDATE_PROPERTY_KEYS = "ManagedObject.nq_update_property_keys";
	
	/* discriminator values of the entities derived from ManagedObject */

	public static final String MANAGED_OBJECT_DISCRIMINATOR_VALUE_APP = "0";
	// These are string forms of the integer values stored in the discriminator column, one per
	// subtype of the hierarchy.
	public static final String MANAGED_OBJECT_DISCRIMINATOR_VALUE_IOSPROFILE = "1";
	public static final String MANAGED_OBJECT_DISCRIMINATOR_VALUE_ANDROIDPROFILE = "2";
	public static final String MANAGED_OBJECT_DISCRIMINATOR_VALUE_WINPHONEPROFILE = "3";
	public static final String MANAGED_OBJECT_DISCRIMINATOR_VALUE_TASKBUNDLE = "4";
	public static final String MANAGED_OBJECT_DISCRIMINATOR_VALUE_MANAGED_DOCUMENT = "5";
	public static final String MANAGED_OBJECT_DISCRIMINATOR_VALUE_WINDESKTOPPROFILE = "6";
	public static final String MANAGED_OBJECT_DISCRIMINATOR_VALUE_AFWAPPROVEDAPP = "7";
	public static final String MANAGED_OBJECT_DISCRIMINATOR_VALUE_MACOSPOLICY = "10";
	public static final String MANAGED_OBJECT_DISCRIMINATOR_VALUE_CHROMEPOLICY = "11";
	/**
	 * Native delete queries for the tables of the ManagedObject hierarchy. They are
	 * run in the order of DELETE_QUERIES_SEQUENCE, subclass tables first.
	 */

	static final String NATQ_DELETE_WINDOWSDESKTOPPROFILE = "DELETE FROM windesktopprofile WHERE managedobjectid IN (:idses)";

	// Each statement binds the id collection to the single parameter :idses. The statements are
	// native SQL and run against the tables directly, without JPA cascades.
	static final String NATQ_DELETE_MANAGEDDOCUMENT = "DELETE FROM manageddocument WHERE managedobjectid IN (:idses)";

	static final String NATQ_DELETE_TASKBUNDLE = "DELETE FROM taskbundle WHERE managedobjectid IN (:idses)";

	static final String NATQ_DELETE_WINPHONEPROFILE = "DELETE FROM winphoneprofile WHERE managedobjectid IN (:idses)";

	static final String NATQ_DELETE_ANDROIDPROFILE = "DELETE FROM androidprofile WHERE managedobjectid IN (:idses)";

	static final String NATQ_DELETE_MACOSPOLICY = "DELETE FROM macospolicy WHERE managedobjectid IN (:idses)";

	static final String NATQ_DELETE_IOSPOLICY = "DELETE FROM iosprofile WHERE managedobjectid IN (:idses)";

	static final String NATQ_DELETE_CHROMEPOLICY = "DELETE FROM chromepolicy WHERE managedobjectid IN (:idses)";

	static final String NATQ_DELETE_APP = "DELETE FROM app WHERE managedobjectid IN (:idses)";

	static final String NATQ_DELETE_APPROVEDAFWAPP = "DELETE FROM approvedafwapp WHERE managedobjectid IN (:idses)";

	static final String NATQ_DELETE_MANAGEDOBJECT = "DELETE FROM managedobject WHERE managedobjectid IN (:idses)";

	// The order matters because subtype rows join to the managedobject row by managedobjectid, so
	// the managedobject table must be cleared last. Callers run the statements in list order with
	// the same ids.
	public static final List<String> DELETE_QUERIES_SEQUENCE;
	static
	{
		// A mutable copy of the fixed-size Arrays.asList view is built first. Only the
		// unmodifiable wrapper is published, so no caller can reorder or extend the sequence.
		List<String> deleteQueries = new ArrayList<>(Arrays.asList( //
				NATQ_DELETE_WINDOWSDESKTOPPROFILE, //
				NATQ_DELETE_MANAGEDDOCUMENT, //
				NATQ_DELETE_TASKBUNDLE, //
				NATQ_DELETE_WINPHONEPROFILE, //
				NATQ_DELETE_ANDROIDPROFILE, //
				NATQ_DELETE_MACOSPOLICY, //
				NATQ_DELETE_IOSPOLICY, //
				NATQ_DELETE_CHROMEPOLICY, //
				NATQ_DELETE_APP, //
				NATQ_DELETE_APPROVEDAFWAPP, //
				NATQ_DELETE_MANAGEDOBJECT //
				));
		DELETE_QUERIES_SEQUENCE = Collections.unmodifiableList(deleteQueries);
	}

	/**
	 * Db column id
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "managedobjectid")
	protected Long managedObjectId;

	/**
	 * The owning Customer.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "customerid", nullable = false, insertable = true, updatable = false)
	protected Customer customer;

	/**
	 * Name of this object.
	 */
	@Column(name = "name", nullable = false)
	@SmcName
	@Size(max = 255)
	protected String name;
	
	/**
	 * Description of this object. Maximum length is 4000
	 */
	@Column(name = "description", nullable = false, length = 4000)
	@Size(max = 4000)
	@NotNull
	protected String description;

	/**
	 * Version field of this object
	 */
	@Column(name = "version")
	@NotNull
	@Size(max = 255)
	protected String version;

	/**
	 * Version value before a modification; not persisted.
	 */
	@Transient
	protected String versionBeforeModification;

	/**
	 * Type of this managed object.
	 */
	@Basic
	@Column(name = "managedobjecttype")
	protected ManagedObjectType managedObjectType;

	/**
	 * Revision of this object.
	 */
	@Column(name = "revision", nullable = false)
	protected Long revision;

	/**
	 * Checksum of this object.
	 */
	@Column(name = "checksum", nullable = false, length = 65)
	@NotNull
	@Size(max = 65)
	protected String checksum;

	/**
	 * Customers this object is assigned to
	 */
	@ManyToMany(fetch = FetchType.LAZY)
	@JoinTable(name = "managedobjectcustomerrel", joinColumns = { @JoinColumn(name = "managedobjectid", referencedColumnName = "managedobjectid") }, inverseJoinColumns = { @JoinColumn(name = "customerid", referencedColumnName = "customerid") })
	@BatchSize(size = 20)
	protected Set<Customer> assignedCustomers;

	/**
	 * Value map of managed object properties.
	 */
	@OneToMany(fetch = FetchType.LAZY, orphanRemoval = true, cascade = CascadeType.ALL, mappedBy = "managedObject")
	@MapKeyColumn(name = "propertykey")
	@BatchSize(size = 20)
	protected Map<String, ManagedObjectProperty> managedObjectProperties;
	
	// Holds properties removed from managedObjectProperties, keyed by property key, until
	// setProperty is called again for the same key. The map is not persisted and starts empty for
	// every instance, including instances that JPA loads.
	@Transient
	protected Map<String, ManagedObjectProperty> removedManagedObjectProperties = new HashMap<>();

	/**
	 * Assignments referencing this object
	 */
	@OneToMany(mappedBy = "assigned", fetch = FetchType.LAZY, orphanRemoval = false)
	protected Set<AssignedObject> assignedObjects;

	/**
	 * TaskBundles to which this object is linked.
	 */
	@ManyToMany(fetch = FetchType.LAZY)
	@JoinTable(name = "taskbundletask", joinColumns = { @JoinColumn(name = "managedobjectid", referencedColumnName = "managedobjectid") }, inverseJoinColumns = { @JoinColumn(name = "taskbundleid", referencedColumnName = "managedobjectid") })
	@BatchSize(size = 20)
	protected List<TaskBundle> taskBundles;

	/**
	 * List of SspEnrollmentConfigurations where this object was used as package. This is a reverse mapping for the enrollment package
	 * defined in {@link SspEnrollmentConfiguration}
	 */
	@OneToMany(mappedBy = "enrollmentPackage", fetch = FetchType.LAZY)
	protected Set<SspEnrollmentConfiguration> sspEnrollmentConfigurations;

	@OneToMany(mappedBy = "enrollmentPackage", fetch = FetchType.LAZY)
	protected Set<ThirdPartyEnrollmentPackage> thirdPartyEnrollmentPackages;

	// Answers false to the Base hook of this name, for this entity and any subclass that does not
	// override it.
	@Override
	@Transient
	protected boolean isSetUpdateDateInPreUpdatePhase() {
		return false;
	}

	/**
	 * Sets a property value. A property removed before is reused instead of creating a new one.
	 */
	@Override
	@Transient
	public void setProperty(String propKey, String propValue) {
		// Validation runs before any state changes. An invalid key or value therefore leaves both
		// maps as they were.
		PropertyValidator.validate(ManagedObjectPropertyKeys.class, propKey, propValue);
		// The map can be null on a new object that never received properties, so it is created on
		// first write.
		if (this.managedObjectProperties == null) {
			this.managedObjectProperties = new HashMap<String, ManagedObjectProperty>();
		}
		ManagedObjectProperty prop = this.managedObjectProperties.get(propKey);
		// The key is always cleared from the removed map, even when it is still active. This keeps
		// a key from being both active and pending removal.
		ManagedObjectProperty removedProp = this.removedManagedObjectProperties.remove(propKey);

		// There are three cases. An active property only gets its value updated. A removed
		// property is put back as the same entity instance, whose id is built from the object id
		// and the key as the queries show, instead of a second instance with an equal id.
		// Otherwise a new property is created and linked to this object.
		if (prop != null) {
			prop.setValue(propValue);
		} else if(removedProp != null) {
			removedProp.setValue(propValue);
			this.managedObjectProperties.put(propKey, removedProp);
		} else {
			// The back reference to this object must be set, because the map is mapped by
			// ManagedObjectProperty.managedObject and JPA writes the link from that side.
			prop = new ManagedObjectProperty();
			prop.setManagedObject(this);
			prop.setValue(propValue);
			prop.setPropertyKey(propKey);
			this.managedObjectProperties.put(propKey, prop);
		}
	}

	@Override
	@Transient
	public String getPropertyValue(String propKey) {
		// Returns null both when the map was never created and when the key is absent. Callers
		// cannot tell these cases apart from a stored null value.
		if (this.managedObjectProperties == null) {
			return null;
		} else {
			ManagedObjectProperty prop = this.managedObjectProperties.get(propKey);
			if (prop == null) {
				return null;
			} else {
				return prop.getValue();
			}
		}
	}
	
	/**
	 * Removes a property and remembers it so it can be reused by {@link #setProperty(String, String)}.
	 */
	@Override
	@Transient
	public void removeProperty(String propKey) {
		// Because of orphanRemoval and cascade ALL, taking an entry out of the map deletes its row
		// on flush unless setProperty puts the entry back first. Removing an absent key does
		// nothing.
		if (this.managedObjectProperties != null) {
			ManagedObjectProperty removed = this.managedObjectProperties.remove(propKey);
			if(removed != null) {
				// The removed entity is stored under its own key, which is the key it was stored
				// under in the active map.
				this.removedManagedObjectProperties.put(removed.getPropertyKey(), removed);
			}			
		}		
	}

	// The id stays null until the object is inserted, because IDENTITY generation lets the
	// database assign it.
	public Long getManagedObjectId() {
		return this.managedObjectId;
	}

	public void setManagedObjectId(Long managedObjectId) {
		this.managedObjectId = managedObjectId;
	}

	@Override
	public Customer getCustomer() {
		return this.customer;
	}

	// The customer column is not updatable. After the first insert, a changed owner is not written
	// to the database.
	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	public String getVersion() {
		return this.version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public Set<Customer> getAssignedCustomers() {
		return this.assignedCustomers;
	}

	public void setAssignedCustomers(Set<Customer> assignedCustomers) {
		this.assignedCustomers = assignedCustomers;
	}

	// This returns the live persistent map, not a copy. Changes made through it bypass the
	// validation and the removed-entry bookkeeping of setProperty and removeProperty.
	public Map<String, ManagedObjectProperty> getManagedObjectProperties() {
		return this.managedObjectProperties;
	}

	public void setManagedObjectProperties(Map<String, ManagedObjectProperty> managedProperties) {
		this.managedObjectProperties = managedProperties;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Long getRevision() {
		return this.revision;
	}

	public void setRevision(Long revision) {
		this.revision = revision;
	}

	public String getChecksum() {
		return this.checksum;
	}

	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}

	public ManagedObjectType getManagedObjectType() {
		return this.managedObjectType;
	}

	public void setManagedObjectType(ManagedObjectType managedObjectType) {
		this.managedObjectType = managedObjectType;
	}

	public Set<AssignedObject> getAssignedObjects() {
		return this.assignedObjects;
	}

	public void setAssignedObjects(Set<AssignedObject> assignedObjects) {
		this.assignedObjects = assignedObjects;
	}

	public List<TaskBundle> getTaskBundles() {
		return this.taskBundles;
	}

	public void setTaskBundles(List<TaskBundle> taskBundles) {
		this.taskBundles = taskBundles;
	}

	@Override
	public String toString() {
		// Only non-null scalar fields are appended. Description, properties and the lazy
		// collections are never read here, so printing does not trigger loading them. The name is
		// passed through AdditionalStringUtils rather than appended as stored.
		final StringBuilder builder = new StringBuilder();
		builder.append("ManagedObject [");
		if (this.managedObjectId != null) {
			builder.append("managedObjectId=");
			builder.append(this.managedObjectId);
			builder.append(", ");
		}
		if (this.customer != null) {
			builder.append("customer=");
			builder.append(this.customer);
			builder.append(", ");
		}
		if (this.name != null) {
			builder.append("name=");
			builder.append(AdditionalStringUtils.obfuscate(this.name));
			builder.append(", ");
		}
		if (this.version != null) {
			builder.append("version=");
			builder.append(this.version);
			builder.append(", ");
		}
		if (this.managedObjectType != null) {
			builder.append("managedObjectType=");
			builder.append(this.managedObjectType);
			builder.append(", ");
		}
		if (this.revision != null) {
			builder.append("revision=");
			builder.append(this.revision);
			builder.append(", ");
		}
		if (this.checksum != null) {
			builder.append("checksum=");
			builder.append(this.checksum);
		}
		builder.append("]");
		return builder.toString();
	}

	@Override
	@Transient
	public Object getId() {
		// Delegates to getManagedObjectId, so it returns null for an object that has not been
		// inserted yet.
		return getManagedObjectId();
	}

	@Override
	public OsPlatform getOsPlatform() {
		// The base type reports no platform. Subtypes that belong to one platform would need to
		// override this.
		return null;
	}

	/**
	 * @return the sspEnrollmentConfigurations
	 */
	public Set<SspEnrollmentConfiguration> getSspEnrollmentConfigurations() {
		return this.sspEnrollmentConfigurations;
	}

	/**
	 * @param sspEnrollmentConfigurations
	 *            the sspEnrollmentConfigurations to set
	 */
	public void setSspEnrollmentConfigurations(Set<SspEnrollmentConfiguration> sspEnrollmentConfigurations) {
		this.sspEnrollmentConfigurations = sspEnrollmentConfigurations;
	}

	/**
	 * @return the thirdPartyEnrollmentPackages
	 */
	public Set<ThirdPartyEnrollmentPackage> getThirdPartyEnrollmentPackages() {
		return this.thirdPartyEnrollmentPackages;
	}

	/**
	 * @param thirdPartyEnrollmentPackages
	 *            the thirdPartyEnrollmentPackages to set
	 */
	public void setThirdPartyEnrollmentPackages(Set<ThirdPartyEnrollmentPackage> thirdPartyEnrollmentPackages) {
		this.thirdPartyEnrollmentPackages = thirdPartyEnrollmentPackages;
	}

	/**
	 * @return the versionBeforeModification
	 */
	@Transient
	public String getVersionBeforeModification() {
		return this.versionBeforeModification;
	}

	/**
	 * @param versionBeforeModification
	 *            the versionBeforeModification to set
	 */
	@Transient
	public void setVersionBeforeModification(String versionBeforeModification) {
		this.versionBeforeModification = versionBeforeModification;
	}

	/**
	 * @see HasProperties#getProperties()
	 */
	@Override
	public Map<String, IsProperty> getProperties() {
		if (this.getManagedObjectProperties() == null) {
			return null;
		} else {
			// The result is a new HashMap holding the same property instances, so adding or
			// removing keys in it leaves the entity untouched, while changing a value object does
			// not. The result is null, not empty, when no property map exists.
			return new HashMap<String, IsProperty>(this.getManagedObjectProperties());
		}
	}

    @Transient
    public UUID generateUuid() {
        // managedObjectType and customer must be non-null, or this throws a NullPointerException.
        // A null managedObjectId is appended as the text "null". The three parts are concatenated
        // with no separator.
        final StringBuilder builder = new StringBuilder(String.valueOf(this.managedObjectType.toString()));
        builder.append(String.valueOf(this.customer.getCustomerId()));
        builder.append(String.valueOf(this.managedObjectId));
        byte[] uuidData = builder.toString().getBytes(StandardCharsets.UTF_8);
        // nameUUIDFromBytes builds a name-based version 3 UUID from an MD5 hash of the bytes. The
        // same type, customer id and object id therefore always give the same UUID. For example,
        // the type text "T" with customer 5 and object 42 hashes the string "T542".
        return UUID.nameUUIDFromBytes(uuidData);
    }
}
