/*
 * Static metamodel for AppRevision that adds its own attributes to those inherited from
 * ManagedObjectRevision_. This lets Criteria queries filter revisions by file URL, type,
 * identifier, category or managed flag with compile-time checked types.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject.app;

import com.dalvavio.mobilecontrol.server.commons.managedobject.revision.ManagedObjectRevision_;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFile;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.ListAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * AppRevision.
 *
 */
@StaticMetamodel( AppRevision.class )
@SuppressFBWarnings( { "UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD" } )
public class AppRevision_ extends ManagedObjectRevision_
{
    // A ListAttribute rather than a SingularAttribute because mdmFiles is a many-to-many
    // collection; it is used in joins, not in direct comparisons.
    public static volatile ListAttribute<AppRevision, MdmFile> mdmFiles;
    public static volatile SingularAttribute<AppRevision, String> fileUrl;
    public static volatile SingularAttribute<AppRevision, AppType> appType;
    public static volatile SingularAttribute<AppRevision, String> identifier;
    public static volatile SingularAttribute<AppRevision, String> category;
    public static volatile SingularAttribute<AppRevision, Boolean> managed;
}
