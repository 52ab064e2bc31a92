/*
 * Bundles one user attestation entity with two result fields, whether SNS was reachable and how
 * many devices were triggered, all set through setters.
 */
package com.dalvavio.mobilecontrol.server.commons.userattestation;

public class UserAttestationDTO {
    private UserAttestationEntity entity;
    private boolean snsAccessible;
    /**
     * Primitive, so it reads 0 until a count is set.
     */
    private int triggeredDevices;

    public UserAttestationEntity getEntity() {
        return entity;
    }

    public void setEntity(UserAttestationEntity entity) {
        this.entity = entity;
    }

    public boolean isSnsAccessible() {
        return snsAccessible;
    }

    public void setSnsAccessible( boolean snsAccessible ) {
        this.snsAccessible = snsAccessible;
    }

    public int getTriggeredDevices() {
        return triggeredDevices;
    }

    public void setTriggeredDevices( int triggeredDevices ) {
        this.triggeredDevices = triggeredDevices;
    }
    
    
}
