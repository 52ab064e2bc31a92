/*
 * Connects smc app results to the generic ResultsBean flow by supplying a handler map built from
 * SmcCommandResultsHandler and an injected instance of that handler. Its own methods run without a
 * transaction, while the handler requires one, so calls into the handler need a transaction opened
 * elsewhere.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.smc.results;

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
public class SmcResultsBean extends ResultsBean {

    private static final Logger LOGGER = Logger.getLogger(SmcResultsBean.class);

    // Built once when the class is initialized, from the handler class, and shared by every bean
    // instance as a Long-keyed lookup of handler method containers.
    static final Map<Long, ResultsHandlerMethodContainer> RESULT_HANDLERS = ResultsBean.createResultHandlerMap(SmcCommandResultsHandler.class);

    @Inject
    SmcCommandResultsHandler statusCommandResultHandler;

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
        return statusCommandResultHandler;
    }

}
