/*
 * Base JPA entity for event history records, holding the data common to every event: report time,
 * customer, optional device and user, type, severity and an acknowledged flag. All subtypes share
 * the eventhistory table, and the jpa_type column names the concrete class. Subtypes pass an
 * existing EventHistory to the copy constructor and then add their own fields. The named queries,
 * keyed by the NQ_ constants, select, count, acknowledge, detach and bulk-delete events by
 * customer, device, user or age.
 */
package com.dalvavio.mobilecontrol.server.commons.eventhistory;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.HasOwner;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.events.EventSeverity;
import com.dalvavio.mobilecontrol.server.commons.events.EventType;
import com.dalvavio.mobilecontrol.server.commons.jpa.Base;
import com.dalvavio.mobilecontrol.server.commons.jpa.HasId;
import com.dalvavio.mobilecontrol.server.commons.user.User;

import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.ForeignKey;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.validation.constraints.NotNull;

@Entity
@Table(name = "eventhistory")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "jpa_type", discriminatorType = DiscriminatorType.STRING, length = 255)
@DiscriminatorValue("EventHistory")
@NamedQueries({@NamedQuery(name = EventHistory.NQ_SELECT_BY_CUSTOMER_ID,
                           query = "SELECT eh " +
                                   "FROM EventHistory eh " +
                                   "WHERE eh.customer.customerId=:param1 AND eh.severity IN (:param2) AND eh.acknowledged IN (:param3) " +
                                   "ORDER BY eh.reportedAt DESC"),
               @NamedQuery(name = EventHistory.NQ_COUNT_BY_CUSTOMER_ID,
                           query = "SELECT count(eh) " +
                                   "FROM EventHistory eh " +
                                   "WHERE eh.customer.customerId=:param1"),
               @NamedQuery(name = EventHistory.NQ_DELETE_ALL_BY_CUSTOMER_ID,
                           query = "DELETE " +
                                   "FROM EventHistory eh " +
                                   "WHERE eh.customer.customerId=:param1"),
               @NamedQuery(name = EventHistory.NQ_DELETE_ALL_BY_DEVICE_ID,
                           query = "DELETE " +
                                   "FROM EventHistory eh " +
                                   "WHERE eh.device.deviceId=:param1"),
               @NamedQuery(name = EventHistory.NQ_DELETE_ALL_BY_MANAGED_OBJECT_ID,
                           query = "DELETE " +
                                   "FROM ProfileCertExpirationEventHistory eh " +
                                   "WHERE eh.profile.managedObjectId=:param1"),
               @NamedQuery(name = EventHistory.NQ_DELETE_ALL_BY_REPORTED_AT_LESS_THAN,
                           query = "DELETE " +
                                   "FROM EventHistory eh " +
                                   "WHERE eh.reportedAt < :param1"),
               @NamedQuery(name = EventHistory.NQ_UPDATE_SET_ACKNOWLEGED,
                           query = "UPDATE EventHistory this " +
                                   "SET this.acknowledged=true " +
                                   "WHERE this.customer.customerId=:param1 AND this.eventHistoryId IN(:param2)"),
               @NamedQuery(name = EventHistory.NQ_COUNT_BY_SEVERITY,
                           query = "SELECT (SELECT COUNT(low) FROM EventHistory low WHERE low.severity=com.dalvavio.mobilecontrol.server.commons.events.EventSeverity.LOW    AND low.acknowledged=false AND low.customer=c), " +
                                   "(SELECT COUNT(med) FROM EventHistory med WHERE med.severity=com.dalvavio.mobilecontrol.server.commons.events.EventSeverity.MEDIUM AND med.acknowledged=false AND med.customer=c), " +
                                   "(SELECT COUNT(hig) FROM EventHistory hig WHERE hig.severity=com.dalvavio.mobilecontrol.server.commons.events.EventSeverity.HIGH   AND hig.acknowledged=false AND hig.customer=c)  FROM Customer c " +
                                   "WHERE c.customerId=:param1"),
               @NamedQuery(name = EventHistory.NQ_UPDATE_SET_USER_NULL_BY_USER_ID,
                    query = "UPDATE EventHistory eh SET eh.user=NULL WHERE eh.user.userId=:param1"
               ),
               @NamedQuery(name = EventHistory.NQ_UPDATE_SET_USER_NULL_BY_CUSTOMER_ID,
                    query = "UPDATE EventHistory eh SET eh.user=NULL WHERE eh.user.userId IN (SELECT u.userId FROM User u WHERE u.customer.customerId=:param1)"
               ),
               @NamedQuery(name = EventHistory.NQ_SELECT_BY_CUSTOMER_IDS_AND_CUSTOMER_PROPERTY_EVENTHISTORY_ADMINMAIL,
                  query = "SELECT eh.customer.customerId, eh FROM EventHistory eh " +
                          "WHERE " +
                          "(eh.customer.customerId IN (:param1) AND eh.acknowledged=false AND eh.severity = com.dalvavio.mobilecontrol.server.commons.events.EventSeverity.HIGH " +
                          "AND EXISTS (SELECT pH.id.propertyKey FROM CustomerProperty pH WHERE pH.value='HIGH' AND pH.id.propertyKey='email.eventHistory.adminmail.severity' AND eh.customer = pH.customer)) " +
                          "OR " +
                          "(eh.customer.customerId IN (:param1) AND eh.acknowledged=false AND eh.severity IN (:param2) " +
                          "AND EXISTS (SELECT pHM.id.propertyKey FROM CustomerProperty pHM WHERE pHM.value='HIGH_MEDIUM' AND pHM.id.propertyKey='email.eventHistory.adminmail.severity' AND eh.customer = pHM.customer)) " +
                          "OR " +
                          "(eh.customer.customerId IN (:param1) AND eh.acknowledged=false AND eh.severity IN (:param3) " +
                          "AND EXISTS (SELECT pHML.id.propertyKey FROM CustomerProperty pHML WHERE pHML.value='HIGH_MEDIUM_LOW' AND pHML.id.propertyKey='email.eventHistory.adminmail.severity' AND eh.customer = pHML.customer)) " +
                 "ORDER BY eh.reportedAt DESC")})
