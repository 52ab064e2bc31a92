package com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile;

import com.dalvavio.mobilecontrol.server.commons.managedobject.revision.ManagedObjectRevision_;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFile;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * Static metamodel for the {@link IosProfileRevision}
 * class.
 * 
 * @see IosProfileRevision
 */
@StaticMetamodel(IosProfileRevision.class)
@SuppressFBWarnings(value={"UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"})
public class IosProfileRevision_ extends ManagedObjectRevision_{
    
    /**
     * mdmFile field reference.
     */
    public static volatile SingularAttribute<IosProfileRevision,MdmFile> mdmFile;
    
    /**
     * iosProfileIdentifier field reference.
     */
    public static volatile SingularAttribute<IosProfileRevision,String> iosProfileIdentifier;
    
    /**
     * iosProfileType field reference.
     */
    public static volatile SingularAttribute<IosProfileRevision,IosProfileType> iosProfileType;
    
}
