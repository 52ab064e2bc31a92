/*
 * Holds the tab state for the Chrome setup page, whose two tabs share one view and differ only by
 * URL parameter. init is not a @PostConstruct method, so the page has to call it before
 * getActiveTabIndex. It loads the user, reapplies the current locale and checks the smSec license,
 * and only then creates the TabCalculator that the index is read from.
 */
package com.dalvavio.mobilecontrol.server.adminui.settings.chrome_setup;

import com.dalvavio.mobilecontrol.server.adminui.locale.LocaleChanger;
import com.dalvavio.mobilecontrol.server.adminui.user.MdmUserProvider;
import com.dalvavio.mobilecontrol.server.adminui.user.UserBean;
import com.dalvavio.mobilecontrol.server.adminui.util.TabCalculator;

import java.io.Serializable;

import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.jboss.logging.Logger;

@ViewScoped
@Named("chromeSetupTabsBean")
public class ChromeSetupTabsBean implements Serializable
{

    private static final Logger LOGGER = Logger.getLogger(ChromeSetupTabsBean.class);

    private static final long serialVersionUID = 8172758571591885376L;

    @Inject
    private LocaleChanger localeChanger;

    @Inject
    private MdmUserProvider userProvider;

    @Inject
    private UserBean userBean;

    /**
     * Null until init passes the license check.
     */
    protected TabCalculator<ChromeSetupTabs> tabCalculator;

    public enum ChromeSetupTabs implements TabCalculator.TabCalculatorEnum
    {
        CLIENT_CONFIG("setupchromeclient"),
        GSUITE_ENROLLMENT("setupchromegsuiteenrollment");

        private String urlParam;

        private ChromeSetupTabs(String urlParam)
        {
            this.urlParam = urlParam;
        }

        @Override
        public String getUrlParam()
        {
            return urlParam;
        }

        @Override
        public String getViewId()
        {
            // Both tabs return the same view, so switching tabs stays on one page.
            return "/content/settings/chrome_setup/showChromeSettingTabs.xhtml";
        }
    }

    public void init()
    {
        userProvider.init();
        localeChanger.changeLocale(localeChanger.getCurrentLocale());

        // On a failed check this returns before tabCalculator is set.
        if (! userBean.isSmSecLicenseAvailable(LOGGER, "/content/index.xhtml", "errordescr_server_missing_license_smSec"))
        {
            return;
        }

        // The client id joins the form id and tab view id with a colon, as JSF does.
        tabCalculator = new TabCalculator<>("chromeSettingsForm:chromeSetupTabView", ChromeSetupTabs.class);
    }

    public int getActiveTabIndex()
    {
        return tabCalculator.getActiveTabIndex();
    }

    // The tab view writes its index back on a submit; the index is recalculated, so it is not kept.
    public void setActiveTabIndex(int activeTabIndex)
    {
    }
}
