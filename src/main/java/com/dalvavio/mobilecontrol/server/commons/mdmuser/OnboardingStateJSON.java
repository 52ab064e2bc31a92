/*
 * Jackson-mapped bean holding four onboarding completion flags, each false until set. Unknown JSON
 * properties are ignored on read. The NON_NULL rule never drops a field here, because primitive
 * booleans are never null, so all four flags are always written.
 */
package com.dalvavio.mobilecontrol.server.commons.mdmuser;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

/**
 * Object to persist onboarding status of a user.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class OnboardingStateJSON implements Serializable {

    /**
     * Java serialization of stored or transmitted instances relies on this value; changing it
     * makes earlier serialized forms fail to load.
     */
    private static final long serialVersionUID = -5889133977835007648L;

    /* fields */

    private boolean completedProfileWizard;
    private boolean completedProfileWizardWithIos;
    private boolean completedEnrollDevice;
    private boolean completedResetDashboard;

    /* getters / setters */

    public boolean isCompletedProfileWizard() {
        return completedProfileWizard;
    }

    public void setCompletedProfileWizard(boolean completedProfileWizard) {
        this.completedProfileWizard = completedProfileWizard;
    }

    public boolean isCompletedProfileWizardWithIos() {
        return completedProfileWizardWithIos;
    }

    public void setCompletedProfileWizardWithIos(boolean completedProfileWizardWithIos) {
        this.completedProfileWizardWithIos = completedProfileWizardWithIos;
    }

    public boolean isCompletedEnrollDevice() {
        return completedEnrollDevice;
    }

    public void setCompletedEnrollDevice(boolean completedEnrollDevice) {
        this.completedEnrollDevice = completedEnrollDevice;
    }

    public boolean isCompletedResetDashboard() {
        return completedResetDashboard;
    }

    public void setCompletedResetDashboard(boolean completedResetDashboard) {
        this.completedResetDashboard = completedResetDashboard;
    }
}
