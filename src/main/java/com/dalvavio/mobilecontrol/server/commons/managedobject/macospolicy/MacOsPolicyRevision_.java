/*
 * JPA static metamodel for the macOS policy revision entity. The persistence provider fills its
 * attribute fields at startup, so criteria queries can refer to the file, identifier and type
 * attributes with type checking.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject.macospolicy;

import com.dalvavio.mobilecontrol.server.commons.managedobject.revision.ManagedObjectRevision_;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFile;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(MacOsPolicyRevision.class)
@SuppressFBWarnings({"UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"})
public class MacOsPolicyRevision_ extends ManagedObjectRevision_ {

    public static volatile SingularAttribute<MacOsPolicyRevision, MdmFile> mdmFile;
    public static volatile SingularAttribute<MacOsPolicyRevision, String> macOsPolicyIdentifier;
    public static volatile SingularAttribute<MacOsPolicyRevision, MacOsPolicyType> macOsPolicyType;
}