public class EventHistory
    extends Base
    implements HasId, HasOwner {

  private static final long serialVersionUID = 6935693525514746284L;
  /* DATABASE CONSTANTS */
  public static final String NQ_SELECT_BY_CUSTOMER_ID = "EventHistory.select_by_customer_id";
  // Counts every event of the customer, regardless of severity or acknowledgement.
  public static final String NQ_COUNT_BY_CUSTOMER_ID = "EventHistory.count_by_customer_id";
  public static final String NQ_DELETE_ALL_BY_CUSTOMER_ID = "EventHistory.delete_by_customer_id";
  // Deletes only rows whose device has the given id. Events with no device are kept, because the
  // path eh.device.deviceId excludes null devices.
  public static final String NQ_DELETE_ALL_BY_DEVICE_ID = "EventHistory.delete_by_device_id";
  // Unlike the other deletes, this one targets only ProfileCertExpirationEventHistory rows,
  // matched by the managedObjectId of their profile.
  public static final String NQ_DELETE_ALL_BY_MANAGED_OBJECT_ID = "EventHistory.delete_all_by_managed_object_id";
  // Deletes events whose reportedAt is strictly below the cutoff. With a cutoff of 1000, a row at
  // 999 is removed and a row at 1000 stays.
  public static final String NQ_DELETE_ALL_BY_REPORTED_AT_LESS_THAN = "EventHistory.delete_all_by_reported_at_less_than";
  // Sets acknowledged to true for the listed event ids, but only where they belong to the given
  // customer, so ids of another customer's events are left untouched.
  public static final String NQ_UPDATE_SET_ACKNOWLEGED = "EventHistory.update_set_acknowleged";
  // Yields one row of three counts: the customer's unacknowledged LOW, MEDIUM and HIGH events, in
  // that order. An unknown customer id yields no row, because the outer query selects from
  // Customer.
  public static final String NQ_COUNT_BY_SEVERITY = "EventHistory.count_by_severity";
  // Clears the user reference of every event tied to one user, so no row keeps pointing at that
  // user through FK_eventhistory_user.
  public static final String NQ_UPDATE_SET_USER_NULL_BY_USER_ID = "EventHistory.update_set_user_null_by_user_id";
  // Does the same clearing for events that reference any user of the given customer, found through
  // a subquery on User.
  public static final String NQ_UPDATE_SET_USER_NULL_BY_CUSTOMER_ID = "EventHistory.update_set_user_null_by_customer_id";
  // Returns pairs of customer id and event for unacknowledged events of the customers in param1,
  // filtered by each customer's email.eventHistory.adminmail.severity property. HIGH admits only
  // HIGH events, HIGH_MEDIUM admits the severities in param2, and HIGH_MEDIUM_LOW admits those in
  // param3. A customer without one of these values contributes nothing. For example, with
  // HIGH_MEDIUM and param2 holding HIGH and MEDIUM, a MEDIUM event is returned and a LOW one is
  // not.
  public static final String NQ_SELECT_BY_CUSTOMER_IDS_AND_CUSTOMER_PROPERTY_EVENTHISTORY_ADMINMAIL =
      "EventHistory.select_by_customer_ids_and_customer_property_eventhistory_adminmail";

  // Identity generation lets the database assign the id on insert, so the id is null until the
  // entity is persisted.
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  @Column(name = "eventhistoryid")
  private Long eventHistoryId;

  // Required report time; the select queries sort on it and the age-based delete compares against
  // it.
  @NotNull
  @Column(name = "reportedat", nullable = false)
  private Long reportedAt;

  // Optional device link, null for events not tied to a device; toString then leaves out the
  // device entry.
  @ManyToOne
  @JoinColumn(name = "deviceid", nullable = true, foreignKey = @ForeignKey(name = "FK_eventhistory_device"))
  private Device device;

  @ManyToOne
  @JoinColumn(name = "userid", nullable = true, foreignKey = @ForeignKey(name = "FK_eventhistory_user"))
  private User user;

  // Mandatory owner of the event. Every customer-scoped query filters on it, and getCustomer
  // returns it for HasOwner.
  @NotNull
  @ManyToOne
  @JoinColumn(name = "customerid", nullable = false, foreignKey = @ForeignKey(name = "FK_eventhistory_customer"))
  private Customer customer;

  @NotNull
  @Column(name = "type", nullable = false)
  private EventType type;

  @NotNull
  @Column(name = "severity", nullable = false)
  private EventSeverity severity;

  // New events start unacknowledged, which is the state the severity counts and the admin mail
  // selection look for; the acknowledge update sets it to true.
  @NotNull
  @Column(name = "acknowledged", nullable = false)
  private Boolean acknowledged = false;

  public EventHistory() {
  }

  // Copies every common field except eventHistoryId, so a subtype built from a base event becomes
  // a new row with its own id on persist. Customer, device and user are shared references, not
  // copies, and a null argument throws NullPointerException.
  public EventHistory(final EventHistory eventHistory) {
    this.setCustomer(eventHistory.getCustomer());
    this.setDevice(eventHistory.getDevice());
    this.setUser(eventHistory.getUser());
    this.setReportedAt(eventHistory.getReportedAt());
    this.setSeverity(eventHistory.getSeverity());
    this.setType(eventHistory.getType());
    this.setAcknowledged(eventHistory.getAcknowledged());
  }

  public void setEventHistoryId(final Long eventHistoryId) {
    this.eventHistoryId = eventHistoryId;
  }

  public Long getEventHistoryId() {
    return eventHistoryId;
  }

  public Device getDevice() {
    return device;
  }

  public void setDevice(final Device device) {
    this.device = device;
  }

  public User getUser() {
    return user;
  }

  public void setUser(final User user) {
    this.user = user;
  }

  @Override
  public Customer getCustomer() {
    return this.customer;
  }

  public void setCustomer(final Customer customer) {
    this.customer = customer;
  }

  public EventType getType() {
    return this.type;
  }

  public void setType(final EventType type) {
    this.type = type;
  }

  public EventSeverity getSeverity() {
    return this.severity;
  }

  public void setSeverity(final EventSeverity severity) {
    this.severity = severity;
  }

  public void setReportedAt(final Long reportedAt) {
    this.reportedAt = reportedAt;
  }

  public Long getReportedAt() {
    return reportedAt;
  }

  public Boolean getAcknowledged() {
    return acknowledged;
  }

  public void setAcknowledged(final Boolean acknowledged) {
    this.acknowledged = acknowledged;
  }

  // Returns the same value as getEventHistoryId; @Transient stops JPA from mapping this getter as
  // a second property.
  @Override
  @Transient
  public Object getId() {
    return eventHistoryId;
  }

  // Prints the ids of the device and customer rather than the objects, and leaves out either entry
  // when its reference is null. The user and the acknowledged flag are not printed.
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("EventHistory [eventHistoryId=");
    sb.append(this.eventHistoryId);
    sb.append(", reportedAt=");
    sb.append(this.reportedAt);
    if (this.device != null) {
      sb.append(", device=");
      sb.append(this.device.getDeviceId());
    }
    if (this.customer != null) {
      sb.append(", customer=");
      sb.append(this.customer.getCustomerId());
    }
    sb.append(", type=");
    sb.append(this.type);
    sb.append(", severity=");
    sb.append(this.severity);
    sb.append("]");
    return sb.toString();
  }
}
