/*
 * JPA static metamodel for the AppDeviceGroupRelPK embeddable. The persistence provider fills
 * these static attributes at startup, so Criteria queries can refer to both key parts with checked
 * types.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject.app;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel( AppDeviceGroupRelPK.class )
@SuppressFBWarnings( { "UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD" } )
public class AppDeviceGroupRelPK_
{
    // Holds null until the provider initialises the metamodel.
    public static volatile SingularAttribute<AppDeviceGroupRelPK, Long> managedObjectId;
    public static volatile SingularAttribute<AppDeviceGroupRelPK, Long> deviceGroupId;
}
