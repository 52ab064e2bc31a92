/*
 * Static metamodel for SspGroup, exposing its id, its owning group configuration and three
 * user-group references as type-checked Criteria attributes. The JPA provider assigns the fields
 * at startup, and unlike the sibling metamodels this one inherits nothing from Base_.
 */
package com.dalvavio.mobilecontrol.server.commons.sspgroupconfig;

import com.dalvavio.mobilecontrol.server.commons.user.internal.InternalUserGroup;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(SspGroup.class)
@SuppressFBWarnings({"UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"})
public class SspGroup_ {

    public static volatile SingularAttribute<SspGroup, Long> sspGroupId;
    public static volatile SingularAttribute<SspGroup, SspGroupConfiguration> sspGroupConfiguration;
    public static volatile SingularAttribute<SspGroup, String> externalUserGroupDn;
    public static volatile SingularAttribute<SspGroup, String> cloudUserGroupId;
    public static volatile SingularAttribute<SspGroup, InternalUserGroup> internalUserGroup;


}
