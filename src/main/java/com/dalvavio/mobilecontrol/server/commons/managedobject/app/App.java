/*
 * Maps a managed app to the app table as a subclass of ManagedObject, and declares the JPQL named
 * queries that find apps by customer, type, name, version, identifier, property and device group.
 * Callers run each query through its NQ_ constant and bind parameters by name. Install files and
 * recommended device groups are lazy collections kept in join tables. The OS platform is not
 * stored: getOsPlatform derives it from appType on every call.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject.app;

import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroup;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectUtils;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFile;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;

import java.util.Set;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.EntityListeners;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.validation.constraints.Size;

import org.hibernate.annotations.BatchSize;

/**
 * Rows of the managed object hierarchy whose discriminator value is "0" load as App, and
 * AppListener receives the JPA lifecycle callbacks for App entities.
 */
@Entity
@EntityListeners(AppListener.class)
@DiscriminatorValue("0")
@Table(name = "app")
@NamedQueries({
  // Customers are scoped in two ways. Subqueries on ManagedObjectCustomerRel match
  // rel.id.customerID. Queries on assignedCustomers LEFT JOIN the collection and then filter on
  // ac.customerId, so apps with no assigned customer drop out, as with an inner join. Most
  // parameters are param1, param2 and so on, but some queries use customerId, query or
  // customerIdList, and the caller must bind each by its exact name.
  @NamedQuery(name = App.NQ_SELECT_ALL_FOR_CUSTOMER, query = "SELECT this From App this where this.managedObjectId in (Select rel.id.managedObjectId from ManagedObjectCustomerRel rel where rel.id.customerID=:param1) order by this.name"),
  @NamedQuery(name = App.NQ_GET, query = "SELECT this From App this where this.managedObjectId=:param1 and this.managedObjectId in (Select rel.id.managedObjectId from ManagedObjectCustomerRel rel where rel.id.customerID=:param2)"),
  @NamedQuery(name = App.NQ_SELECT_ALL_FOR_CUSTOMER_BY_TYPE, query = "SELECT this From App this where this.managedObjectId in (Select rel.id.managedObjectId from ManagedObjectCustomerRel rel where rel.id.customerID=:param1) and this.appType=:param2 order by this.name"),
  @NamedQuery(name = App.NQ_SELECT_ALL_FOR_CUSTOMER_BY_TYPES, query = "SELECT this From App this where this.managedObjectId in (Select rel.id.managedObjectId from ManagedObjectCustomerRel rel where rel.id.customerID=:param1) and this.appType in :param2 order by this.name"),
  @NamedQuery(name = App.NQ_SELECT_APPS_BY_NAME_VERSION, query = "SELECT this From App this where this.name=:param1 and this.version=:param2 and this.managedObjectId in (Select rel.id.managedObjectId from ManagedObjectCustomerRel rel where rel.id.customerID=:param3)"),
  @NamedQuery(name = App.NQ_SELECT_APPS_BY_NAME_VERSION_TYPES, query = "SELECT this From App this where this.name=:param1 and this.version=:param2 and this.managedObjectId in (Select rel.id.managedObjectId from ManagedObjectCustomerRel rel where rel.id.customerID=:param3) and this.appType in :param4"),
  @NamedQuery(name = App.NQ_SELECT_APP_CATEGROY_SUGGESTION, query = "SELECT DISTINCT this.category FROM App this left join this.assignedCustomers assignedCustomer "
      + "WHERE assignedCustomer.customerId = :customerId AND this.category IS NOT NULL AND this.category <> '' AND this.category LIKE :query"),
  @NamedQuery(name = App.NQ_SELECT_BY_PLATFORM_AND_CONTAINERONLY, query = "SELECT mo FROM App mo "
      + "WHERE mo.managedObjectId in (SELECT rel.id.managedObjectId FROM ManagedObjectCustomerRel rel WHERE rel.id.customerID=:param1) "
      + "AND mo.appType IN (:param2) "
      + "AND EXISTS (SELECT mop.managedObject.managedObjectId FROM ManagedObjectProperty mop WHERE mop.managedObject.managedObjectId = mo.managedObjectId AND mop.id.propertyKey='AndroidAppContainerOnlyInstall')"
      + "AND ('true' = (SELECT mop.value FROM ManagedObjectProperty mop WHERE mop.managedObject.managedObjectId = mo.managedObjectId AND mop.id.propertyKey='AndroidAppContainerOnlyInstall') "
      + " OR '1' = (SELECT mop.value FROM ManagedObjectProperty mop WHERE mop.managedObject.managedObjectId = mo.managedObjectId AND mop.id.propertyKey='AndroidAppContainerOnlyInstall'))"),
  @NamedQuery(name = App.NQ_SELECT_BY_PLATFORM_AND_NOT_CONTAINERONLY, query = "SELECT mo FROM App mo "
      + "WHERE mo.managedObjectId in (SELECT rel.id.managedObjectId FROM ManagedObjectCustomerRel rel WHERE rel.id.customerID=:param1) "
      + "AND mo.appType IN (:param2) " + "AND (NOT EXISTS (SELECT mop.managedObject.managedObjectId FROM ManagedObjectProperty mop WHERE mop.managedObject.managedObjectId = mo.managedObjectId AND mop.id.propertyKey='AndroidAppContainerOnlyInstall') "
      + " OR (EXISTS (SELECT mop.managedObject.managedObjectId FROM ManagedObjectProperty mop WHERE mop.managedObject.managedObjectId = mo.managedObjectId AND mop.id.propertyKey='AndroidAppContainerOnlyInstall') "
      + "   AND 'false' = (SELECT mop.value FROM ManagedObjectProperty mop WHERE mop.managedObject.managedObjectId = mo.managedObjectId AND mop.id.propertyKey='AndroidAppContainerOnlyInstall')) "
      + " OR (EXISTS (SELECT mop.managedObject.managedObjectId FROM ManagedObjectProperty mop WHERE mop.managedObject.managedObjectId = mo.managedObjectId AND mop.id.propertyKey='AndroidAppContainerOnlyInstall') "
      + "   AND '0' = (SELECT mop.value FROM ManagedObjectProperty mop WHERE mop.managedObject.managedObjectId = mo.managedObjectId AND mop.id.propertyKey='AndroidAppContainerOnlyInstall')))"),
  @NamedQuery(name = App.NQ_DELETE_APPS_BY_CUSTOMER_ID, query = "DELETE FROM App mo WHERE mo.customer.customerId=:customerId"),
  @NamedQuery(name = App.NQ_SELECT_BY_TYPE_APP_AND_MANAGEDOBJECTPROPERTY_KEY_EQUAL_AND_VALUE_IN, query = "SELECT prop.managedObject FROM ManagedObjectProperty prop LEFT JOIN prop.managedObject mo WHERE TYPE(mo) = App AND prop.id.propertyKey=:param1 AND prop.value IN :param2"),
  @NamedQuery(name = App.NQ_SELECT_ALL_FOR_CUSTOMER_BY_IDENTIFIER, query = "SELECT this From App this where this.identifier=:param2 AND this.managedObjectId in (Select rel.id.managedObjectId from ManagedObjectCustomerRel rel where rel.id.customerID=:param1)"),
  @NamedQuery(name = App.NQ_DELETE_APPS_BY_CUSTOMER_ID_LIST, query = "DELETE FROM App mo WHERE mo.customer.customerId IN :customerIdList"),
  @NamedQuery(name = App.NQ_SELECT_ID_NAME_CUSTOMERID_BY_ASSIGNEDCUSTOMERS_AND_APPTYPES, query = "SELECT new com.dalvavio.mobilecontrol.server.commons.centralexport.AppIdNameCustomerIdTypeDTO(a.managedObjectId, a.name, a.customer.customerId, a.appType) FROM App a "
      + "LEFT JOIN a.assignedCustomers ac WHERE ac.customerId=:param1 AND a.appType IN :param2" + " ORDER BY a.name"),
  @NamedQuery(name = App.NQ_SELECT_NAME_CUSTOMERID_BY_ASSIGNEDCUSTOMERS_AND_APPTYPES, query = "SELECT a.name FROM App a LEFT JOIN a.assignedCustomers ac WHERE ac.customerId=:param1 AND a.appType IN :param2"),
  @NamedQuery(name = App.NQ_SELECT_NAME_CUSTOMERID_BY_ASSIGNEDCUSTOMERS_AND_APPNAMES_AND_APPTYPES, query = "SELECT new com.dalvavio.mobilecontrol.server.commons.centralexport.NameCheckDTO(a.name, a.customer.customerId) FROM App a LEFT JOIN a.assignedCustomers ac "
      + "WHERE ac.customerId=:param1 AND a.name IN :param2 AND a.appType IN :param3"),
  @NamedQuery(name = App.NQ_SELECT_NAME_APPTYPE_BY_ASSIGNEDCUSTOMERS_AND_APPNAMES_AND_APPTYPES, query = "SELECT new com.dalvavio.mobilecontrol.server.commons.managedobject.app.NameAppTypeDTO(a.name, a.appType) FROM App a LEFT JOIN a.assignedCustomers ac "
      + "WHERE ac.customerId=:param1 AND a.name IN :param2 AND a.appType IN :param3"),
  @NamedQuery(name = App.NQ_SELECT_BY_ASSIGNEDCUSTOMERS_AND_APPNAME_AND_APPTYPE, query = "SELECT a FROM App a LEFT JOIN a.assignedCustomers ac WHERE ac.customerId=:param1 AND a.name=:param2 AND a.appType=:param3"),
  @NamedQuery(name = App.NQ_COUNT_BY_CUSTOMERID_IN_ASSIGNED_CUSTOMERS_AND_PROPERTY_KEY, query = "SELECT COUNT(a) FROM App a LEFT JOIN a.assignedCustomers ac LEFT JOIN a.managedObjectProperties props "
      + "WHERE ac.customerId=:param1 AND props.id.propertyKey=:param2"),
  @NamedQuery(name = App.NQ_SELECT_APPS_BY_IDENTIFIER_AND_CUSTOMERID_AND_APPTYPE, query = "SELECT this FROM App this WHERE this.managedObjectId in (Select rel.id.managedObjectId from ManagedObjectCustomerRel rel where rel.id.customerID=:customerId) AND this.identifier=:param1 AND this.appType=:param2"),
  @NamedQuery(name = App.NQ_COUNT_BY_CUSTOMERID_IN_ASSIGNED_AND_APP_TYPES, query = "SELECT COUNT(a) FROM App a LEFT JOIN a.assignedCustomers ac WHERE ac.customerId=:param1 AND a.appType IN :param2"),
  @NamedQuery(name = App.NQ_SELECT_BY_PROPERTY_KEY, query = "SELECT a FROM App a LEFT JOIN a.managedObjectProperties p WHERE p.id.propertyKey=:param1"),
  @NamedQuery(name = App.NQ_SELECT_BY_ASSIGNEDCUSTOMERS_AND_PROPERTYKEY_EXIST, query = "SELECT DISTINCT a FROM App a LEFT JOIN a.assignedCustomers ac LEFT JOIN FETCH a.managedObjectProperties p WHERE ac.customerId=:param1 AND EXISTS (SELECT prop.id.propertyKey FROM ManagedObjectProperty prop "
      + "WHERE prop.managedObject=a AND prop.id.propertyKey=:param2)"),
  @NamedQuery(name = App.NQ_SELECT_BY_ASSIGNEDCUSTOMERS_AND_PROPERTYKEY_AND_VALUE, query = "SELECT DISTINCT a FROM App a LEFT JOIN a.assignedCustomers ac "
      + "LEFT JOIN a.managedObjectProperties prop WHERE ac.customerId=:param1 AND prop.id.propertyKey=:param2 AND prop.value=:param3"),
  @NamedQuery(name = App.NQ_SELECT_ALL_RECOMMENDED_APPS_FOR_DEVICE_GROUP, query = "SELECT a FROM App a, AppDeviceGroupRel rel "
      + "WHERE a.managedObjectId = rel.id.managedObjectId AND rel.id.deviceGroupId=:param1 AND a.appType IN :param2 ORDER BY a.managedObjectId")
})
public class App extends ManagedObject {

