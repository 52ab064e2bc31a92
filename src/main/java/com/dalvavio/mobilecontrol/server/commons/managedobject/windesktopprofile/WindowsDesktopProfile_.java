/*
 * Static JPA metamodel for the profile entity, adding the mdmFile attribute to the inherited
 * managed-object attributes for type-checked criteria queries.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject.windesktopprofile;

import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject_;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFile;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * JPA metamodel class for {@link WindowsDesktopProfile}.
 */
@StaticMetamodel(WindowsDesktopProfile.class)
@SuppressFBWarnings({ "UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD" })
public class WindowsDesktopProfile_ extends ManagedObject_ {
    // Set by the JPA provider when the persistence unit starts; null before then.
    public static volatile SingularAttribute<ManagedObject, MdmFile> mdmFile;
}
