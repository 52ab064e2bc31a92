/*
 * Holds two detection switches, for potentially unwanted apps and for low-reputation apps. They
 * travel with a ScanResult in memory and through Java serialization but are not mapped to any
 * column. Both start as true.
 */
package com.dalvavio.mobilecontrol.server.commons.device.scanresult;

import java.io.Serializable;

import javax.persistence.Transient;

public class ScanSettings implements Serializable {

    // <editor-fold defaultstate="collapsed" desc="statics">
    private static final long serialVersionUID = 9201958374939050256L;
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="instance variables">
    @Transient
    private Boolean puaDetectionEnabled = true;
    /**
     * Boxed Boolean, so the setters can store null, which the getters then return as is.
     */
    @Transient
    private Boolean lowRepAppDetectionEnabled = true;
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="getters and setters">
    @Transient
    public Boolean getPuaDetectionEnabled() {
        return puaDetectionEnabled;
    }
    @Transient
    public void setPuaDetectionEnabled(Boolean puaDetectionEnabled) {
        this.puaDetectionEnabled = puaDetectionEnabled;
    }
    @Transient
    public Boolean getLowRepAppDetectionEnabled() {
        return lowRepAppDetectionEnabled;
    }
    @Transient
    public void setLowRepAppDetectionEnabled(Boolean lowRepAppDetectionEnabled) {
        this.lowRepAppDetectionEnabled = lowRepAppDetectionEnabled;
    }
    // </editor-fold>

}
