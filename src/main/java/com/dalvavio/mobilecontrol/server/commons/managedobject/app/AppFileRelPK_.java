/*
 * Static metamodel for AppFileRelPK. The JPA provider assigns these attributes at startup, so
 * Criteria queries can refer to managedObjectId and mdmfileid without string names.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject.app;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel( AppFileRelPK.class )
@SuppressFBWarnings( { "UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD" } )
public class AppFileRelPK_
{
    public static volatile SingularAttribute<AppFileRelPK, Long> managedObjectId;
    // The name matches the lowercase mdmfileid property of the key class exactly.
    public static volatile SingularAttribute<AppFileRelPK, Long> mdmfileid;
}
