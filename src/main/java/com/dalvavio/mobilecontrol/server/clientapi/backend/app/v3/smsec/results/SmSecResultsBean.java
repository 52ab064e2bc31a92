package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.smsec.results;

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

/**
 * bean that handles results coming from a SMSEC client
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors(DebugMethodCallInterceptor.class)
public class SmSecResultsBean extends ResultsBean
{

    /** {@link Logger} to print log messages */
    private static final Logger LOGGER = Logger.getLogger(SmSecResultsBean.class);

    /**
     * map with handler methods
     */
    static final Map<Long, ResultsHandlerMethodContainer> RESULT_HANDLERS = createResultHandlerMap(
            SmSecCommandResultsHandler.class);

    /** class handling all results received from SMSEC apps */
    @Inject
    SmSecCommandResultsHandler smSecCommandResultsHandler;


    /**
     * {@inheritDoc}
     */
    @Override
    protected Logger getLogger()
    {
        return LOGGER;
    }

    /**
     * @return a map with all result handlers
     */
    @Override
    public Map<Long, ResultsHandlerMethodContainer> getResultHandlers()
    {
        // The map is built once, when the class loads, by scanning SmSecCommandResultsHandler for
        // @ResultHandlerMethod annotations. It is keyed by commandId, for example 1004 for
        // Decommission. A new handler method only takes effect if it carries that annotation.
        return RESULT_HANDLERS;
    }

    /**
     * @return a ComandResultHandler that handles all Smsec commands
     */
    @Override
    public CommandResultHandler getCommandResultHandler()
    {
        // The injected handler is returned so that the methods in RESULT_HANDLERS are called on
        // the container-managed bean. That bean has its MANDATORY transaction attribute and its
        // interceptors applied.
        return smSecCommandResultsHandler;
    }

}
