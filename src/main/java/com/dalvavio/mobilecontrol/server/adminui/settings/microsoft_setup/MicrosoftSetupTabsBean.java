/*
 * Keeps the tab state of the Microsoft settings page. init builds a TabCalculator for the tab
 * view's client id and the MicrosoftSetupTabs enum. The getter delegates to that calculator, and
 * the setter ignores the value.
 */
package com.dalvavio.mobilecontrol.server.adminui.settings.microsoft_setup;

import com.dalvavio.mobilecontrol.server.adminui.util.TabCalculator;

import java.io.Serializable;

import javax.annotation.PostConstruct;
import javax.faces.view.ViewScoped;
import javax.inject.Named;

@ViewScoped
@Named("microsoftSetupTabsBean")
public class MicrosoftSetupTabsBean implements Serializable {
	private static final long serialVersionUID = 2052235982391636456L;

	private TabCalculator<MicrosoftSetupTabs> tabCalculator;

	/**
	 * Each constant maps a URL parameter to its tab; its position in the enum is the tab index.
	 */
	public enum MicrosoftSetupTabs implements TabCalculator.TabCalculatorEnum {

		CLIENT_CONFIG("setupwinphoneclient");

		private String urlParam;

		private MicrosoftSetupTabs(String urlParam) {
			this.urlParam = urlParam;
		}

		@Override
		public String getUrlParam() {
			return urlParam;
		}

		@Override
		public String getViewId() {
			return "/content/settings/microsoft_setup/showMicrosoftSettingTabs.xhtml";
		}

	}

	@PostConstruct
	public void init() {
		// The first argument must match the tab view's client id in the page, form id included.
		tabCalculator = new TabCalculator<>("microsoftSettingsForm:microsoftTabView", MicrosoftSetupTabs.class);
	}

	/**
	 * Recomputed by the calculator on each call instead of being stored in this bean.
	 */
	public int getActiveTabIndex() {
		return tabCalculator.getActiveTabIndex();
	}

	// The tab view writes its index back on a submit; the index is recalculated, so it is not kept.
	public void setActiveTabIndex(int activeTabIndex) {
	}

}