  private static final long serialVersionUID = -5871789457708137678L;

  // Each NQ_ value is the name given to its @NamedQuery and also the key passed to
  // createNamedQuery; JPA keeps named queries in one scope for the whole persistence unit, so each
  // value must stay unique.
  public static final String NQ_SELECT_ALL_FOR_CUSTOMER = "App.select_all_for_customer";

  public static final String NQ_SELECT_ALL_FOR_CUSTOMER_BY_IDENTIFIER = "App.select_all_for_customer_by_identifier";

  public static final String NQ_SELECT_ALL_FOR_CUSTOMER_BY_TYPE = "App.select_all_for_customer_by_type";

  public static final String NQ_SELECT_ALL_FOR_CUSTOMER_BY_TYPES = "App.select_all_for_customer_by_types";

  // Returns the app whose id is param1 only if it is related to customer param2; otherwise the
  // query has no result.
  public static final String NQ_GET = "App.get";

  public static final String NQ_SELECT_APPS_BY_NAME_VERSION = "App.select_apps_by_name_version";

  // Same as the name/version lookup, further limited to the collection of app types bound to
  // param4.
  public static final String NQ_SELECT_APPS_BY_NAME_VERSION_TYPES = "App.select_apps_by_name_version_types";

  // Returns distinct category strings of the apps assigned to customerId, leaving out null and
  // empty ones; LIKE matches :query exactly as bound, so any wildcards such as % must already be
  // in the value.
  public static final String NQ_SELECT_APP_CATEGROY_SUGGESTION = "App.select_app_category_suggestion";

