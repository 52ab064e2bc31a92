/*
 * JPA static metamodel for EventHistory. The persistence provider fills these static attributes
 * when the persistence unit starts, and Criteria queries use them to refer to entity fields with
 * checked types. The subclass metamodels in this package extend this class, so their queries reach
 * these shared attributes too. The FindBugs suppression covers fields that the code never assigns.
 */
package com.dalvavio.mobilecontrol.server.commons.eventhistory;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.events.EventSeverity;
import com.dalvavio.mobilecontrol.server.commons.events.EventType;
import com.dalvavio.mobilecontrol.server.commons.user.User;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(value = EventHistory.class)
@SuppressFBWarnings({"UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"})
public class EventHistory_ {
    public static volatile SingularAttribute<EventHistory, Long> eventHistoryId;
    // Typed as Long, which is why EventHistoryDAO binds dates here as epoch milliseconds.
    public static volatile SingularAttribute<EventHistory, Long> reportedAt;
    public static volatile SingularAttribute<EventHistory, Device> device;
    public static volatile SingularAttribute<EventHistory, User> user;
    public static volatile SingularAttribute<EventHistory, Customer> customer;
    public static volatile SingularAttribute<EventHistory, EventType> type;
    public static volatile SingularAttribute<EventHistory, EventSeverity> severity;
    public static volatile SingularAttribute<EventHistory, Boolean> acknowledged;
}
