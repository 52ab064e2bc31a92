package com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile;

import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject_;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFile;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * Static metamodel for the {@link IosProfile} class.
 * 
 * @see IosProfile
 */
@StaticMetamodel(IosProfile.class)
@SuppressFBWarnings(value = { "UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD" })
public class IosProfile_ extends ManagedObject_ {
    
    /**
     * mdmFile field reference.
     */
    public static volatile SingularAttribute<IosProfile, MdmFile> mdmFile;
    
    /**
     * iosProfileType field reference.
     */
    public static volatile SingularAttribute<IosProfile, IosProfileType> iosProfileType;
    
    /**
     * iosProfileIdentifier field reference.
     */
    public static volatile SingularAttribute<IosProfile, String> iosProfileIdentifier;
    
}
