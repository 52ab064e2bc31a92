/*
 * Backs the editing form for the global proxy policy of a macOS mobile config. The constructor
 * runs init, which reads the stored proxy type into globalProxy and sets which of the manual or
 * automatic sections is visible; if the config has no policy, it attaches an empty one. While the
 * user edits, onSelectProxyTyp switches the two visibility flags to match the chosen type. onSave
 * writes the type back, clears the fields that belong to the other mode and refreshes the policy
 * description. onSave depends on init having left a non-null policy on the config.
 */
package com.dalvavio.mobilecontrol.server.adminui.profiles.macos.payloads;

import com.dalvavio.mobilecontrol.server.adminui.profiles.macos.MacOsPolicyUtils;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsMobileConfig;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsPolicyGlobalProxy;

import java.util.List;

import javax.faces.event.ValueChangeEvent;
import javax.faces.model.SelectItem;

import org.jboss.logging.Logger;

public class GlobalProxyPayload
{

    private static org.jboss.logging.Logger LOGGER = org.jboss.logging.Logger.getLogger(GlobalProxyPayload.class);

    protected MacOsMobileConfig mobileConfig;

    /**
     * At most one of these flags is true after init or onSelectProxyTyp. onSave decides which
     * fields to clear from these flags, not from globalProxy.
     */
    protected boolean showProxyManually;
    protected boolean showProxyAutomatic;

    protected String globalProxy;
    /**
     * Held as text for the form. init fills it from the stored policy only when the type is
     * "Manual"; otherwise it stays null.
     */
    protected String globalProxyPort;

    protected List<SelectItem> selectableGlobalProxyType;


    public GlobalProxyPayload(MacOsMobileConfig mobileConfig)
    {
        this.mobileConfig = mobileConfig;
        init();
    }


    public void init()
    {
        initSelectables();

        showProxyAutomatic = false;
        showProxyManually = true;

        // This default applies when the config has no policy or the policy has no type. For
        // example, a fresh config shows the manual section with the type "Manual".
        globalProxy = "Manual";

        if (mobileConfig.getPolicyGlobalProxy() != null)
        {

            if (mobileConfig.getPolicyGlobalProxy().getProxyType() != null)
            {
                globalProxy = mobileConfig.getPolicyGlobalProxy().getProxyType();
            }

            // A stored type other than "Manual" or "Auto" keeps the defaults, so the manual
            // section stays visible while globalProxy holds that unknown value.
            if (globalProxy.equals("Manual"))
            {
                showProxyManually = true;
                showProxyAutomatic = false;

                globalProxyPort = mobileConfig.getPolicyGlobalProxy().getServerPort();
            }
            else if (globalProxy.equals("Auto"))
            {
                showProxyAutomatic = true;
                showProxyManually = false;
            }
        }
        else
        {
            // Attaching an empty policy here lets onSave call getPolicyGlobalProxy without a null
            // check.
            mobileConfig.setPolicyGlobalProxy(new MacOsPolicyGlobalProxy());
        }

    }


    public void initSelectables()
    {
        this.selectableGlobalProxyType = MacOsPolicyUtils.getSelectableGlobalProxyType();
    }


    public void onSelectProxyTyp(ValueChangeEvent event)
    {
        LOGGER.info("onSelectProxyTyp");

        String newValue = (String) event.getNewValue();

        // Both flags are cleared first, so a null or unrecognised choice hides both sections.
        showProxyManually = false;
        showProxyAutomatic = false;

        if ("Manual".equals(newValue))
        {
            showProxyManually = true;
        }
        else if ("Auto".equals(newValue))
        {
            showProxyAutomatic = true;
        }
    }


    public void onSave()
    {
        LOGGER.debug("onSave()");

        mobileConfig.getPolicyGlobalProxy().setProxyType(globalProxy);

        if (showProxyManually)
        {
            // Manual mode drops any PAC URL left over from automatic mode. Server, username and
            // password are kept as entered.
            mobileConfig.getPolicyGlobalProxy().setPacUrl(null);

            // An empty, null or not numeric port is stored as no port.
            mobileConfig.getPolicyGlobalProxy().setServerPort(
                    MacOsPolicyUtils.getIntegerOrNull(globalProxyPort));
        }
        else if (showProxyAutomatic)
        {
            // Automatic mode clears every manual-only field and does not touch the PAC URL.
            mobileConfig.getPolicyGlobalProxy().setServerPort(null);
            mobileConfig.getPolicyGlobalProxy().setServer(null);
            mobileConfig.getPolicyGlobalProxy().setUsername(null);
            mobileConfig.getPolicyGlobalProxy().setPassword(null);
        }
        // The description is computed last, so it is based on the values left after the clearing
        // above.
        MacOsPolicyUtils.setDescriptionForGlobalProxyConfig(mobileConfig.getPolicyGlobalProxy());
    }


    /**
     * Static, so a caller can detach the policy from a config without creating a payload instance.
     */
    public static void removeGlobalProxy(MacOsMobileConfig mobileConfig)
    {
        mobileConfig.setPolicyGlobalProxy(null);
    }


    public boolean isShowProxyManually()
    {
        return showProxyManually;
    }


    public void setShowProxyManually(boolean showProxyManually)
    {
        this.showProxyManually = showProxyManually;
    }


    public boolean isShowProxyAutomatic()
    {
        return showProxyAutomatic;
    }


    public void setShowProxyAutomatic(boolean showProxyAutomatic)
    {
        this.showProxyAutomatic = showProxyAutomatic;
    }


    public String getGlobalProxy()
    {
        return globalProxy;
    }


    public void setGlobalProxy(String globalProxy)
    {
        this.globalProxy = globalProxy;
    }


    public String getGlobalProxyPort()
    {
        return globalProxyPort;
    }


    public void setGlobalProxyPort(String globalProxyPort)
    {
        this.globalProxyPort = globalProxyPort;
    }


    public List<SelectItem> getSelectableGlobalProxyType()
    {
        return selectableGlobalProxyType;
    }


    public void setSelectableGlobalProxyType(List<SelectItem> selectableGlobalProxyType)
    {
        this.selectableGlobalProxyType = selectableGlobalProxyType;
    }

}
