package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.sse.status;

import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.CommandPreProcessor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;

import org.jboss.logging.Logger;

/**
 * The sole purpose of this class is to provide the proper logger. Everything else is simply inherited.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.MANDATORY)
@Interceptors({DebugMethodCallInterceptor.class})
public class SseCommandPreProcessor extends CommandPreProcessor {
    // Static so every pooled bean instance shares one logger; the base class logs through
    // getLogger(), so messages carry this class name. MANDATORY means a caller must already hold a
    // transaction.
    private static final Logger LOGGER = Logger.getLogger(SseCommandPreProcessor.class);
    @Override
    public Logger getLogger() {
        return LOGGER;
    }
}
