/*
 * Static metamodel for AppRevisionMdmFileRel, exposing the embedded composite id. Queries reach
 * the individual key parts through AppRevisionMdmFileRelPK_.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject.app;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel( AppRevisionMdmFileRel.class )
@SuppressFBWarnings( { "UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD" } )
public class AppRevisionMdmFileRel_
{
    public static volatile SingularAttribute<AppRevisionMdmFileRel, AppRevisionMdmFileRelPK> id;
}
