package com.dalvavio.mobilecontrol.server.adminui.profiles.android;

import com.dalvavio.mobilecontrol.android.profile.Parameter;

/**
 * This class gives acess to a section's parameters inkl. their result.
 */
public class AndroidProfileSectionParameter {
    private String status;
    private Parameter param;

    /**
     * Reads the localized status from the parameter's result code and falls back to status code 8
     * when there is no result or no code. The parameter must not be null.
     */
    public AndroidProfileSectionParameter(final Parameter param) {
        this.param = param;
        if (param.getResult() != null && param.getResult().getCode() != null) {
            status = AndroidProfileSectionWithState.getLocalizedStatus(param.getResult().getCode());
        } else {
            status = AndroidProfileSectionWithState.getLocalizedStatus(8);
        }
    }

    /**
     * @return the status
     */
    public String getStatus() {
        return status;
    }

    /**
     * @param status the status to set
     */
    public void setStatus(final String status) {
        this.status = status;
    }

    /**
     * @return the param
     */
    public Parameter getParam() {
        return param;
    }

    /**
     * @param param the param to set
     */
    public void setParam(final Parameter param) {
        this.param = param;
    }
}
