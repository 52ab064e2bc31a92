/*
 * Management types shown in the web console. Each constant bundles a console message key, the
 * EnrollmentType it corresponds to and the OsPlatform list it supports.
 * USER_REQUIRED_MANAGEMENT_TYPES marks the types that require a user. ManagementTypeConverter
 * stores these constants as strings, with UNKNOWN as its fallback.
 */
package com.dalvavio.mobilecontrol.server.commons.device;

import com.dalvavio.mobilecontrol.server.commons.central.EnrollmentType;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;

import java.util.Arrays;
import java.util.List;

/**
 * Values for the management types in the web console.
 */
public enum ManagementType
{

    /**
     * NOT_MANAGED and UNKNOWN share EnrollmentType.UNKNOWN and ALL_PLATFORMS, so a lookup from
     * enrollment type alone cannot tell them apart.
     */
    NOT_MANAGED(  "general_managementtype_not_managed", EnrollmentType.UNKNOWN, OsPlatform.ALL_PLATFORMS ),
    DALVAVIO_CONTAINER_ONLY( "general_managementtype_dalvavio_container_only", EnrollmentType.DALVAVIO_CONTAINER_ONLY, OsPlatform.SOPHOSCONTAINER_PLATFORMS ),
    SMSEC_ONLY( "general_managementtype_smsec_only", EnrollmentType.SMSEC_ONLY, OsPlatform.SMSEC_PLATFORMS ),
    FULL_MDM( "general_managementtype_full_mdm", EnrollmentType.FULL, OsPlatform.FULL_MDM_PLATFORMS ),
    /**
     * Both AFW types use AFW_PLATFORMS and differ only in their enrollment type.
     */
    AFW_PROFILE_OWNED( "general_managementtype_afw_profile_owned", EnrollmentType.AFW_PROFILE_OWNED, OsPlatform.AFW_PLATFORMS ),
    AFW_DEVICE_OWNED( "general_managementtype_afw_device_owned", EnrollmentType.AFW_DEVICE_OWNED, OsPlatform.AFW_PLATFORMS ),
    CHROME_SECURITY( "general_managementtype_chrome_security", EnrollmentType.CHROME_SECURITY, OsPlatform.CHROME_PLATFORMS ),
    /**
     * The message key ends in "ios_user_enrollment" rather than the constant's name, so keys
     * cannot be derived from constant names.
     */
    IOS_USER_ENROLLED( "general_managementtype_ios_user_enrollment", EnrollmentType.IOS_USER_ENROLLMENT, OsPlatform.IOS_PLATFORMS ),

    UNKNOWN( "general_managementtype_unknown", EnrollmentType.UNKNOWN, OsPlatform.ALL_PLATFORMS );

    /**
     * All management types which require an user
     */
    public final static List<ManagementType> USER_REQUIRED_MANAGEMENT_TYPES = Arrays
            .asList(AFW_DEVICE_OWNED, AFW_PROFILE_OWNED, IOS_USER_ENROLLED);

    private String messageKey;

    private EnrollmentType enrollmentTypeCentral;

    /**
     * Holds the list object from OsPlatform. The getter returns that same instance without copying
     * it, so callers should treat it as read-only.
     */
    private List<OsPlatform> supportedPlatforms;

    ManagementType( String messageKey, EnrollmentType enrollmentTypeCentral, List<OsPlatform> supportedPlatforms )
    {
        this.messageKey = messageKey;
        this.enrollmentTypeCentral = enrollmentTypeCentral;
        this.supportedPlatforms = supportedPlatforms;
    }

    public String getMessageKey()
    {
        return messageKey;
    }

    public EnrollmentType getEnrollmentTypeCentral()
    {
        return enrollmentTypeCentral;
    }

    public List<OsPlatform> getSupportedPlatforms()
    {
        return supportedPlatforms;
    }

}
