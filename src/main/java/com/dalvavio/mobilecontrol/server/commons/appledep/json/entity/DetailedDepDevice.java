/*
 * Extends DepDevice with three more JSON-mapped strings: response status, os and device family.
 * Jackson fills them through the annotated fields or the public setters and ignores unknown keys.
 * The constants give the expected response-status and device-family values, but this class
 * compares nothing against them, and any string is stored as received.
 */
package com.dalvavio.mobilecontrol.server.commons.appledep.json.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DetailedDepDevice extends DepDevice {

    /**
     * Candidate values for getResponseStatus; the setter accepts other values unchanged.
     */
    public static final String RESPONSE_STATUS_SUCCESS    = "SUCCESS";
    public static final String RESPONSE_STATUS_NOT_FOUND  = "NOT_FOUND";

    public static final String DEVICE_FAMILY_IPHONE       = "iPhone";
    public static final String DEVICE_FAMILY_IPAD         = "iPad";
    public static final String DEVICE_FAMILY_IPOD         = "iPod";
    public static final String DEVICE_FAMILY_MAC          = "Mac";
    public static final String DEVICE_FAMILY_APPLE_TV     = "AppleTV";


    @JsonProperty("response_status")
    private String responseStatus;

    /**
     * Has no annotation, so Jackson reads and writes it under the JSON name "os" through getOs and
     * setOs.
     */
    private String os;

    @JsonProperty("device_family")
    private String deviceFamily;


    public String getResponseStatus() {
        return responseStatus;
    }


    public String getOs() {
        return os;
    }


    public String getDeviceFamily() {
        return deviceFamily;
    }


    public void setResponseStatus(String responseStatus) {
        this.responseStatus = responseStatus;
    }


    public void setOs(String os) {
        this.os = os;
    }


    public void setDeviceFamily(String deviceFamily) {
        this.deviceFamily = deviceFamily;
    }

}
