/*
 * Persists one row per local device in the centralexportdevicemapping table. Each row pairs the
 * local device id, which is the primary key, with the device id at the central SMC, plus a
 * snapshot of name, user, email, udid, platform, state and last-seen time. Each row belongs to a
 * customer through a lazily loaded, mandatory many-to-one link, which also serves HasOwner.
 * Callers read and bulk-change rows through the named queries declared here, addressed by the NQ_
 * constants, and HasId exposes the device id as the generic id.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport.devicemapping;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.HasOwner;
import com.dalvavio.mobilecontrol.server.commons.jpa.Base;
import com.dalvavio.mobilecontrol.server.commons.jpa.HasId;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

/**
 * The DELETE queries are JPQL bulk operations: they act on the database directly, skip entity
 * callbacks and leave instances already loaded in the persistence context unchanged, so callers
 * should not rely on managed copies afterwards.
 */
@Entity
@Table(name = "centralexportdevicemapping")
@NamedQueries({
  // Parameter names differ per query and must be bound exactly: customerId, from, to and
  // devicestate in some, param1 to param3 in others, and idList and the param1 of the platform
  // count take collections for IN. BETWEEN includes both ends, so a device seen exactly at :to is
  // counted, and counting deviceId counts rows because the id is never null.
  @NamedQuery(name = CentralExportDeviceMapping.NQ_DELETE_BY_CUSTOMER_ID, 
      query = "DELETE FROM CentralExportDeviceMapping this WHERE this.customer.customerId=:customerId" ),
  @NamedQuery(name = CentralExportDeviceMapping.NQ_DELETE_BY_CUSTOMER_ID_AND_STATE, 
      query = "DELETE FROM CentralExportDeviceMapping this WHERE this.customer.customerId=:param1 AND this.deviceState=:param2" ),
  @NamedQuery(name = CentralExportDeviceMapping.NQ_DELETE_ALL_BY_CUSTOMER_ID_LIST, 
      query = "DELETE FROM CentralExportDeviceMapping this WHERE this.customer.customerId IN :idList" ),
  @NamedQuery(name = CentralExportDeviceMapping.NQ_SELECT_BY_CUSTOMER_ID, 
      query = "SELECT cedm FROM CentralExportDeviceMapping cedm WHERE cedm.customer.customerId=:customerId" ),
  @NamedQuery(name = CentralExportDeviceMapping.NQ_SELECT_CENTRALDEVICEID_BY_CUSTOMER_ID_AND_STATE, 
      query = "SELECT cedm.centralSmcDeviceId FROM CentralExportDeviceMapping cedm WHERE cedm.customer.customerId=:param1 AND cedm.deviceState=:param2" ),
  @NamedQuery(name = CentralExportDeviceMapping.NQ_COUNT_BY_LAST_SEEN_DATE_BY_CUSTOMER,
      query = "SELECT count(cedm) FROM CentralExportDeviceMapping cedm WHERE cedm.lastSeenDate BETWEEN :from AND :to AND cedm.customer.customerId=:customerId"),
  @NamedQuery(name = CentralExportDeviceMapping.NQ_COUNT_BY_LAST_SEEN_DATE,
      query = "SELECT count(cedm) FROM CentralExportDeviceMapping cedm WHERE cedm.lastSeenDate BETWEEN :from AND :to"),
  @NamedQuery(name = CentralExportDeviceMapping.NQ_COUNT_BY_INSERT_DATE_BY_CUSTOMER_BY_DEVICESTATE,
      query = "SELECT count(cedm) FROM CentralExportDeviceMapping cedm WHERE cedm.insertDate BETWEEN :from AND :to "
          + "AND cedm.customer.customerId=:customerId AND cedm.deviceState=:devicestate"),
  @NamedQuery(name = CentralExportDeviceMapping.NQ_COUNT_BY_CUSTOMER_ID_AND_PLATFORM_AND_DEVICESTATE,
      query = "SELECT COUNT(cedm.deviceId) FROM CentralExportDeviceMapping cedm WHERE cedm.customer.customerId=:param1 AND cedm.platform=:param2 AND cedm.deviceState=:param3"),
  @NamedQuery(name = CentralExportDeviceMapping.NQ_COUNT_ALL_BY_PLATFORMS_AND_DEVICESTATE,
      query = "SELECT COUNT(cedm.deviceId) FROM CentralExportDeviceMapping cedm WHERE cedm.platform IN :param1 AND cedm.deviceState=:param2"),
  @NamedQuery(name = CentralExportDeviceMapping.NQ_SELECT_ALL_WITH_UDID_BY_PLATFORM, 
      query = "SELECT cedm FROM CentralExportDeviceMapping cedm WHERE cedm.platform=:param1 AND (cedm.udid IS NOT NULL or cedm.udid <> '')"),
  @NamedQuery(name = CentralExportDeviceMapping.NQ_SELECT_ALL_BY_PLATFORM_AND_UDID, 
      query = "SELECT cedm FROM CentralExportDeviceMapping cedm WHERE cedm.platform=:param1 AND cedm.udid=:param2")
})
/**
 * Represents the Mapping of a device from this system with the corresponding device from central export system
 *
 */
