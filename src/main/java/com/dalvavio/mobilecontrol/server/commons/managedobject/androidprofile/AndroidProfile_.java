/*
 * JPA static metamodel for AndroidProfile, read by Criteria queries to refer to its attributes by
 * type instead of by string. The persistence provider fills these static fields when the
 * persistence unit starts, and ManagedObject_ supplies the inherited ones.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile;

import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject_;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFile;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * The code never assigns the public fields, which is what the two suppressed FindBugs warnings
 * flag; the provider writes them at runtime.
 */
@StaticMetamodel(AndroidProfile.class)
@SuppressFBWarnings(
        value = {"UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"})
public class AndroidProfile_ extends ManagedObject_ {

    public static volatile SingularAttribute<AndroidProfile, MdmFile> mdmFile;
    public static volatile SingularAttribute<AndroidProfile, String> androidProfileIdentifier;
    public static volatile SingularAttribute<AndroidProfile, AndroidProfileType> androidProfileType;

}
