/*
 * Holds a UserActivityVerificationEntity together with a boolean flag and a device count, and is
 * the return type of sendUserActivityVerification in UserActivityVerificationService. It only
 * stores values set by the caller and has no logic.
 */
package com.dalvavio.mobilecontrol.server.commons.useractivityverification;

public class UserActivityVerificationDTO {
    
    private UserActivityVerificationEntity entity;
    private boolean sqsAccessible;
    /**
     * A primitive int, so it stays 0 until setTriggeredDevices is called.
     */
    private int triggeredDevices;
    
    public UserActivityVerificationEntity getEntity() {
        return entity;
    }
    public void setEntity(UserActivityVerificationEntity entity) {
        this.entity = entity;
    }
    public boolean isSqsAccessible() {
        return sqsAccessible;
    }
    public void setSqsAccessible(boolean sqsAccessible) {
        this.sqsAccessible = sqsAccessible;
    }
    public int getTriggeredDevices() {
        return triggeredDevices;
    }
    public void setTriggeredDevices(int triggeredDevices) {
        this.triggeredDevices = triggeredDevices;
    }

}
