/*
 * JPA static metamodel for VppMultiUserInviteFailedEventHistory, adding its three integer
 * attributes to the EventHistory_ metamodel; the persistence provider fills these static fields at
 * startup so Criteria queries can refer to them with checked types.
 */
package com.dalvavio.mobilecontrol.server.commons.eventhistory;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(VppMultiUserInviteFailedEventHistory.class)
@SuppressFBWarnings({"UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"})
public class VppMultiUserInviteFailedEventHistory_ extends EventHistory_ {
    public static volatile SingularAttribute<VppMultiUserInviteFailedEventHistory, Integer> totalUsers;
    public static volatile SingularAttribute<VppMultiUserInviteFailedEventHistory, Integer> invitationFailCount;
    public static volatile SingularAttribute<VppMultiUserInviteFailedEventHistory, Integer> emailFailCount;
}
