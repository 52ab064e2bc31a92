/*
 * Supplies the generic results workflow of ResultsBean with the SSE-specific pieces. It provides a
 * logger, a static map from command id to handler-method container built from
 * SseCommandResultsHandler, and the injected handler instance those entries belong to.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.sse.results;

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
public class SseResultsBean extends ResultsBean {
    private static final Logger LOGGER = Logger.getLogger(SseResultsBean.class);
    // Built once when the class is initialized and shared by every pooled bean instance. It is
    // keyed by Long command id.
    final static Map<Long, ResultsHandlerMethodContainer> RESULT_HANDLERS = createResultHandlerMap(SseCommandResultsHandler.class);

    // Returned by getCommandResultHandler, next to the static map describing the methods of this
    // handler type.
    @Inject
    SseCommandResultsHandler sseCommandResultsHandler;

    @Override
    protected org.jboss.logging.Logger getLogger() {
        return LOGGER;
    }

    @Override
    public Map<Long, ResultsHandlerMethodContainer> getResultHandlers() {
        return RESULT_HANDLERS;
    }

    @Override
    public CommandResultHandler getCommandResultHandler() {
        return sseCommandResultsHandler;
    }
}
