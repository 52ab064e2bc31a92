/*
 * Holds the Android settings for a base config container and adds a screenshot permission flag.
 * The flag can be read and written directly or as its inverse "deny" form, and both forms share
 * one field. createConfig supplies a fresh configuration object and resets the flag.
 */
package com.dalvavio.mobilecontrol.server.adminui.profiles.android.sophoscontainer;

import com.dalvavio.mobilecontrol.server.adminui.profiles.base.sophoscontainer.SsbConfigContainer;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.ssb.android.SsbConfigurationAndroid;

public class AndroidSsbConfigContainer
    extends SsbConfigContainer<SsbConfigurationAndroid>
{
    /**
     * Single source of truth for both the allow and the deny screenshot properties; the deny
     * accessors only negate it.
     */
    private boolean allowScreenshots;

    public AndroidSsbConfigContainer(SsbConfigurationAndroid config)
    {
        super(config);
    }

    /**
     * Replaces the inherited config with an empty Android configuration and sets the screenshot
     * flag to its default of true, the same default SseConfigContainer uses.
     */
    @Override
    protected void createConfig()
    {
        /*
         * create config instance
         */
        super.config = new SsbConfigurationAndroid();

        /*
         * initialize all properties with default values
         */
        allowScreenshots = true;
    }

    @Override
    public String getUIFormId()
    {
        return "androidProfileFormV3";
    }

    public boolean isAllowScreenshots()
    {
        return allowScreenshots;
    }

    public void setAllowScreenshots(boolean allowScreenshots)
    {
        this.allowScreenshots = allowScreenshots;
    }

    /**
     * Inverse view of allowScreenshots, so a form can bind a "deny" checkbox without a second
     * field; with the default true this returns false.
     */
    public boolean isDenyScreenshots()
    {
        return !allowScreenshots;
    }

    /**
     * Stores the negation, so setDenyScreenshots(true) leaves isAllowScreenshots() false and both
     * views stay consistent.
     */
    public void setDenyScreenshots(boolean denyScreenshots)
    {
        this.allowScreenshots = !denyScreenshots;
    }
}
