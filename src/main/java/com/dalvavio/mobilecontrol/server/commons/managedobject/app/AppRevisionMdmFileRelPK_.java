/*
 * Static metamodel for AppRevisionMdmFileRelPK. The JPA provider assigns both attributes at
 * startup, so Criteria queries can address the revision id and the file id of a join row with
 * checked types.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject.app;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel( AppRevisionMdmFileRelPK.class )
@SuppressFBWarnings( { "UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD" } )
public class AppRevisionMdmFileRelPK_
{
    public static volatile SingularAttribute<AppRevisionMdmFileRelPK, Long> managedObjectRevisionId;
    public static volatile SingularAttribute<AppRevisionMdmFileRelPK, Long> mdmFileId;
}
