/*
 * Declares the JPA static metamodel for AndroidIotPolicy, with typed handles for its file
 * reference and identifier, for building type-checked criteria queries. The persistence provider
 * assigns these volatile static fields at startup, and the suppressed FindBugs warnings cover the
 * fact that no code here writes them.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject.androidiotpolicy;

import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject_;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFile;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(AndroidIotPolicy.class)
@SuppressFBWarnings({"UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"})
public class AndroidIotPolicy_ extends ManagedObject_ {

    public static volatile SingularAttribute<AndroidIotPolicy, MdmFile> mdmFile;
    public static volatile SingularAttribute<AndroidIotPolicy, String> androidIotPolicyIdentifier;
}