  // Selects the customer's apps of the types in param2 whose AndroidAppContainerOnlyInstall
  // property is present and equal to 'true' or '1'.
  public static final String NQ_SELECT_BY_PLATFORM_AND_CONTAINERONLY = "App.select_by_platform_and_containeronly";

  // The counterpart to the container-only query: the property is absent, or it holds 'false' or
  // '0'. A stored value such as 'yes' matches neither query.
  public static final String NQ_SELECT_BY_PLATFORM_AND_NOT_CONTAINERONLY = "App.select_by_os_id_and_not_containeronly";

  // A bulk JPQL DELETE filtered on the owning customer (mo.customer), not on assignments. Bulk
  // deletes skip entity listeners such as AppListener and cascade rules, and they do not update
  // entities already loaded in the persistence context.
  public static final String NQ_DELETE_APPS_BY_CUSTOMER_ID = "App.deleteByCustomerId";

  // Not scoped to a customer: TYPE(mo) = App keeps only App rows among the managed objects that
  // carry the key param1 with a value in param2.
  public static final String NQ_SELECT_BY_TYPE_APP_AND_MANAGEDOBJECTPROPERTY_KEY_EQUAL_AND_VALUE_IN = "App.select_by_type_app_and_managedobjectproperty_key_equal_and_value_in";

