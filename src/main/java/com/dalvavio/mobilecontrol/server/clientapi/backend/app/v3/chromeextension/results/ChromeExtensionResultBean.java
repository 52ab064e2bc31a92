/*
 * Entry bean for command results posted by the Chrome extension. It gives the inherited
 * ResultsBean processing three things: the extension's signature check, the command-id handler
 * map, and the handler instance the mapped methods are invoked on. The bean itself runs without a
 * transaction (NOT_SUPPORTED), while the handler is MANDATORY, so the inherited flow must start a
 * transaction before it calls the handler.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.chromeextension.results;

import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.results.CommandResultHandler;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.results.ResultsBean;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v3.results.ResultsHandlerMethodContainer;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.exception.ClientApiOperationException;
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
public class ChromeExtensionResultBean extends ResultsBean
{
    private static final Logger LOGGER = Logger.getLogger(ChromeExtensionResultBean.class);

    // Built once at class load from the annotated methods of ChromeExtensionCommandResultHandler,
    // keyed by command id, and shared by every bean instance.
    static final Map<Long, ResultsHandlerMethodContainer> RESULT_HANDLERS =
            ResultsBean.createResultHandlerMap(ChromeExtensionCommandResultHandler.class);

    // The map above only names methods; they are invoked on this injected handler instance.
    @Inject ChromeExtensionCommandResultHandler chromeExtensionCommandResultHandler;

    @Override
    public void validateSignature(final Device device, final byte[] data, final String signature)
            throws ClientApiOperationException
    {
        // Applies the Chrome-extension-specific signature check to the raw request body.
        signatureService.validateChromeExtensionSignature(device, data, signature);
    }

    @Override protected Logger getLogger()
    {
        return LOGGER;
    }

    @Override public Map<Long, ResultsHandlerMethodContainer> getResultHandlers()
    {
        return RESULT_HANDLERS;
    }

    @Override public CommandResultHandler getCommandResultHandler()
    {
        return chromeExtensionCommandResultHandler;
    }

}
