/*
 * Abstract serializable base that gives subclasses a role check and request rejection through the
 * injected FacesContextService. The check asks the external context whether the user has the role.
 * Rejection sets 403 and then redirects to the admin index page.
 */
package com.dalvavio.mobilecontrol.server.adminui.facescontext;

import com.dalvavio.mobilecontrol.server.adminui.util.RequestUrlBuilder;

import java.io.Serializable;

import javax.inject.Inject;
import javax.servlet.http.HttpServletResponse;

import org.jboss.logging.Logger;

public abstract class SecurityContext implements Serializable {
    private static final long serialVersionUID = -6115909508866460492L;
    private static final Logger LOGGER = Logger.getLogger(SecurityContext.class);

    @Inject
    private FacesContextService facesContextService;

    public boolean hasUserSufficientRights(String right) {
        return facesContextService.getFacesContext().getExternalContext().isUserInRole(right);
    }


    public void rejectRequest() {
        HttpServletResponse resp = (HttpServletResponse) facesContextService.getFacesContext().getExternalContext().getResponse();
        try {
            resp.setStatus(HttpServletResponse.SC_FORBIDDEN);
            RequestUrlBuilder requestUrlBuilder = new RequestUrlBuilder("/admin/content/index.xhtml");
            requestUrlBuilder.addParameter("faces-redirect", "true");
            resp.sendRedirect(requestUrlBuilder.buildUrl());
        } catch (Exception e) {
            LOGGER.error("Could not abort Faces request", e);
        }
    }
}
