/*
 * Holds three values for one Android profile configuration: the stored MdmFile, a profile
 * identifier and its AndroidProfileType. It has plain getters and setters and performs no checks.
 */
package com.dalvavio.mobilecontrol.server.rs.androidprofile;

import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfileType;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFile;

public class AndroidSmcConfig {

    private MdmFile mdmFile;
    private String profileIdentifier;
    private AndroidProfileType profileType;

    /**
     * Arguments come identifier first, then file, then type, unlike the field order. Null values
     * are stored as given.
     */
    public AndroidSmcConfig(String profileIdentifier, MdmFile mdmFile, AndroidProfileType profileType) {
        this.mdmFile = mdmFile;
        this.profileIdentifier = profileIdentifier;
        this.profileType = profileType;
    }

    public MdmFile getMdmFile() {
        return mdmFile;
    }

    public void setMdmFile(MdmFile mdmFile) {
        this.mdmFile = mdmFile;
    }

    public String getProfileIdentifier() {
        return profileIdentifier;
    }

    public void setProfileIdentifier(String profileIdentifier) {
        this.profileIdentifier = profileIdentifier;
    }

    public AndroidProfileType getProfileType() {
        return profileType;
    }

    public void setProfileType(AndroidProfileType profileType) {
        this.profileType = profileType;
    }
}
