/*
 * JPA static metamodel for the macOS policy entity, filled by the persistence provider. It lets
 * criteria queries and fetch specifications name the file, policy type and identifier attributes
 * with type checking.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject.macospolicy;

import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject_;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFile;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(MacOsPolicy.class)
@SuppressFBWarnings({"UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"})
public class MacOsPolicy_ extends ManagedObject_ {

    public static volatile SingularAttribute<MacOsPolicy, MdmFile> mdmFile;
    public static volatile SingularAttribute<MacOsPolicy, MacOsPolicyType> macOsPolicyType;
    public static volatile SingularAttribute<MacOsPolicy, String> macOsPolicyIdentifier;
}
