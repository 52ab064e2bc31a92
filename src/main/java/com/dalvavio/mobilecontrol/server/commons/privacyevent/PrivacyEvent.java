/*
 * Records one privacy-related event for a customer as a JPA entity: the user, an optional device
 * and device name, the time, a reason, the event type and the source. The prePersist callback sets
 * the timestamp and the starting version, so callers do not set them. The two enum columns are
 * stored as strings through this package's auto-applied converters. The named queries list one
 * customer's events newest first and bulk-delete the events of one customer or of a list of
 * customers.
 */
package com.dalvavio.mobilecontrol.server.commons.privacyevent;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.HasOwner;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.jpa.HasId;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.PrePersist;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Version;
import javax.validation.constraints.Size;

/**
 * Both DELETE queries are JPQL bulk operations that act directly on the table, bypassing any
 * PrivacyEvent instances already loaded in a persistence context. :idList in the IN clause takes a
 * collection of customer ids.
 */
@Entity
@NamedQueries({
        // The list by customer query sorts in descending order by timestamp
        @NamedQuery(name = PrivacyEvent.NQ_LIST_ALL_PRIVACY_EVENTS_BY_CUSTOMER_DESC, query = "SELECT this FROM PrivacyEvent this WHERE this.customer.customerId = :param1 ORDER BY this.timestamp DESC"),
        @NamedQuery(name = PrivacyEvent.NQ_DELETE_ALL_BY_CUSTOMER_ID_LIST, query = "DELETE FROM PrivacyEvent this where this.customer.customerId IN :idList"),
        @NamedQuery(name = PrivacyEvent.NQ_DELETE_BY_CUSTOMER_ID, query = "DELETE FROM PrivacyEvent this WHERE this.customer.customerId=:customerId"),
})
@Table(name = "privacyevent")
public class PrivacyEvent implements Serializable, HasId, HasOwner {
    private static final long serialVersionUID = -244820605629284324L;

    // The query names are constants so that callers of createNamedQuery and the annotations above
    // use the same strings.
    public static final String NQ_LIST_ALL_PRIVACY_EVENTS_BY_CUSTOMER_DESC = "PrivacyEvent.listAllPrivacyEventsByCustomerDesc";
    public static final String NQ_DELETE_ALL_BY_CUSTOMER_ID_LIST = "PrivacyEvent.delete_all_by_customer_id_list";
    public static final String NQ_DELETE_BY_CUSTOMER_ID = "PrivacyEvent.deleteByCustomerId";

    // With IDENTITY generation the database assigns the key at insert, so privacyEventId stays
    // null until then.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "privacyeventid")
    protected Long privacyEventId;

    // Because of updatable = false, changing the customer on a persisted event is not written
    // back; the owner is fixed at insert time.
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "customerid", nullable = false, insertable = true, updatable = false)
    protected Customer customer;

    // nullable = false constrains the column, while @Size is checked by Bean Validation, which
    // rejects a name longer than 100 characters when validation runs.
    @Column(name = "username", nullable = false)
    @Size(max = 100)
    protected String userName;

    @Column(name = "devicename")
    @Size(max = 255)
    protected String deviceName;

    // The device link is optional and, like customer, is never updated after the insert.
    // deviceName is a separate column, so it can hold a name with or without this link.
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "deviceid", updatable=false, nullable = true)
    protected Device device;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "timestamp")
    protected Date timestamp;

    @Column(name = "reason")
    @Size(max = 255)
    protected String reason;

    // PrivacyEventTypeConverter has autoApply set, so this attribute is stored as a String through
    // it without a Convert annotation here.
    @Column(name = "privacyeventtype", nullable = false)
    protected PrivacyEventType privacyEventType;

    @Column(name = "privacyeventsource", nullable = false)
    protected PrivacyEventSource source;

    // As the JPA version attribute, tan is checked and raised by the provider on every update.
    // Writing a stale copy fails with an optimistic lock exception.
    @Version
    @Column(name = "tan")
    protected long tan; // Monotonically increasing transaction number

    // Runs before the first insert. It replaces any timestamp a caller set with the current time
    // and resets tan to 0.
    @PrePersist
    public void prePersistEntity() {
        this.timestamp = new Date();
        this.tan = 0; // will be incremented by one on every entity update
    }

    public Long getPrivacyEventId() {
        return privacyEventId;
    }

    public void setPrivacyEventId(final Long privacyEventId) {
        this.privacyEventId = privacyEventId;
    }

    @Override
    public Customer getCustomer() {
        return customer;
    }

    public void setCustomer(final Customer customer) {
        this.customer = customer;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(final String userName) {
        this.userName = userName;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(final String deviceName) {
        this.deviceName = deviceName;
    }

    public Device getDevice() {
        return this.device;
    }

    public void setDevice(final Device device) {
        this.device = device;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(final Date timestamp) {
        this.timestamp = timestamp;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(final String reason) {
        this.reason = reason;
    }

    public PrivacyEventType getPrivacyEventType() {
        return privacyEventType;
    }

    public void setPrivacyEventType(final PrivacyEventType privacyEventType) {
        this.privacyEventType = privacyEventType;
    }

    // Satisfies HasId by returning the generated key as an Object; it is null before the insert.
    @Override
    public Object getId() {
        return privacyEventId;
    }

    public PrivacyEventSource getSource() {
        return source;
    }

    public void setSource(final PrivacyEventSource source) {
        this.source = source;
    }

    public long getTan() {
        return tan;
    }

    // Setting tan changes the version value the provider compares against on the next update.
    public void setTan(final long tan) {
        this.tan = tan;
    }
}
