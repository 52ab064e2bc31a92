/*
 * Lists the supported enrollment types, each paired with a lowercase transfer name. toString
 * returns that transfer name instead of the constant name, so converting AFW_DEVICE_OWNER to a
 * string gives afwdeviceowner.
 */
package com.dalvavio.mobilecontrol.server.commons.clientapi.backend;

public enum SupportedEnrollmentType {
    
    FULL("full"),
    DALVAVIO_CONTAINER("sophoscontainer"),
    SMSEC("smsec"),
    AFW_PROFILE_OWNER("afwprofileowner"),
    AFW_DEVICE_OWNER("afwdeviceowner"),
    CHROME_SECURITY("chromesecurity"),
    IOS_USER_ENROLLMENT("iosuserenrollment");
    
    private String transferName;

    private SupportedEnrollmentType(String transferName) {
        this.transferName = transferName;
    }

    public String transferName() {
        return transferName;
    }

    @Override
    public String toString() {
        return transferName;
    }

}
