package com.dalvavio.mobilecontrol.server.ssp.device;

import java.io.Serializable;
import java.util.Date;

/**
 * The last known location of a device as the self service portal shows it: map URL, time and accuracy.
 */
public class DeviceLocation implements Serializable {

    private static final long serialVersionUID = 2735188143017640920L;

    private String url;
    /**
     * The same Date instance goes in and out, so changing it afterwards changes this location.
     */
    private Date date;
    /**
     * Held as text; no unit or number format is imposed here.
     */
    private String accuracy;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(String accuracy) {
        this.accuracy = accuracy;
    }
}
