package com.dalvavio.mobilecontrol.server.ssp.util;

import javax.enterprise.context.RequestScoped;
import javax.inject.Named;

/**
 * View ids used for navigation; combine them with FACES_REDIRECT to get a redirect, for example
 * "/content/index.xhtml?faces-redirect=true".
 */
@Named("pages")
@RequestScoped
public class Pages {

    public static final String FACES_REDIRECT = "?faces-redirect=true";
    /**
     * Starts with "&", so it must follow FACES_REDIRECT or another query parameter, never be
     * appended directly to a page path.
     */
    public static final String CUSTOMER_PARAM = "&customerName=";
    public static final String USER_HOME = "/content/index.xhtml";
    public static final String REGISTER_DEVICE_WIZARD = "/content/registerDevice/wizard.xhtml";
    public static final String LOGIN = "/login.xhtml";
    public static final String LOGOUT = "/logout.xhtml";
    public static final String ENTER_PASSWORD = "/enterPassword.xhtml";
    public static final String CHANGE_PASSWORD = "/content/changePassword.xhtml";
    /**
     * Reachable outside "/content", unlike CHANGE_PASSWORD.
     */
    public static final String CHANGE_PASSWORD_GLOBAL = "/changePassword.xhtml";
    public static final String RECONFIGURE_SMC_APP = "/content/reconfigureSmcApp/instructions.xhtml";
    public static final String INSTRUCTIONS_ANDROID = "/content/registerDevice/instructionsAndroid.xhtml";
    public static final String INSTRUCTIONS_IOS = "/content/registerDevice/instructionsIos.xhtml";
    public static final String INSTRUCTIONS_IOS_USER_ENROLLMENT = "/content/registerDevice/instructionsIosUserEnrollment.xhtml";
    public static final String INSTRUCTIONS_MACOS = "/content/registerDevice/instructionsMacOs.xhtml";
    public static final String INSTRUCTIONS_WINPHONE = "/content/registerDevice/instructionsWinphone.xhtml";
    public static final String INSTRUCTIONS_WINDESKTOP = "/content/registerDevice/instructionsWindesktop.xhtml";
    public static final String INSTRUCTIONS_CHROME = "/content/registerDevice/instructionsChrome.xhtml";
    /**
     * The azure SAML login starts at the application root.
     */
    public static final String LOGIN_AZURE_SAML = "/";
    public static final String FEDERATION_ERROR = "/federationError.xhtml";

    /**
     * The login page
     * @return the string
     */
    public String getLogin() {
    	return LOGIN;
    }

    /**
     * Returns string to activate faces redirect mode
     * @return string for redirection
     */
    public String getFacesRedirect() {
        return FACES_REDIRECT;
    }
    
    /**
     * The user's home page containing welcome page
     * @return the string
     */
    public String getUserHome() {
    	return USER_HOME;
    }

    /**
     * The page for registering a device
     * @return the string
     */
    public String getRegisterDeviceWizard() {
    	return REGISTER_DEVICE_WIZARD;
    }

    /**
     * The page for changing password
     * @return the string
     */
    public String getChangePassword() {
    	return CHANGE_PASSWORD;
    }
    
    /**
     * The page for reconfiguring SMC App
     * @return the string
     */
    public String getReconfigureSmcApp() {
        return RECONFIGURE_SMC_APP;
    }

    /**
     * The page with instructions for creating an Android device
     * @return the string
     */
    public String getInstructionsAndroid() {
    	return INSTRUCTIONS_ANDROID;
    }

    /**
     * The page with instructions for creating an iOS device
     * @return the string
     */
    public String getInstructionsIos() {
    	return INSTRUCTIONS_IOS;
    }

    /**
     * The page with instructions for creating an macOS device
     * @return the string
     */
    public String getInstructionsMacOs() {
        return INSTRUCTIONS_MACOS;
    }

    /**
     * The page with instructions for creating an Windows Phone device
     * @return the string
     */
    public String getInstructionsWinphone() {
    	return INSTRUCTIONS_WINPHONE;
    }

    /**
     * The page with instructions for creating a Windows Desktop device.
     * @return the string
     */
    public String getInstructionsWindesktop() {
    	return INSTRUCTIONS_WINDESKTOP;
    }

    /**
     * The page for starting azure saml
     * @return the string
     */
    public static String getLoginAzureSaml() {
        return LOGIN_AZURE_SAML;
    }

    /**
     * The Page for reading in password
     * @return the string
     */
    public static String getEnterPassword() {
        return ENTER_PASSWORD;
    }

    /**
     * The logout page
     * @return the string
     */
    public static String getLogout() {
        return LOGOUT;
    }

    /**
     * The page with instructions for creating a Chrome OS device
     * @return the string
     */
    public String getInstructionsChrome() {
        return INSTRUCTIONS_CHROME;
    }

    /** The Page with instructions for iOS User Enrollment
     * @return the string
     */
    public String getInstructionsIosUserEnrollment() {
    	return INSTRUCTIONS_IOS_USER_ENROLLMENT;
    }
}
