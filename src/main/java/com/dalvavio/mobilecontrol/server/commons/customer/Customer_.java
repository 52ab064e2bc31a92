/*
 * Static JPA metamodel for Customer, filled by the persistence provider at startup so criteria
 * queries can name Customer's attributes with compile-time types. It extends Base_, so attributes
 * inherited from Base are reached through the same class. Singular attributes cover the scalar
 * columns, SetAttribute the set-valued associations, and a MapAttribute the customer properties.
 */
package com.dalvavio.mobilecontrol.server.commons.customer;

import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputation;
import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteriaSet;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroup;
import com.dalvavio.mobilecontrol.server.commons.jpa.Base_;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.mdmuser.MdmUser;
import com.dalvavio.mobilecontrol.server.commons.privacyevent.PrivacyEvent;
import com.dalvavio.mobilecontrol.server.commons.sspgroupconfig.SspGroupConfiguration;
import com.dalvavio.mobilecontrol.server.commons.sspgroupconfig.SspTextTemplate;
import com.dalvavio.mobilecontrol.server.commons.thirdpartyenrollment.ThirdPartyEnrollmentConfiguration;
import com.dalvavio.mobilecontrol.server.commons.user.User;
import com.dalvavio.mobilecontrol.server.commons.user.internal.InternalUserGroup;
import com.dalvavio.mobilecontrol.server.commons.usercertificate.UserCertificate;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Date;

import javax.persistence.metamodel.MapAttribute;
import javax.persistence.metamodel.SetAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * JPA metamodel static class for {@link Customer}.
 */
@StaticMetamodel(Customer.class)
@SuppressFBWarnings({
        "UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD",
        "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"
})
public class Customer_  extends Base_
{
   // -------------------------------------------
   // ATTRIBUTES
   // -------------------------------------------
   public static volatile SingularAttribute<Customer, Long> customerId;

   // Boxed Boolean like Customer.getDisabled; ExtendedCustomer.isActive negates that value.
   public static volatile SingularAttribute<Customer, Boolean> disabled;

   // Plain string attributes, usable directly in criteria predicates such as equality or like on
   // the name.
   public static volatile SingularAttribute<Customer, String> externalId;
   public static volatile SingularAttribute<Customer, String> name;
   public static volatile SingularAttribute<Customer, String> displayname;
   public static volatile SingularAttribute<Customer, String> description;
   // Date typed, so criteria comparisons such as lessThan against a given date can be written on
   // it.
   public static volatile SingularAttribute<Customer, Date> validUntil;
   // Long, matching the getSmcLicenses and setSmcLicenses accessors that ExtendedCustomer
   // forwards.
   public static volatile SingularAttribute<Customer, Long> smcLicenses;

   // Each set-valued association is declared as SetAttribute, which criteria queries use for joins
   // from a customer to the element entity.
   public static volatile SetAttribute<Customer, User> users;
   public static volatile SetAttribute<Customer, MdmUser> mdmUsers;
   public static volatile SetAttribute<Customer, UserCertificate> userCertificates;
   public static volatile SetAttribute<Customer, InternalUserGroup> internalUserGroups;
   public static volatile SetAttribute<Customer, ManagedObject> managedObjects;
   public static volatile SetAttribute<Customer, DeviceGroup> deviceGroups;
   public static volatile SetAttribute<Customer, ComplianceCriteriaSet> complianceCriteriaSets;
   public static volatile SetAttribute<Customer, AppReputation> appReputations;
   public static volatile SetAttribute<Customer, PrivacyEvent> privacyEvents;
   public static volatile SetAttribute<Customer, SspGroupConfiguration> sspGroupConfigs;
   public static volatile SetAttribute<Customer, SspTextTemplate> sspTextTemplates;
   public static volatile SetAttribute<Customer, ThirdPartyEnrollmentConfiguration> thirdPartyEnrollmentConfigurations;
   // MapAttribute with String keys and CustomerProperty values, the same shape as the Map<String,
   // CustomerProperty> from getCustomerProperties; criteria code can join it and address keys and
   // values separately.
   public static volatile MapAttribute<Customer, String, CustomerProperty> customerProperties;
}
