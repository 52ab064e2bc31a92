/*
 * Binds the shared container base to the iOS SSB configuration type. The constructor passes the
 * given configuration to the superclass, createConfig supplies a fresh empty SsbConfigurationIos,
 * and getUIFormId returns the fixed form id for the admin UI.
 */
package com.dalvavio.mobilecontrol.server.adminui.profiles.ios.sophoscontainer;

import com.dalvavio.mobilecontrol.server.adminui.profiles.base.sophoscontainer.SsbConfigContainer;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.ssb.ios.SsbConfigurationIos;

public class IosSsbConfigContainer extends SsbConfigContainer<SsbConfigurationIos> {

    /**
     * Konstruktor fuer die Klasse IosSsbConfigContainer
     */
    public IosSsbConfigContainer(SsbConfigurationIos ssbConfig) {
        super(ssbConfig);
    }

    @Override
    protected void createConfig() {
        this.config = new SsbConfigurationIos();
    }

    @Override
    public String getUIFormId() {
        return "iosProfileFormV3"; //$NON-NLS-1$
    }

}