  // List form of the bulk delete above, bound to customerIdList, with the same bypass of listeners
  // and cascades.
  public static final String NQ_DELETE_APPS_BY_CUSTOMER_ID_LIST = "App.deleteByCustomerIdList";

  // Builds one AppIdNameCustomerIdTypeDTO per row, sorted by name; the DTO holds the owning
  // customer's id, while the filter uses the assigned customer.
  public static final String NQ_SELECT_ID_NAME_CUSTOMERID_BY_ASSIGNEDCUSTOMERS_AND_APPTYPES = "App.select_id_name_customerid_by_assignedcustomers_and_apptypes";

  // Returns only the a.name strings of the apps assigned to param1 whose type is in param2.
  public static final String NQ_SELECT_NAME_CUSTOMERID_BY_ASSIGNEDCUSTOMERS_AND_APPTYPES = "App.select_name_by_assignedcustomers_and_apptypes";

  public static final String NQ_SELECT_NAME_CUSTOMERID_BY_ASSIGNEDCUSTOMERS_AND_APPNAMES_AND_APPTYPES = "App.select_name_customerid_by_assignedcustomers_and_appnames_and_apptypes";

  public static final String NQ_SELECT_NAME_APPTYPE_BY_ASSIGNEDCUSTOMERS_AND_APPNAMES_AND_APPTYPES = "App.select_name_apptype_by_assignedcustomers_and_appnames_and_apptypes";
  
