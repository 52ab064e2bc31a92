/*
 * Edits a macOS system policy control through one choice of allowed app sources, which maps onto
 * two booleans: enable assessment and allow identified developers. The class works on the
 * MacOsSystemPolicyControl passed to its constructor. initDefault or prepareEdit sets the choice,
 * onSave writes the booleans into that same object and attaches it to the config, and
 * removeSystemPolicyControl detaches it.
 */
package com.dalvavio.mobilecontrol.server.adminui.profiles.macos.payloads;

import com.dalvavio.mobilecontrol.server.adminui.profiles.macos.MacOsPolicyUtils;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsMobileConfig;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsSystemPolicyControl;

import org.jboss.logging.Logger;

/**
 * Payload for the system policy control of the macos mobile config
 */
public class SystemPolicyControlPayload {
    private static Logger LOGGER = Logger.getLogger(SystemPolicyControlPayload.class);



    protected MacOsMobileConfig mobileConfig;
    protected MacOsSystemPolicyControl tmpSystemPolicyControl;

    protected String allowedAppSources;
    /**
     * These three strings are the values that prepareEdit assigns and that the switch in onSave
     * compares against.
     */
    public static final String ALLOWED_APP_SOURCE_ANY = "any";
    public static final String ALLOWED_APP_SOURCE_APPSTORE = "appstore";
    public static final String ALLOWED_APP_SOURCE_APPSTORE_AND_IDENTIFIED_DEVS = "appstoreandidentifieddevs";


    public SystemPolicyControlPayload(MacOsMobileConfig mobileConfig, MacOsSystemPolicyControl systemPolicyControl) {
        this.mobileConfig = mobileConfig;
        this.tmpSystemPolicyControl = systemPolicyControl;
    }

    public void initDefault() {
        allowedAppSources = ALLOWED_APP_SOURCE_APPSTORE_AND_IDENTIFIED_DEVS;
    }

    /**
     * sets the allowed app sources from the current system policy control
     */
    public void prepareEdit() {
        // With assessment off, the result is "any" whatever the identified developers flag says.
        // With assessment on and identified developers off, the result is "appstore". Every other
        // case gives "appstoreandidentifieddevs".
        if (!tmpSystemPolicyControl.getEnableAssessment()) {
            allowedAppSources = ALLOWED_APP_SOURCE_ANY;
        } else if (tmpSystemPolicyControl.getEnableAssessment() && !tmpSystemPolicyControl.getAllowIdentifiedDevelopers()) {
            allowedAppSources = ALLOWED_APP_SOURCE_APPSTORE;
        } else {
            allowedAppSources = ALLOWED_APP_SOURCE_APPSTORE_AND_IDENTIFIED_DEVS;
        }
    }

    /**
     * called if save on editSystemPolicyControl is clicked
     */
    public void onSave() {

        LOGGER.debug("onSave()");

        // Each choice writes both flags, so prepareEdit reads the same choice back. An unknown
        // value is logged and saved like "appstoreandidentifieddevs".
        switch (allowedAppSources) {
            case ALLOWED_APP_SOURCE_ANY:
                tmpSystemPolicyControl.setEnableAssessment(false);
                tmpSystemPolicyControl.setAllowIdentifiedDevelopers(false);
                break;
            case ALLOWED_APP_SOURCE_APPSTORE:
                tmpSystemPolicyControl.setEnableAssessment(true);
                tmpSystemPolicyControl.setAllowIdentifiedDevelopers(false);
                break;
            case ALLOWED_APP_SOURCE_APPSTORE_AND_IDENTIFIED_DEVS:
                tmpSystemPolicyControl.setEnableAssessment(true);
                tmpSystemPolicyControl.setAllowIdentifiedDevelopers(true);
                break;
            default:
                LOGGER.error("unknown allowedAppSources value \"" + allowedAppSources + "\"");
                tmpSystemPolicyControl.setEnableAssessment(true);
                tmpSystemPolicyControl.setAllowIdentifiedDevelopers(true);
        }

        // The edited object is attached to the config only after both flags are set, and its
        // description is built from those flags afterwards.
        mobileConfig.setSystemPolicyControl(tmpSystemPolicyControl);

        MacOsPolicyUtils.setDescriptionForSystemPolicyControl(tmpSystemPolicyControl);

    }

    public static void removeSystemPolicyControl(MacOsMobileConfig mobileConfig) {
        mobileConfig.setSystemPolicyControl(null);
    }


    // getter setter

    public String getAllowedAppSources() {
        return allowedAppSources;
    }

    public void setAllowedAppSources(String allowedAppSources) {
        this.allowedAppSources = allowedAppSources;
    }

    public MacOsSystemPolicyControl getTmpSystemPolicyControl() {
        return tmpSystemPolicyControl;
    }

    public void setTmpSystemPolicyControl(MacOsSystemPolicyControl tmpSystemPolicyControl) {
        this.tmpSystemPolicyControl = tmpSystemPolicyControl;
    }
}