public class CentralExportDeviceMapping extends Base implements HasId, HasOwner{

  /**
   * Serial Version UID
   */
  private static final long serialVersionUID = -4621588110327511731L;
  // Named query names are global to the persistence unit, so each carries the entity name as
  // prefix; the @NamedQuery annotations above refer to these constants, keeping the name callers
  // use identical to the declared one.
  public static final String NQ_DELETE_BY_CUSTOMER_ID="CentralExportDeviceMapping.NQ_DELETE_BY_CUSTOMER_ID";
  public static final String NQ_DELETE_BY_CUSTOMER_ID_AND_STATE="CentralExportDeviceMapping.NQ_DELETE_BY_CUSTOMER_ID_AND_STATE";
  public static final String NQ_SELECT_BY_CUSTOMER_ID="CentralExportDeviceMapping.NQ_SELECT_BY_CUSTOMER_ID";
  // Returns the Long centralSmcDeviceId values rather than entities, and a row whose central id is
  // null yields a null element.
  public static final String NQ_SELECT_CENTRALDEVICEID_BY_CUSTOMER_ID_AND_STATE="CentralExportDeviceMapping.NQ_SELECT_CENTRALDEVICEID_BY_CUSTOMER_ID_AND_STATE";
  // Binds :idList with a collection of customer ids and removes the mappings of all those
  // customers in one statement.
  public static final String NQ_DELETE_ALL_BY_CUSTOMER_ID_LIST="CentralExportDeviceMapping.NQ_DELETE_ALL_BY_CUSTOMER_ID_LIST";
  public static final String NQ_COUNT_BY_LAST_SEEN_DATE_BY_CUSTOMER="CentralExportDeviceMapping.NQ_COUNT_BY_LAST_SEEN_DATE_BY_CUSTOMER";
  // Counts across all customers; a row with a null lastSeenDate never falls inside the range and
  // is not counted.
  public static final String NQ_COUNT_BY_LAST_SEEN_DATE="CentralExportDeviceMapping.NQ_COUNT_BY_LAST_SEEN_DATE";
  public static final String NQ_COUNT_BY_INSERT_DATE_BY_CUSTOMER_BY_DEVICESTATE="CentralExportDeviceMapping.NQ_COUNT_BY_INSERT_DATE_BY_CUSTOMER_BY_DEVICESTATE";
  public static final String NQ_COUNT_BY_CUSTOMER_ID_AND_PLATFORM_AND_DEVICESTATE="CentralExportDeviceMapping.NQ_COUNT_BY_CUSTOMER_ID_AND_PLATFORM_AND_DEVICESTATE";
  // Takes a collection of platforms as param1 and adds up the matching state over every customer.
  public static final String NQ_COUNT_ALL_BY_PLATFORMS_AND_DEVICESTATE="CentralExportDeviceMapping.NQ_COUNT_ALL_BY_PLATFORMS_AND_DEVICESTATE";
  public static final String NQ_SELECT_ALL_WITH_UDID_BY_PLATFORM="CentralExportDeviceMapping.NQ_SELECT_ALL_WITH_UDID_BY_PLATFORM";
  // Yields a list, since nothing in the query restricts it to one row per platform and udid pair.
  public static final String NQ_SELECT_ALL_BY_PLATFORM_AND_UDID="CentralExportDeviceMapping.NQ_SELECT_ALL_BY_PLATFORM_AND_UDID";
  