  public static final String NQ_SELECT_BY_ASSIGNEDCUSTOMERS_AND_APPNAME_AND_APPTYPE = "App.select_by_assignedcustomers_and_appname_and_apptype";

  // COUNT(a) without DISTINCT counts joined rows, so an app that matches more than one joined row
  // is counted once per row.
  public static final String NQ_COUNT_BY_CUSTOMERID_IN_ASSIGNED_CUSTOMERS_AND_PROPERTY_KEY = "App.count_by_customerid_in_assigned_customers_and_property_key";

  // Mixes the named parameter customerId with param1 (identifier) and param2 (app type); all three
  // must be bound.
  public static final String NQ_SELECT_APPS_BY_IDENTIFIER_AND_CUSTOMERID_AND_APPTYPE = "App.select_fileurl_by_identifier_and_customerid_and_apptype";

  public static final String NQ_COUNT_BY_CUSTOMERID_IN_ASSIGNED_AND_APP_TYPES = "App.count_by_customerid_in_assigned_and_app_types";
  
  // Not scoped to a customer: returns every app that has a property under key param1.
  public static final String NQ_SELECT_BY_PROPERTY_KEY = "App.select_by_property_key";

  // DISTINCT is needed because the fetch join repeats each app once per property row. The key is
  // tested in an EXISTS subquery, so the fetched collection still holds all of the app's
  // properties, not just the one that matched.
  public static final String NQ_SELECT_BY_ASSIGNEDCUSTOMERS_AND_PROPERTYKEY_EXIST = "App.select_by_propertykey_exist";

  // DISTINCT removes the duplicates that the two joins produce when an app matches more than one
  // joined row.
  public static final String NQ_SELECT_BY_ASSIGNEDCUSTOMERS_AND_PROPERTYKEY_AND_VALUE = "App.select_by_assignedcustomers_and_propertykey_and_value";

  // Reads appdevicegrouprel through the AppDeviceGroupRel entity, the same table behind
  // assignedRecommendedDeviceGroups, and orders by app id for a stable result.
  public static final String NQ_SELECT_ALL_RECOMMENDED_APPS_FOR_DEVICE_GROUP = "App.nq_select_all_recommended_apps_for_device_group";

  public static final String MANAGED_OBJECT_TYPE_APP = "App";

  // One of the special category values described on the category field; the category column stores
  // it as plain text.
  public static final String CATEGORY_RECOMMENDED = "Recommended";

  public static final String CATEGORY_REQUIRED = "Required";

  // The cascade list has no REMOVE, so removing an App through the EntityManager leaves its
  // MdmFile rows in place. @BatchSize lets Hibernate load these collections for up to 25 apps in
  // one select when one of them is first accessed.
  @BatchSize(size = 25)
  @OneToMany(cascade = { CascadeType.PERSIST, CascadeType.DETACH, CascadeType.MERGE, CascadeType.REFRESH },
      targetEntity = MdmFile.class,
      fetch = FetchType.LAZY
  )
  @JoinTable(
      name = "appmdmfilerel",
      joinColumns = @JoinColumn(name = "managedobjectid", referencedColumnName = "managedobjectid"),
      inverseJoinColumns = @JoinColumn(name = "mdmfileid", referencedColumnName = "mdmfileid")
  )
  protected Set<MdmFile> mdmFiles;

  // Bean Validation rejects URLs longer than 500 characters; null is allowed.
  @Column(name = "fileurl", nullable = true)
  @Size(max = 500)
  private String fileUrl;

  // The column is non-null, so persisting an App with no appType fails. getOsPlatform also depends
  // on this value.
  @Basic
  @Column(name = "apptype", nullable = false)
  private AppType appType;

  @Column(name = "identifier", nullable = true)
  @Size(max = 255)
  private String identifier;

  /**
   * Category of the app, either free text or one of the special values
   * (required, recommended)
   */
  @Column(name = "category", nullable = true)
  @Size(max = 255)
  private String category;

  // Starts as false so that a new App meets the non-null column; setManaged can still store null,
  // and then toString leaves the field out.
  @Column(name = "managed", nullable = false)
  private Boolean managed = false;

