package com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile;

import com.dalvavio.mobilecontrol.server.commons.managedobject.revision.ManagedObjectRevision_;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFile;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * <h1>AndroidProfileRevision_ </h1>
 * JPA static metamodel of the class {@link AndroidProfileRevision}, used to build type-safe
 * restrictions in a <code>CriteriaQuery</code>.
 *
 * @see AndroidProfileRevision
 * @see StaticMetamodel
 */
@StaticMetamodel (AndroidProfileRevision.class)
@SuppressFBWarnings ({"UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"} )
public class AndroidProfileRevision_ extends ManagedObjectRevision_ {

    // The JPA provider fills these fields at startup; they stay null until then.
    public static volatile SingularAttribute<AndroidProfileRevision, MdmFile> mdmFile;
    public static volatile SingularAttribute<AndroidProfileRevision, String> androidProfileIdentifier;
    public static volatile SingularAttribute<AndroidProfileRevision, AndroidProfileType> androidProfileType;

}
