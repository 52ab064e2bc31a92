/*
 * Declares the JPA static metamodel for WindowsIotPolicy, extending the ManagedObject_ attributes
 * with a handle for the policy's file reference for criteria queries. The persistence provider
 * sets the volatile field at startup, and the suppressed FindBugs warnings cover it never being
 * written here.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject.windowsiotpolicy;

import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject_;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFile;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(WindowsIotPolicy.class)
@SuppressFBWarnings({"UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"})
public class WindowsIotPolicy_ extends ManagedObject_ {
    public static volatile SingularAttribute<ManagedObject, MdmFile> mdmFile;
}
