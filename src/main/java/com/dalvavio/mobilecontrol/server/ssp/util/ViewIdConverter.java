package com.dalvavio.mobilecontrol.server.ssp.util;

import javax.faces.context.FacesContext;

import org.apache.commons.lang3.StringUtils;

/**
 * Return a constant ID string for the current page.
 *
 * @see com.dalvavio.mobilecontrol.server.ssp.util.SspUserBean#getHelpUrl()
 */
public class ViewIdConverter {

	/**
	 * constant ID string for view change password page
	 */
	public static final String CHANGE_PASSWORD = "changepassword";

	/**
	 * constant ID string for view register device wizard page
	 */
	public static final String REGISTER_DEVICE_WIZARD = "registerdevice";

	/**
	 * constant ID string for user home view page
	 */
	public static final String USER_HOME = "userhome";

	/**
	 * constant ID string for view reconfigure smc app page
	 */
	public static final String RECONFIGURE_SMC_APP = "reconfiguresmcapp";

	private ViewIdConverter() {

	}

	/**
	 * returns an ID string for the current page, or the view id itself for unknown pages
	 */
	public static String getConvertedId() {
		// The result is placed in help URLs as contextId.
		String viewId = FacesContext.getCurrentInstance().getViewRoot().getViewId();

		if (StringUtils.isEmpty(viewId)) {
			return "";
		}

		if (viewId.equals("/content/changePassword.xhtml")) {
			return CHANGE_PASSWORD;
		} else if (viewId.equals("/content/registerDevice/wizard.xhtml")) {
			return REGISTER_DEVICE_WIZARD;
		} else if (viewId.equals("/content/index.xhtml")) {
			return USER_HOME;
		} else if (viewId.equals("/content/reconfigureSmcApp/instructions.xhtml")){
			return RECONFIGURE_SMC_APP;
		}

		// Unknown pages pass their raw view id through unchanged.
		return viewId;
	}
}
