/*
 * JPA static metamodel for AppDeviceGroupRel, exposing its single id attribute, whose type is the
 * composite AppDeviceGroupRelPK. The provider sets the field when the persistence unit starts.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject.app;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel( AppDeviceGroupRel.class )
@SuppressFBWarnings( { "UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD" } )
public class AppDeviceGroupRel_
{
    public static volatile SingularAttribute<AppDeviceGroupRel, AppDeviceGroupRelPK> id;
}