  /** Device Id */
  @Id
  @Column(name = "deviceid")
  private Long deviceId;
  /** Device Id at central SMC */
  @Column(name = "centralsmcdeviceid")
  private Long centralSmcDeviceId;
  /** Last seen date */
  @Temporal(TemporalType.TIMESTAMP)
  @Column(name = "lastseendate", nullable = true)
  private Date lastSeenDate;
  /** Device Name */
  @Column(name = "devicename", nullable = true)
  @Size(max = 255)
  private String deviceName;
  /** User Name */
  @Column(name = "username", nullable = true)
  @Size(max = 255)
  private String userName;
  /** Email address */
  @Column(name = "email", nullable = true)
  @Size(max = 255)
  private String email;
  /** UDID */
  @Column(name = "udid", nullable = true)
  @Size(max = 255)
  private String udid;
  /** customer */
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "customerid", nullable = false)
  private Customer customer;
  /** platform */
  @NotNull
  @Column(name = "platform", nullable = false)
  private OsPlatform platform;
  /** DeviceState */
  @NotNull
  @Column(name = "devicestate", nullable = false)
  private CentralExportDeviceState deviceState;
  
  /**
   * @return id
   */
  public Long getDeviceId() {
    // Primary key of the row; it has no generated value, so the local device id must be set before
    // persisting.
    return deviceId;
  }
  /**
   * @param deviceId the device id to set
   */
  public void setDeviceId(Long deviceId) {
    this.deviceId = deviceId;
  }
  /**
   * @return the centralSmcDeviceId
   */
  public Long getCentralSmcDeviceId() {
    // Id of the same device at the central SMC; the column allows null.
    return centralSmcDeviceId;
  }
  /**
   * @param centralSmcDeviceId the centralSmcDeviceId to set
   */
  public void setCentralSmcDeviceId(Long centralSmcDeviceId) {
    this.centralSmcDeviceId = centralSmcDeviceId;
  }
  /**
   * @return the lastSeenDate
   */
  public Date getLastSeenDate() {
    // Stored with date and time precision; null means no last-seen time and excludes the row from
    // the date-range counts.
    return lastSeenDate;
  }
  /**
   * @param lastSeenDate the lastSeenDate to set
   */
  public void setLastSeenDate(Date lastSeenDate) {
    // Keeps the given Date object itself, so changing that object later also changes this entity.
    this.lastSeenDate = lastSeenDate;
  }
  /**
   * @return name
   */
  public String getDeviceName() {
    // Limited to 255 characters by @Size, checked when bean validation is applied on persist or
    // update.
    return deviceName;
  }
  /**
   * @param deviceName the device name to set
   */
  public void setDeviceName(String deviceName) {
    this.deviceName = deviceName;
  }
  /**
   * @return the userName
   */
  public String getUserName() {
    return userName;
  }
  /**
   * @param userName the userName to set
   */
  public void setUserName(String userName) {
    this.userName = userName;
  }
  /**
   * @return the email
   */
  public String getEmail() {
    return email;
  }
  /**
   * @param email the email to set
   */
  public void setEmail(String email) {
    this.email = email;
  }
  /**
   * @return the serialversionuid
   */
  public static long getSerialversionuid() {
    // Static, so JPA does not treat it as a persistent property; mapping uses the fields because
    // @Id sits on a field.
    return serialVersionUID;
  }
  /* (non-Javadoc)
   * @see com.dalvavio.mobilecontrol.server.commons.customer.HasOwner
   * #getCustomer()
   */
  @Override
  public Customer getCustomer() {
    // Loaded lazily, so reading its state after the persistence context has closed may fail,
    // depending on the provider.
    return customer;
  }
  /**
   * @param customer the customer to set
   */
  public void setCustomer(Customer customer) {
    // Required before persisting, since the customerid join column is not nullable; it also
    // decides which rows the customer-scoped queries match.
    this.customer = customer;
  }
  
  @Override
  public String toString() {
    // Appending customer calls its toString, which can force loading of the lazy customer and fail
    // outside an open persistence context.
    return "CentralExportDeviceMapping [" 
        + ", deviceId="
        + deviceId + ", centralSmcDeviceId=" + centralSmcDeviceId + ", lastSeenDate="
        + lastSeenDate + ", deviceName=" + deviceName + ", userName=" + userName + ", email="
        + email + ", udid=" + udid + ", platform=" + platform + ", deviceState=" + deviceState + ", customer="
        + customer + "]";
  }
  
  /* 
   * (non-Javadoc)
   * @see com.dalvavio.mobilecontrol.server.commons.jpa.HasId#getId()
   */
  @Override
  public Object getId() {
    // Satisfies HasId by returning the device id key, boxed as Object.
    return getDeviceId();
  }
  /**
   * @return the platform
   */
  public OsPlatform getPlatform() {
    // Must be non-null, which both @NotNull and the non-nullable column enforce; the platform
    // queries filter on it.
    return platform;
  }
  /**
   * @param platform the platform to set
   */
  public void setPlatform(OsPlatform platform) {
    this.platform = platform;
  }
  
  public CentralExportDeviceState getDeviceState() {
    // Non-null state that the state-based delete, select and count queries use as a filter.
    return deviceState;
  }
  
  public void setDeviceState(CentralExportDeviceState deviceState) {
    // Changing the state moves the row between the result sets of those state-filtered queries.
    this.deviceState = deviceState;
  }
  
  /** @return the udid */
  public String getUdid() {
    // May be null or empty; the lookup by platform and udid compares it for equality.
    return udid;
  }
  
  /** @param udid the udid to set */
  public void setUdid(String udid) {
    this.udid = udid;
  }
}
