/*
 * JPA static metamodel for the ChromePolicy entity. The provider fills these static attribute
 * handles at startup, so criteria queries and fetch paths can name the MDM file, the policy type
 * and the policy identifier with checked types instead of strings.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject.chromepolicy;

import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject_;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFile;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(ChromePolicy.class)
//CS IGNORE FOR 10 LINES: Suppress warnings
@SuppressFBWarnings({ "UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD",
                      "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"
                     })

public class ChromePolicy_ extends ManagedObject_ {
    // Each handle is null until the persistence unit initializes. Volatile makes the provider's
    // write visible to every thread that reads it afterwards.
    public static volatile SingularAttribute<ChromePolicy, MdmFile> mdmFile;
    public static volatile SingularAttribute<ChromePolicy, ChromePolicyType> chromePolicyType;
    public static volatile SingularAttribute<ChromePolicy, String> chromePolicyIdentifier;
}
