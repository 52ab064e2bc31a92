/*
 * Tracks the active tab of the Android and Google setup tab view by delegating to a TabCalculator
 * built over the AndroidSetupTabs enum. Each enum constant pairs a URL parameter with the view id,
 * which is the same for every tab, and the bean exposes the calculated index to the page.
 */
package com.dalvavio.mobilecontrol.server.adminui.settings.android_setup;

import com.dalvavio.mobilecontrol.server.adminui.util.TabCalculator;

import java.io.Serializable;

import javax.annotation.PostConstruct;
import javax.faces.view.ViewScoped;
import javax.inject.Named;

@ViewScoped
@Named("androidSetupTabsBean")
public class AndroidSetupTabsBean implements Serializable {

    private static final long serialVersionUID = -7530820106466264462L;

    public enum AndroidSetupTabs implements TabCalculator.TabCalculatorEnum {
        CLIENT_CONFIG("setupandroidclient"),
        AFW("setupafw"),
        KNOX("setupknox"),
        KNOX_ME("setupkme"),
        ZERO_TOUCH("setupzerotouch"),
        AE_QR_CODE_ENROLLMENT("setupandroidenterpriseqrenrollment"),
        CLIENT_CHROME_CONFIG("setupchromeclient"),
        GSUITE_ENROLLMENT("setupchromegsuiteenrollment");

        private String urlParam;

        AndroidSetupTabs(String urlParam) {
            this.urlParam = urlParam;
        }

        @Override
        public String getUrlParam() {
            return urlParam;
        }

        @Override
        public String getViewId() {
            // Every tab returns this same view id, so all tabs belong to one page.
            return "/content/settings/google_setup/showGoogleSettingTabs.xhtml";
        }
    }

    private TabCalculator<AndroidSetupTabs> tabCalculator;

    @PostConstruct
    public void init() {
        // The first argument is the client id of the tab view component whose index the calculator
        // determines.
        tabCalculator = new TabCalculator<>("androidSettingsForm:androidSetupTabView", AndroidSetupTabs.class);
    }

    public int getActiveTabIndex() {
        return tabCalculator.getActiveTabIndex();
    }

    // The tab view writes its index back on a submit; the index is recalculated, so it is not kept.
    public void setActiveTabIndex(int activeTabIndex) {
    }

}
