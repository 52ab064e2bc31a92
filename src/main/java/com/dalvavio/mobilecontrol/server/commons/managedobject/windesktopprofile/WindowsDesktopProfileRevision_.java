/*
 * Static JPA metamodel for the revision entity, adding the mdmFile attribute to the inherited
 * revision attributes so criteria queries can refer to it with type checking.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject.windesktopprofile;

import com.dalvavio.mobilecontrol.server.commons.managedobject.revision.ManagedObjectRevision_;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFile;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * JPA metamodel class for {@link WindowsDesktopProfileRevision}.
 */
@StaticMetamodel(WindowsDesktopProfileRevision.class)
@SuppressFBWarnings({ "UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD" })
public class WindowsDesktopProfileRevision_ extends ManagedObjectRevision_ {
    // Filled in by the JPA provider when the persistence unit starts; null before then.
    public static volatile SingularAttribute<WindowsDesktopProfileRevision, MdmFile> mdmFile;
}
