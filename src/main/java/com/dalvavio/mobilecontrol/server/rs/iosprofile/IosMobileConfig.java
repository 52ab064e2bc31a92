package com.dalvavio.mobilecontrol.server.rs.iosprofile;

import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFile;

/**
 *         simple wrapping class for a profile file and its identifier
 */
public class IosMobileConfig {
    
    /**
     * Both fields are set only by the constructor and have no setters, so a wrapper always keeps
     * the identifier and file it was built with.
     */
    private String profileIdentifier;
    private MdmFile mdmFile;
    
    public IosMobileConfig(String profileIdentifier, MdmFile mdmFile){
        this.profileIdentifier = profileIdentifier;
        this.mdmFile = mdmFile;
    }

    /**
     * identifier of mobile configuration profile file
     * 
     * @return identifier
     */
    public String getProfileIdentifier() {
        return profileIdentifier;
    }

    /**
     * the file itself
     * 
     * @return MDM file
     */
    public MdmFile getMdmFile() {
        return mdmFile;
    }

}
