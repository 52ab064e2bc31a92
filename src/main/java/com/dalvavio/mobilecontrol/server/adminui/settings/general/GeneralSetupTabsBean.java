/*
 * Supplies the active tab index for the general settings tab view. Each GeneralSetupTabs constant
 * pairs a tab with its URL parameter, all on one shared page. init builds a TabCalculator from the
 * tab view's client id and this enum, and that calculator then answers each getActiveTabIndex
 * call.
 */
package com.dalvavio.mobilecontrol.server.adminui.settings.general;

import com.dalvavio.mobilecontrol.server.adminui.util.TabCalculator;

import java.io.Serializable;

import javax.annotation.PostConstruct;
import javax.faces.view.ViewScoped;
import javax.inject.Named;

@ViewScoped
@Named("generalSetupTabsBean")
public class GeneralSetupTabsBean implements Serializable {
    private static final long serialVersionUID = -7613586166417326661L;

    public enum GeneralSetupTabs implements TabCalculator.TabCalculatorEnum {
        PERSONAL("setuppersonal"),
        CHANGE_PW("setupchangepw"),
        PW_POLICIES("setuppasswordpolicies"),
        SMC_APP("setupsmcapp"),
        EMAIL_CONF("setupemail"),
        IT_CONTANCT("setupcontact"),
        PRIVACY("setupprivacy")
        ;

        private String urlParam;
        GeneralSetupTabs(String urlParam) {
            this.urlParam = urlParam;
        }

        @Override
        public String getUrlParam() {
            return urlParam;
        }

        @Override
        public String getViewId() {
            // All constants return this one page, so the tabs differ only by their URL parameter.
            return "/content/settings/general/showGeneralSettingTabs.xhtml";
        }
    }

    private TabCalculator<GeneralSetupTabs> tabCalculator;

    @PostConstruct
    public void init() {
        // Created once per view; getActiveTabIndex throws a NullPointerException if it is called
        // before this runs.
        tabCalculator = new TabCalculator<>("generalSettingsForm:generalTabView", GeneralSetupTabs.class);
    }

    public int getActiveTabIndex() {
        // Delegates on every call, so the index is not cached here.
        return tabCalculator.getActiveTabIndex();
    }

    // The tab view writes its index back on a submit; the index is recalculated, so it is not kept.
    public void setActiveTabIndex(int activeTabIndex) {
    }
}
