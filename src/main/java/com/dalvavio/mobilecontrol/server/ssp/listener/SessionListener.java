/*
 * Adapts the shared DefaultHttpSessionListener to the SSP by supplying its own logger, the JAAS
 * security domain "smcSspJaas" and the session inactivity limit from system configuration.
 */
package com.dalvavio.mobilecontrol.server.ssp.listener;

import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.DefaultHttpSessionListener;

import javax.inject.Inject;
import javax.servlet.annotation.WebListener;

import org.jboss.logging.Logger;

/**
 * Http session listener.
 */
@WebListener
public class SessionListener extends DefaultHttpSessionListener
{
    private static final Logger LOGGER = Logger.getLogger(SessionListener.class);

    @Inject
    private MdmSystemConfiguration mdmSystemConfiguration;


    @Override
    protected Logger getLogger()
    {
        return LOGGER;
    }


    @Override
    protected String getSecurityDomain()
    {
        return "smcSspJaas";
    }


    @Override
    protected int getMaxInactiveInterval()
    {
        // The configured value is read and unboxed on each call; a null setting would throw
        // NullPointerException here.
        return mdmSystemConfiguration.getSspSessionTimeout().intValue();
    }
}
