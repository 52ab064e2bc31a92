/*
 * Declares the JPA static metamodel for AndroidIotPolicyRevision, adding typed handles for the
 * file reference and the policy identifier to the inherited revision attributes, for use in
 * criteria queries. The persistence provider fills these volatile static fields at startup, and
 * the FindBugs warnings are suppressed because no code in the project writes them.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject.androidiotpolicy;

import com.dalvavio.mobilecontrol.server.commons.managedobject.revision.ManagedObjectRevision_;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFile;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(AndroidIotPolicyRevision.class)
@SuppressFBWarnings({"UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"})
public class AndroidIotPolicyRevision_ extends ManagedObjectRevision_ {

    public static volatile SingularAttribute<AndroidIotPolicyRevision, MdmFile> mdmFile;
    public static volatile SingularAttribute<AndroidIotPolicy, String> androidIotPolicyIdentifier;
}
