/*
 * Static JPA metamodel for ChromePolicyRevision, adding the file, identifier and type attributes
 * to those inherited from ManagedObjectRevision_; the provider fills the fields at startup for
 * typed criteria queries.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject.chromepolicy;

import com.dalvavio.mobilecontrol.server.commons.managedobject.revision.ManagedObjectRevision_;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFile;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(ChromePolicyRevision.class)
@SuppressFBWarnings({ "UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD" })
public class ChromePolicyRevision_ extends ManagedObjectRevision_{

    // All three are single-valued, including the MdmFile association.
    public static volatile SingularAttribute< ChromePolicyRevision, MdmFile > mdmFile;
    public static volatile SingularAttribute< ChromePolicyRevision, String > chromePolicyIdentifier;
    public static volatile SingularAttribute< ChromePolicyRevision, ChromePolicyType > chromePolicyType;
}
