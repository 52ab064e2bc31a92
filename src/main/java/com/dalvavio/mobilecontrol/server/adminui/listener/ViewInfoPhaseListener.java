/*
 * After each full-page render, records which URI an authenticated user is viewing by passing a
 * ViewInfo built from the request URI to the injected FacesContextService. The listener is
 * registered only for the render response phase, and it does nothing before that phase.
 */
package com.dalvavio.mobilecontrol.server.adminui.listener;

import com.dalvavio.mobilecontrol.server.adminui.facescontext.FacesContextService;
import com.dalvavio.mobilecontrol.server.adminui.facescontext.ViewInfo;

import javax.faces.context.FacesContext;
import javax.faces.event.PhaseEvent;
import javax.faces.event.PhaseId;
import javax.faces.event.PhaseListener;
import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;

public class ViewInfoPhaseListener implements PhaseListener {

  private static final long  serialVersionUID = -7928808169729663454L;

  @Inject
  private FacesContextService facesContextService;

  /* (non-Javadoc)
   * @see javax.faces.event.PhaseListener#afterPhase(javax.faces.event.PhaseEvent)
   */
  @Override
  public void afterPhase(PhaseEvent event) {
    FacesContext fc = event.getFacesContext();
    // AJAX requests and requests without a logged-in principal are skipped, so only full page
    // loads by authenticated users update the current view. The cast assumes a servlet
    // environment, where the external request is an HttpServletRequest.
    if (!fc.getPartialViewContext().isAjaxRequest() && (fc.getExternalContext().getUserPrincipal() != null)) {
      this.facesContextService
          .updateCurrentView(new ViewInfo(((HttpServletRequest) fc.getExternalContext().getRequest()).getRequestURI()));
    }
  }

  /* (non-Javadoc)
   * @see javax.faces.event.PhaseListener#beforePhase(javax.faces.event.PhaseEvent)
   */
  @Override
  public void beforePhase(PhaseEvent event) {
  }

  /* (non-Javadoc)
   * @see javax.faces.event.PhaseListener#getPhaseId()
   */
  @Override
  public PhaseId getPhaseId() {
    return PhaseId.RENDER_RESPONSE;
  }
}
