/*
 * Applies the command results a device sends to its matching active transitions, and streams
 * stored app files back to clients. handleResults validates, signature-checks and parses the
 * request through the base class. For each reported command it finds the active transition named
 * by the reference id and calls a StatusCommandResultHandler method: the one registered in
 * RESULT_HANDLERS for the command's id, or else the general handleResultTransition. A handler
 * failure marks that transition failed, and the transition state handler runs for every matched
 * transition. getAppFile looks up an app and delegates to getFile, which returns the app's first
 * stored file, opened with a per-customer key.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.app.v2.results;

import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v2.BeanBase;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v2.ClientApiError;
import com.dalvavio.mobilecontrol.server.clientapi.backend.app.v2.Command;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.exception.ClientApiOperationException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.App;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFile;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.filesystem.FileSystemDAO;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.servicestatus.transitions.TransitionPerformanceEvent;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionErrorCodes;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionState;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionStateHandler;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.enterprise.event.Event;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.ws.rs.core.CacheControl;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.commons.collections4.CollectionUtils;
import org.jboss.logging.Logger;

/**
 * Methods run without a container transaction unless they declare their own; both public entry
 * points below declare one.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors(DebugMethodCallInterceptor.class)
public class ResultsBean extends BeanBase {

    private static final Logger LOGGER = Logger.getLogger(ResultsBean.class);

    /**
     * Target of both the reflective calls and the general fallback call in handleResults.
     */
    @Inject
    StatusCommandResultHandler statusCommandResultHandler;

    @Inject
    private MdmSystemConfiguration config;

    @Inject
    private TransitionStateHandler transitionStateHandler;

    @Inject
    private Event<TransitionPerformanceEvent> transitionPerformanceEvents;

    @Inject
    private FileSystemDAO fileSystemDAO;

    /**
     * Built once at class initialization and shared read-only by all bean instances; keyed by the
     * commandId of each annotated handler method.
     */
    private static final Map<Long, ResultsHandlerMethodContainer> RESULT_HANDLERS;

    // collects the annotated result handler methods, keyed by command id
    static {
        final Map<Long, ResultsHandlerMethodContainer> actualResultHandlers = new HashMap<>();
        // getDeclaredMethods sees only methods declared on StatusCommandResultHandler itself, not
        // inherited ones, in no fixed order, so two methods with the same commandId leave an
        // undetermined survivor; ids must stay unique.
        for (final Method method : StatusCommandResultHandler.class.getDeclaredMethods()) {
            final ResultHandlerMethod methodAnnotation = method.getAnnotation(ResultHandlerMethod.class);
            if (methodAnnotation != null) {
                actualResultHandlers.put(methodAnnotation.commandId(),
                        new ResultsHandlerMethodContainer(methodAnnotation.commandName(), method));
            }
        }
        // The wrapper rejects changes, so the shared map stays as scanned.
        RESULT_HANDLERS = Collections.unmodifiableMap(actualResultHandlers);
    }

    /**
     * Each results request gets its own transaction, which also meets the MANDATORY attribute that
     * StatusCommandResultHandler requires of its callers.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public Response handleResults(Long deviceId, String signature, byte[] data)
            throws ClientApiOperationException {

        validateInput(deviceId, signature, data);

        final Device device = loadDevice(deviceId);
        // The raw bytes reach validateSignature before parseResultData reads them.
        validateSignature(device, data, signature);

        final ResultData resultData = parseResultData(data, device);
        LOGGER.debug("validated and parsed results of " + device);

        // Stays false when there are no active transitions or no command matches one; it decides
        // the exception at the end of the method.
        boolean oneValidTransitionFound = false;

        List<Transition> activeTransitions = findActiveTransitions(device);

        // With no active transitions the commands are never inspected, so even malformed reference
        // ids pass unnoticed and the request ends in the no-transition exception.
        if (CollectionUtils.isNotEmpty(activeTransitions)) {
            for (Command command : resultData.getCommands()) {
                String transitionIdStr = command.getReferenceId();
                // Commands carrying this marker are skipped without matching and do not set the
                // flag, so a request with only such commands still ends in the no-transition
                // exception.
                if ("ignore-results".equals(transitionIdStr)) {
                    LOGGER.debug("ignoring result \"" + command.getResult() + "\" for command type \""
                            + command.getCommand() + "\"");
                    continue;
                }

                Long transitionId = null;
                // A null or non-numeric reference id makes parseLong throw, which aborts the whole
                // request even after earlier commands were handled; the exception carries a 200
                // response whose JSON body is the bad-body-parameter error.
                try {
                    transitionId = Long.parseLong(transitionIdStr);
                } catch (NumberFormatException e) {
                    String error = "delivered transitionID (from request as reference_id) is not valid: "
                            + transitionIdStr;
                    LOGGER.error(String.format("%s: %s", error, e.getMessage()));
                    LOGGER.debug("Stacktrace of caught error", e);
                    final Response response = Response.ok(ClientApiError.buildBadBodyParameter(), MediaType.APPLICATION_JSON).build();
                    throw new ClientApiOperationException(error, response);
                }

                Transition transition = null;
                // Linear search over the device's active transitions; equals compares the id
                // values, not object identity.
                for (Transition activeTransition : activeTransitions) {
                    if (activeTransition.getTransitionId().equals(transitionId)) {
                        transition = activeTransition;
                        break;
                    }
                }

                // An unknown id is only logged; the remaining commands are still processed.
                if (transition == null) {
                    LOGGER.info("no active transition could be found with delivered "
                            + "transition id (embedded in resultData): " + transitionId);
                } else {
                    // The flag is set before the UUID is parsed, so a matched transition counts
                    // even when its handler then fails.
                    oneValidTransitionFound = true;
                    // The command id is the low 64 bits of the UUID, for example
                    // 00000000-0000-0000-0000-00000000000a gives 10. A malformed UUID throws
                    // IllegalArgumentException here, outside the try, so the finally block does
                    // not run for this transition.
                    final UUID commandUUID = UUID.fromString(command.getCommandUuid());
                    final Long commandId = commandUUID.getLeastSignificantBits();
                    // A missing key yields null and selects the general handler below.
                    final ResultsHandlerMethodContainer resultMethodContainer = RESULT_HANDLERS.get(commandId);

                    try {
                        if (resultMethodContainer != null && resultMethodContainer.getMethod() != null) {
                            LOGGER.debug("using specific method for command " + commandId);
                            Method methodFromContainer = resultMethodContainer.getMethod();
                            try {
                                // Exceptions thrown by the handler arrive wrapped in
                                // InvocationTargetException and are caught below; the returned
                                // Response is not used.
                                methodFromContainer.invoke(statusCommandResultHandler, transition, device, command);
                            } catch (Exception e) {
                                LOGGER.error("could not invoke handle method for " + device + " with " +
                                        transition, e);
                                // Any failure, including a non-numeric result status, leaves the
                                // transition completely failed with an internal error code.
                                transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_INTERNAL_ERROR,
                                        "system", transitionPerformanceEvents);
                            }
                        } else {
                            try {
                                LOGGER.debug("using general method for command " + commandId);
                                statusCommandResultHandler.handleResultTransition(transition, device, command);
                            } catch (Exception e) {
                                LOGGER.error("could not invoke general handle method for " + device + " with " +
                                        transition, e);
                                transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, TransitionErrorCodes.ERROR_INTERNAL_ERROR,
                                        "system", transitionPerformanceEvents);
                            }
                        }
                    } finally {
                        // Runs once for each matched command, whether its handler succeeded or
                        // failed.
                        transitionStateHandler.handleTransitionState(transition);
                    }
                }
            }
        }

        // The client still receives a plain 200, because the exception carries an empty ok
        // response.
        if (!oneValidTransitionFound) {
            final String message = "no active transition found for transition ids in received " +
                    "result, result request is ignored";
            LOGGER.info(message);
            final Response response = Response.ok().build();
            throw new ClientApiOperationException(message, response);
        }

        LOGGER.debug("Results request processed for " + device);

        return Response.ok().build();
    }

    /**
     * Streams the (first) file of the app with the given id: 404 when the app does not exist, 500
     * when it has no file or the file cannot be read.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public Response getAppFile(Long appId) throws ClientApiOperationException {
        // em is inherited from BeanBase.
        final App app = em.find(App.class, appId);
        if (app == null) {
            throw new ClientApiOperationException("could not find app with id " + appId,
                    Response.status(Response.Status.NOT_FOUND).build());
        }
        // The app is passed as owner only so it can appear in error messages.
        return getFile(app.getCustomer(), app.getMdmFiles(), app);
    }

    /**
     * Streams the (first) of the files of the customer's app or app revision (the owner): 500 when
     * there is none or it cannot be read.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public Response getFile(Customer customer, Collection<MdmFile> mdmFiles, Object owner) throws ClientApiOperationException {
        // The per-customer key is wiped in the finally block on every path.
        byte[] decryptionKey = config.generateCustomerSpecificKey(customer.getCustomerId());
        try {
            // A null or empty collection becomes an IOException, which the catch below turns into
            // a 500.
            if (CollectionUtils.isEmpty(mdmFiles)) {
                throw new IOException("could not find mdm file for " + owner);
            }
            // Only the first element in the collection's iteration order is served; any further
            // files are ignored.
            final MdmFile mdmFile = mdmFiles.iterator().next();
            // The stream is handed to the response and read by the JAX-RS runtime.
            final InputStream in = fileSystemDAO.openInputStream(customer, mdmFile, decryptionKey);

            final MultivaluedMap<String, Object> headers = new MultivaluedHashMap<>();
            headers.add("Pragma", "private");
            headers.add("Expires", "0");
            headers.add("Cache-Control", "must-revalidate, post-check=0, pre-check=0");
            headers.add("Content-Disposition", "attachment; filename=\"" + mdmFile.getFileName() + "\";");
            headers.add("Content-Transfer-Encoding", "binary");
            // Taken from the stored size, so it has to equal the number of bytes the stream
            // yields.
            headers.add("Content-Length", mdmFile.getSize());

            // replaceAll replaces every header set on the builder so far, including the one from
            // cacheControl, whose value returns from the map. The content type is set after it for
            // that reason; moved before it, the Content-Type header would be dropped.
            return Response.ok(in)
                    .cacheControl(CacheControl.valueOf("must-revalidate, post-check=0, pre-check=0"))
                    .replaceAll(headers)
                    .type(MediaType.APPLICATION_OCTET_STREAM_TYPE)
                    .build();
        } catch (IOException e) {
            // Covers both a missing file and a failure inside openInputStream; the original
            // exception is kept as the cause of the 500.
            throw new ClientApiOperationException("could not read file data of " + owner, e, Response.serverError().build());
        } finally {
            // The key is cleared as soon as the response is built, before the runtime reads the
            // stream, so the stream must not depend on this array once openInputStream has
            // returned.
            CommonUtilities.clearByteArrays(new byte[][]{decryptionKey});
        }
    }

    /**
     * Gives BeanBase this class's logger.
     */
    @Override
    protected Logger getLogger() {
        return LOGGER;
    }
}