  // App owns this many-to-many relation through appdevicegrouprel.
  // NQ_SELECT_ALL_RECOMMENDED_APPS_FOR_DEVICE_GROUP reads the same table from the other side.
  @BatchSize(size = 25)
  @ManyToMany(fetch = FetchType.LAZY)
  @JoinTable(
      name = "appdevicegrouprel",
      joinColumns = @JoinColumn(name = "managedobjectid", referencedColumnName = "managedobjectid"),
      inverseJoinColumns = @JoinColumn(name = "devicegroupid", referencedColumnName = "devicegroupid")
  )
  protected Set<DeviceGroup> assignedRecommendedDeviceGroups;

  // JPA also builds entities through this no-arg constructor, so each App, loaded or new, starts
  // with the app managed object type.
  public App() {
    setManagedObjectType(ManagedObjectType.app);
  }

  /**
   * @return the mdmFiles
   */
  public Set<MdmFile> getMdmFiles() {
    // Returns the live lazy collection. In Hibernate, touching it after the session has closed
    // throws LazyInitializationException unless it was loaded earlier.
    return mdmFiles;
  }

  /**
   * @param mdmFiles
   *          the mdmFiles to set
   */
  public void setMdmFiles(Set<MdmFile> mdmFiles) {
    this.mdmFiles = mdmFiles;
  }

  // Shortens long URLs for display. For example, a 50-character URL becomes its first 39
  // characters plus " ...", 43 in all. Null, or anything up to 39 characters, comes back
  // unchanged.
  public String getFileUrlLengthLimited() {
    if (fileUrl != null && fileUrl.length() > 39) {
      return fileUrl.substring(0, 39) + " ...";
    } else {
      return fileUrl;
    }
  }

  /**
   * @return the fileUrl
   */
  public String getFileUrl() {
    return fileUrl;
  }

  /**
   * @param fileUrl
   *          the fileUrl to set
   */
  public void setFileUrl(String fileUrl) {
    this.fileUrl = fileUrl;
  }

  /**
   * @return the appType
   */
  public AppType getAppType() {
    return appType;
  }

  /**
   * @param appType
   *          the appType to set
   */
  public void setAppType(AppType appType) {
    this.appType = appType;
  }

  /**
   * @return the identifier
   */
  public String getIdentifier() {
    return identifier;
  }

  /**
   * @param identifier
   *          the identifier to set
   */
  public void setIdentifier(String identifier) {
    this.identifier = identifier;
  }
  
  public Set<DeviceGroup> getAssignedRecommendedDeviceGroups() {
    return assignedRecommendedDeviceGroups;
  }

  public void setAssignedRecommendedDeviceGroups(Set<DeviceGroup> assignedRecommendedDeviceGroups) {
    this.assignedRecommendedDeviceGroups = assignedRecommendedDeviceGroups;
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    // Appends the superclass text, then each non-null field followed by ", ". managed gets no
    // separator, so when it is null the text ends in ", ]".
    StringBuilder builder = new StringBuilder();
    builder.append("App [");
    builder.append(super.toString());
    if (fileUrl != null) {
      builder.append("fileUrl=");
      builder.append(fileUrl);
      builder.append(", ");
    }
    if (appType != null) {
      builder.append("appType=");
      builder.append(appType);
      builder.append(", ");
    }
    if (identifier != null) {
      builder.append("identifier=");
      builder.append(identifier);
      builder.append(", ");
    }
    if (category != null) {
      builder.append("category=");
      builder.append(category);
      builder.append(", ");
    }
    if (managed != null) {
      builder.append("managed=");
      builder.append(managed);
    }
    builder.append("]");
    return builder.toString();
  }

  public String getCategory() {
    return this.category;
  }

  public void setCategory(String category) {
    this.category = category;
  }

  public Boolean getManaged() {
    return this.managed;
  }

  public void setManaged(Boolean managed) {
    this.managed = managed;
  }

  /**
   * {@inheritDoc}
   * 
   * Derives the platform from the app type
   */
  @Override
  public OsPlatform getOsPlatform() {
    // ManagedObjectUtils.getOsPlatformByAppType computes the platform from appType on every call,
    // so changing appType also changes the reported platform.
    return ManagedObjectUtils.getOsPlatformByAppType(this.appType);
  }
}
