/*
 * Entry point for SSW command results. It gives the inherited ResultsBean logic a handler map and
 * the SswCommandResultsHandler bean to dispatch to.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.ssw.results;

import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.results.CommandResultHandler;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.results.ResultsBean;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.results.ResultsHandlerMethodContainer;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;

import java.util.Map;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.jboss.logging.Logger;

@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({DebugMethodCallInterceptor.class})
public class SswResultsBean extends ResultsBean {

    private static final Logger LOGGER = Logger.getLogger(SswResultsBean.class);

    // Container-injected, so calls through it pass through the handler's transaction rule and
    // interceptor.
    @Inject SswCommandResultsHandler sswCommandResultsHandler;

    // Built once at class initialisation from SswCommandResultsHandler's class and shared by all
    // instances of this bean. It is keyed by a Long.
    static final Map<Long, ResultsHandlerMethodContainer> RESULT_HANDLERS = createResultHandlerMap(SswCommandResultsHandler.class);

    @Override
    protected Logger getLogger() {
        return LOGGER;
    }

    @Override
    public Map<Long, ResultsHandlerMethodContainer> getResultHandlers() {
        return RESULT_HANDLERS;
    }

    @Override
    public CommandResultHandler getCommandResultHandler() {
        return sswCommandResultsHandler;
    }

}
