/*
 * Supplies the ssw app's command preprocessor, a stateless bean whose methods must run inside an
 * existing transaction. It inherits all command logic and only binds its own logger, and SswBean
 * uses it to build commands and to derive its transition map.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.ssw.status;

import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.CommandPreProcessor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;

import org.jboss.logging.Logger;

/**
 * Command preprocessor for the ssw app
 */
@Stateless
@TransactionAttribute(value = TransactionAttributeType.MANDATORY)
@Interceptors({DebugMethodCallInterceptor.class})
public class SswCommandPreProcessor extends CommandPreProcessor {
    private static final Logger LOGGER = Logger.getLogger(SswCommandPreProcessor.class);

    @Override
    public Logger getLogger() {
        return LOGGER;
    }

}
