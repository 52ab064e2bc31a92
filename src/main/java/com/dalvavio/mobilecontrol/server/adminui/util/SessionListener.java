/*
 * Supplies the admin UI's settings to the shared HTTP session listener base class: its own logger,
 * the security domain name and the session timeout.
 */
package com.dalvavio.mobilecontrol.server.adminui.util;

import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.DefaultHttpSessionListener;

import javax.inject.Inject;
import javax.servlet.annotation.WebListener;

import org.jboss.logging.Logger;

/**
 * Web Listener that handles the creation and destruction of a users http session.
 */

@WebListener
public class SessionListener extends DefaultHttpSessionListener {

  private static final Logger LOGGER = Logger.getLogger(SessionListener.class);

  @Inject
  private MdmSystemConfiguration mdmSystemConfiguration;

  @Override
  protected Logger getLogger() {
    return LOGGER;
  }

  @Override
  protected String getSecurityDomain() {
    return "smcAdminJaas";
  }

  @Override
  protected int getMaxInactiveInterval() {
    // The timeout is read from the system configuration on every call rather than cached here,
    // then narrowed to int.
    return mdmSystemConfiguration.getGuiSessionTimeout().intValue();
  }

}
