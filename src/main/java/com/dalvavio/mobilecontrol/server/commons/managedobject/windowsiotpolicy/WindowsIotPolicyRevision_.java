/*
 * Declares the JPA static metamodel for WindowsIotPolicyRevision, adding a typed handle for its
 * file reference to the inherited revision attributes for criteria queries. The provider fills the
 * volatile field at startup, and the FindBugs suppressions cover a field that no code here writes.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject.windowsiotpolicy;

import com.dalvavio.mobilecontrol.server.commons.managedobject.revision.ManagedObjectRevision_;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFile;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(WindowsIotPolicyRevision.class)
@SuppressFBWarnings({"UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"})
public class WindowsIotPolicyRevision_ extends ManagedObjectRevision_ {

    public static volatile SingularAttribute<WindowsIotPolicyRevision, MdmFile> mdmFile;

}
