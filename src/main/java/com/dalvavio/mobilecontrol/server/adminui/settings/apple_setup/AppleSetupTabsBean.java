/*
 * Supplies the active tab index for the Apple setup tab view by delegating to a TabCalculator
 * built in init from the tab view's component id and the tab enum. Each enum constant pairs a URL
 * parameter with the shared tabs page view id.
 */
package com.dalvavio.mobilecontrol.server.adminui.settings.apple_setup;

import com.dalvavio.mobilecontrol.server.adminui.util.TabCalculator;

import java.io.Serializable;

import javax.annotation.PostConstruct;
import javax.faces.view.ViewScoped;
import javax.inject.Named;

@ViewScoped
@Named("appleSetupTabsBean")
public class AppleSetupTabsBean implements Serializable {
	private static final long serialVersionUID = 2775072676448862965L;

	private TabCalculator<AppleSetupTabs> tabCalculator;

	public AppleSetupTabsBean() {
	}

	@PostConstruct
	public void init() {
		tabCalculator = new TabCalculator<>("appleSettingsForm:appleSetupTabView", AppleSetupTabsBean.AppleSetupTabs.class);

	}

	public int getActiveTabIndex() {
		return tabCalculator.getActiveTabIndex();
	}

	public void setActiveTabIndex(int ativeTabIndex) {
        // irrelevant for this tab view, as it is recalculated
    }

	/**
	 * Callers put urlParam in the tab request parameter, for example DEP gives "setupdep", as the
	 * DEP settings redirects do.
	 */
	public static enum AppleSetupTabs implements TabCalculator.TabCalculatorEnum {
		CLIENT_CONFIG("setupiosclient"),
		APNS("setupapns"),
		AIRPLAY("setupairplay"),
		VPP("setupvpp"),
		DEP("setupdep"),
		DEP_PROFILE("setupdepprofile");

		private String urlParam;

		AppleSetupTabs(String urlParam) {
			this.urlParam = urlParam;
		}

		@Override
		public String getUrlParam() {
			return urlParam;
		}

		@Override
		public String getViewId() {
			return "/content/settings/apple_setup/showAppleSettingTabs.xhtml";
		}
	}

}
