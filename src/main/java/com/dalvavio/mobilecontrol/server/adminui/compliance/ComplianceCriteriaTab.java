/*
 * Lists the platform tabs of the compliance criteria set page for TabCalculator: each constant
 * holds the URL parameter that names its tab, and all of them share one view id.
 */
package com.dalvavio.mobilecontrol.server.adminui.compliance;

import com.dalvavio.mobilecontrol.server.adminui.util.TabCalculator;

public enum ComplianceCriteriaTab implements TabCalculator.TabCalculatorEnum {

	CRITERIA_ANDROID("complianceCriteriaAndroid"),
	CRITERIA_IOS("complianceCriteriaIos"),
	CRITERIA_MACOS("complianceCriteriaMacOs"),
	CRITERIA_WINDOWSDESKTOP("complianceCriteriaWinDesktop"),
	CRITERIA_WINDOWSPHONE("complianceCriteriaWinPhone"),
	CRITERIA_CHROME("complianceCriteriaChromeOs");

	/**
	 * Set once by the constructor and returned unchanged by getUrlParam.
	 */
	private String urlParam;

	private ComplianceCriteriaTab(String urlParam) {
		this.urlParam = urlParam;
	}

	@Override
	public String getUrlParam() {
		return urlParam;
	}

	@Override
	public String getViewId() {
		return "/content/compliance/showComplianceCriteriaSet.xhtml";
	}

}
