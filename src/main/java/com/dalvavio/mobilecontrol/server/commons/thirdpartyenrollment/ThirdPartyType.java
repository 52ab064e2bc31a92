package com.dalvavio.mobilecontrol.server.commons.thirdpartyenrollment;

/**
 * Enum with supported types of third party enrollments.
 */
public enum ThirdPartyType
{
    /**
     * Regular SMSEC app related with a qrcode
     */
    GENERIC_SMSEC,

    /**
     * Azure related qr code to set up a profile for SMSEC
     */
    AZURE_MTD_SMSEC,

    /**
     * Token to enroll the G-Suite Chrome devices to Chrome Security App
     */
    GSUITE_CHROME_SECURITY,

    /**
     * Deprecated, yet kept so that stored rows with this value still convert to a constant rather
     * than UNKNOWN.
     */
    @Deprecated
    UEM_INTEGRATION_MACOS,

    @Deprecated
    UEM_INTEGRATION_WINDOWS,

    /**
     * Unknown recovery value for user defined types
     * 
     * @see ThirdPartyTypeConverter#convertToEntityAttribute(String)
     */
    UNKNOWN
}
