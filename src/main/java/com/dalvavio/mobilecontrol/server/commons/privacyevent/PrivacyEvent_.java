/*
 * Gives typed handles to PrivacyEvent's persistent attributes for Criteria queries, such as
 * PrivacyEvent_.timestamp in an orderBy clause. The JPA provider fills these static fields when
 * the persistence unit starts, so they are null before that. Each field name must match the entity
 * field it stands for.
 */
package com.dalvavio.mobilecontrol.server.commons.privacyevent;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.device.Device;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Date;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(PrivacyEvent.class)
@SuppressFBWarnings(value = {"UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"})
public class PrivacyEvent_ {

    public static volatile SingularAttribute<PrivacyEvent, Long> privacyEventId;
    public static volatile SingularAttribute<PrivacyEvent, Customer> customer;
    public static volatile SingularAttribute<PrivacyEvent, String> userName;
    public static volatile SingularAttribute<PrivacyEvent, String> deviceName;
    public static volatile SingularAttribute<PrivacyEvent, Device> device;
    public static volatile SingularAttribute<PrivacyEvent, Date> timestamp;
    public static volatile SingularAttribute<PrivacyEvent, String> reason;
    public static volatile SingularAttribute<PrivacyEvent, PrivacyEventType> privacyEventType;
    public static volatile SingularAttribute<PrivacyEvent, PrivacyEventSource> source;
    public static volatile SingularAttribute<PrivacyEvent, Long> tan;
}
