package com.dalvavio.mobilecontrol.server.adminui.util;

import java.io.IOException;

import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletResponse;

import org.jboss.logging.Logger;

/**
 * This class will contain all needed methods for security operations.
 */
public class SecurityUtilities {

  private static final Logger LOGGER = Logger.getLogger(SecurityUtilities.class);

  /**
   * Checks if the user has sufficient rights. If not and the call is not made by the UI, the request gets
   * terminated.
   *
   * @param right
   *     Name of the right that is needed for approving this request.
   * @param methodCallByUi
   *     If this method call is by the UI. If not, a request without the right is rejected.
   * @return If the user has the rights.
   */
  public static boolean hasUserSufficientRights(final String right, final boolean methodCallByUi) {
    boolean status = true;
    // Role check against the container's security context for the current request.
    if (!FacesContext.getCurrentInstance().getExternalContext().isUserInRole(right)) {
      LOGGER.debug("rejected former method call, user has insufficient rights. " + "needed right: \""
          + right
          + "\".");
      if (!methodCallByUi) {
        // Only non-UI calls are cut off; UI calls just get false and must handle it.
        rejectRequest();
      }
      status = false;
    }
    return status;
  }

  /**
   * @see SecurityUtilities#hasUserSufficientRights(String, boolean).
   */
  public static boolean hasUserSufficientRights(final String right) {
    return hasUserSufficientRights(right, true);
  }

  /**
   * Halts processing a faces request and redirects to the index page.
   */
  public static void rejectRequest() {
    final HttpServletResponse resp =
        (HttpServletResponse) FacesContext.getCurrentInstance()
            .getExternalContext()
            .getResponse();

    try {
      // The 403 status is set first, but sendRedirect then replaces it with a redirect status.
      resp.setStatus(HttpServletResponse.SC_FORBIDDEN);

      // Absolute path including the admin context; a changed context path would break this
      // redirect.
      final RequestUrlBuilder requestUrlBuilder = new RequestUrlBuilder("/admin/content/index.xhtml");
      requestUrlBuilder.addParameter(RequestParameter.FACES_REDIRECT, "true");
      resp.sendRedirect(requestUrlBuilder.buildUrl());
      FacesContext.getCurrentInstance().responseComplete();

    } catch (final IOException e) {
      LOGGER.error("Could not abort Faces request", e);
    }
  }

}
