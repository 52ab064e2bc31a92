/*
 * Static metamodel for InternalUserGroup, filled by the persistence provider so criteria queries
 * can refer to its attributes, plus those inherited from Base_, with checked types instead of
 * strings.
 */
package com.dalvavio.mobilecontrol.server.commons.user.internal;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.jpa.Base_;
import com.dalvavio.mobilecontrol.server.commons.sspgroupconfig.SspGroup;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SetAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(InternalUserGroup.class)
@SuppressFBWarnings({"UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"})
public class InternalUserGroup_ extends Base_ {
    public static volatile SingularAttribute<InternalUserGroup, Long> internalUserGroupId;
    public static volatile SingularAttribute<InternalUserGroup, String> name;
    public static volatile SingularAttribute<InternalUserGroup, Customer> customer;
    // A SetAttribute rather than SingularAttribute because internalUsers is a collection, used for
    // criteria joins over group membership.
    public static volatile SetAttribute<InternalUserGroup, InternalUser> internalUsers;
    public static volatile SingularAttribute<InternalUserGroup, SspGroup> sspGroup;
}
