/*
 * Checked exception for failures while creating a device, carrying a reason code that stays
 * UNKNOWN unless setErrorReason is called.
 */
package com.dalvavio.mobilecontrol.server.commons.device;

public class DeviceCreatorException extends Exception {


    private static final long serialVersionUID = -9088339944215125484L;

    private DeviceCreatorErrorReason errorReason = DeviceCreatorErrorReason.UNKNOWN;



    public DeviceCreatorException(Throwable cause) {
        super(cause);
    }

    public DeviceCreatorException () {
        super();
    }

    /**
     * Returns this so the reason can be chained onto construction, for example throw new
     * DeviceCreatorException(cause).setErrorReason(reason).
     */
    public DeviceCreatorException setErrorReason(DeviceCreatorErrorReason errorReason) {
        this.errorReason = errorReason;
        return this;
    }

    public DeviceCreatorErrorReason getErrorReason() {
        return errorReason;
    }
}
