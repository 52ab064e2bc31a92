package com.dalvavio.mobilecontrol.server.ssp.util;

import javax.enterprise.context.RequestScoped;
import javax.inject.Named;

/**
 * Names of request parameters, exposed to views through static getters.
 */
@Named("requestParameter")
@RequestScoped
public class RequestParameter {
    
    /** parameter holding the state */
    public static final String STATE = "state";
    /** parameter to identify the device */
    public static final String DEVICE_ID = "deviceId";
    /** parameter to tell the os */
    public static final String OS = "os";
    /** parameter to tell that enrollment is to be resumed */
    public static final String RESUME_ENROLLMENT = "resumeEnrollment";
    /** parameter to indicate to resume the reconfiguration of the SMC App */
    public static final String RESUME_SMC_APP_RECONFIGURATION = "resumeAppReconfiguration";
    
    /**
     * This is the parameter name only, without the "?" and "=true" that Pages.FACES_REDIRECT
     * includes.
     */
    public static final String FACES_REDIRECT = "faces-redirect";

    /**
     * Returns the name of the state parameter
     * @return the parameter name
     */
    public static String getState() {
        return STATE;
    }

    /**
     * Returns the name of the device id parameter
     * @return the parameter name
     */
    public static String getDeviceId() {
        return DEVICE_ID;
    }

    /**
     * Returns the name of the os parameter
     * @return the parameter name
     */
    public static String getOs() {
        return OS;
    }

    /**
     * Returns string to activate faces redirect mode
     * @return string for redirection
     */
    public static String getFacesRedirect() {
        return FACES_REDIRECT;
    }
    
    /**
     * Returns the name of the resume enrollment parameter
     * @return the parameter name
     */
    public static String getResumeEnrollment() {
        return RESUME_ENROLLMENT;
    }

}
