/*
 * Moves faces messages stored in the session under one key into the current request as global
 * messages, just before the response is rendered. Because the entry is removed as it is read, each
 * stored message is shown only once.
 */
package com.dalvavio.mobilecontrol.server.adminui.util;

import java.util.Map;

import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.faces.event.PhaseEvent;
import javax.faces.event.PhaseId;
import javax.faces.event.PhaseListener;

/**
 * GlobalMessageListener Class for global Message handling.
 */
public class GlobalMessageListener implements PhaseListener {

  private static final long serialVersionUID = -1089062989508574350L;

  public static final String GLOBAL_MESSAGE_SESSION_PARAM = "GLOBAL_MESSAGE_LISTENER";

  @Override
  @SuppressWarnings("unchecked")
  public void beforePhase(PhaseEvent event) {
    FacesContext facesContext = event.getFacesContext();

    // Skipped when the response is already complete, for example after a redirect, so the messages
    // stay in the session for the request that actually renders.
    if (PhaseId.RENDER_RESPONSE.equals(event.getPhaseId()) && !facesContext.getResponseComplete()) {

      Map<String, Object> sessionMap = facesContext.getExternalContext().getSessionMap();

      Map<String, FacesMessage> messages = (Map<String, FacesMessage>) sessionMap.remove(GLOBAL_MESSAGE_SESSION_PARAM);

      if (messages != null) {
        for (FacesMessage element : messages.values()) {
          // A null client id makes each one a global message rather than one tied to a component.
          facesContext.addMessage(null, element);
        }
      }
    }
  }

  @Override
  public void afterPhase(PhaseEvent event) {
  }

  @Override
  public PhaseId getPhaseId() {
    return PhaseId.RENDER_RESPONSE;
  }
}
