/*
 * Exposes to views whether the current JSF view is the home page, so the menu can highlight its
 * entry.
 */
package com.dalvavio.mobilecontrol.server.ssp.menu;

import java.io.Serializable;

import javax.faces.context.FacesContext;
import javax.faces.view.ViewScoped;
import javax.inject.Named;

@Named("sspMenuBean")
@ViewScoped
public class SspMenuBean implements Serializable {

	private static final long serialVersionUID = -9122412189181619844L;

	public boolean highlightHome() {
		FacesContext fc = FacesContext.getCurrentInstance();
		String viewId = fc.getViewRoot().getViewId();
		// Exact, case-sensitive comparison; any other view id yields false.
		return viewId.equals("/content/index.xhtml");
	}
}
