/*
 * Serves a macOS pkg file download for one transition and device, and returns the outcome as a
 * JAX-RS Response. getPkgFile first asks findTransition for a transition that is in an allowed
 * state and recent enough. It then has the inherited getAppRevisionFromTransition resolve the app
 * revision for the given checksum, marks the transition successful in its own transaction, and
 * streams the revision's first file decrypted with a customer-specific key. Failures map to HTTP
 * statuses: a persistence error or I/O error gives 500, no matching transition gives 404, and a
 * ClientApiOperationException supplies its own response.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.applemdm.macos;

import com.dalvavio.mobilecontrol.server.clientapi.backend.AbstractDownloadBean;
import com.dalvavio.mobilecontrol.server.commons.exception.ClientApiOperationException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.AppRevision;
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
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Resource;
import javax.ejb.SessionContext;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.enterprise.event.Event;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.PersistenceException;
import javax.persistence.TypedQuery;
import javax.ws.rs.core.CacheControl;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.jboss.logging.Logger;

/**
 * The class default NOT_SUPPORTED runs calls outside a transaction, but both public methods
 * override it with REQUIRES_NEW; the interceptor wraps every business method call.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors(DebugMethodCallInterceptor.class)
public class PkgFileProviderBean extends AbstractDownloadBean {
    private static final Logger LOGGER = Logger.getLogger( PkgFileProviderBean.class );

    // transition states in which the pkg file may be downloaded
    public static final List<Integer> ALLOWED_TRANSITION_STATE_FOR_PKG_DOWNLOAD = Collections.unmodifiableList(
            Arrays.asList(
                Integer.valueOf(TransitionState.STATE_RESULT_SUCCESSFUL),
                Integer.valueOf(TransitionState.STATE_EXPORTED),
                Integer.valueOf(TransitionState.STATE_WAITS_FOR_EXECUTION)
            )
    );

    @PersistenceContext
    protected EntityManager em;

    @Inject
    protected MdmSystemConfiguration config;

    @Inject
    protected FileSystemDAO fileSystemDAO;

    @Inject
    protected TransitionStateHandler transitionStateHandler;

    @Resource
    protected SessionContext sessionContext;

    /**
     * Handed to Transition.updateTransitionState so the state change can fire performance events.
     */
    @Inject
    private Event<TransitionPerformanceEvent> transitionPerformanceEvents;




    /**
     * Runs in a new transaction, and every path returns a Response rather than throwing the
     * checked or client API exceptions handled below.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public Response getPkgFile(@Nonnull Long transitionId, @Nonnull Long deviceId, @Nonnull String checksum){
        LOGGER.trace("getPkgFile()");
        Optional<Transition> optionalTransition;

        try{
            // NoResultException is already absorbed inside findTransition, so only other
            // persistence failures, such as several matching rows, reach this catch and give 500.
            optionalTransition = findTransition(transitionId, deviceId);
        }catch(PersistenceException e){
            LOGGER.error("failed to load transition with id " + transitionId + " for device with id " + deviceId, e);
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
        }

        if(optionalTransition.isPresent()){
            Transition transition = optionalTransition.get();
            // Declared outside the try so the finally block can wipe the key; it stays null if a
            // failure happens before the key is generated.
            byte[] decryptionKey = null;

            try{
                // Any ClientApiOperationException thrown while resolving the revision is caught
                // below, and its own response is returned unchanged.
                AppRevision appRevision = getAppRevisionFromTransition(transition, checksum);
                // Calling through the business object makes the container apply REQUIRES_NEW, so
                // the state change commits on its own; a plain this-call would skip the container
                // and run in the current transaction. The transition is marked successful before
                // the file is opened, so a later I/O error still leaves it successful.
                final PkgFileProviderBean selfInvoke = sessionContext.getBusinessObject(PkgFileProviderBean.class);
                selfInvoke.updateTransitionStateToSuccessful(transition.getTransitionId());

                LOGGER.debug("starting pkg file download for " + transition);
                // Only the first file of the revision is served; an empty list throws
                // IndexOutOfBoundsException, which none of the catch blocks below handle.
                MdmFile file = appRevision.getMdmFiles().get(0);
                // The key is derived from the customer id, so each customer's files are decrypted
                // with that customer's key.
                decryptionKey = config.generateCustomerSpecificKey(appRevision.getCustomer()
                                                                              .getCustomerId());
                // The open stream becomes the response entity and is not closed in this method.
                final InputStream in = fileSystemDAO.openInputStream(appRevision.getCustomer(), file, decryptionKey);

                CacheControl cacheControl = CacheControl.valueOf("must-revalidate, post-check=0, pre-check=0");

                // replaceAll swaps every header set so far, including the one from cacheControl(),
                // for this map, so the map repeats the same Cache-Control value.
                MultivaluedMap<String, Object> headers = new MultivaluedHashMap();
                headers.add("Pragma", "private");
                headers.add("Expires", "0");
                headers.add("Cache-Control", "must-revalidate, post-check=0, pre-check=0");
                // The stored file name is inserted between quotes as the suggested download name.
                headers.add("Content-Disposition", "attachment; filename=\"" + file.getFileName() + "\";");


                return Response.ok(in)
                        .cacheControl(cacheControl)
                        .replaceAll(headers)
                        .type(MediaType.APPLICATION_OCTET_STREAM_TYPE)
                        .build();

            }catch(IOException e){
                LOGGER.error("could not prepare response for pkg download for " + transition, e);
                return Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
            }catch(ClientApiOperationException e){
                LOGGER.error(e.getMessage(), e);
                return e.getResponse();
            } finally{
                // Runs on success and on every caught failure, so the key bytes are wiped once the
                // response is built.
                CommonUtilities.clearByteArrays(new byte[][]{decryptionKey});
            }
        }else{
            // Reached when no transition matched the id, device, allowed states and age limit.
            return Response.status(Response.Status.NOT_FOUND).build();
        }
    }

    /**
     * Must be called through the business object, as getPkgFile does, for REQUIRES_NEW to take
     * effect. em.find returns null for an unknown id, and the next line would then throw
     * NullPointerException. The state is set to successful with no error code and the actor
     * "system", and the handler then runs without a compliance check.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void updateTransitionStateToSuccessful(Long transitionId){
        Transition transition = em.find(Transition.class, transitionId);
        transition.updateTransitionState(Integer.valueOf(TransitionState.STATE_RESULT_SUCCESSFUL), TransitionErrorCodes.NO_ERROR, "system", transitionPerformanceEvents);
        transitionStateHandler.handleTransitionStateWithoutComplianceCheck( transition );
    }

    protected Optional<Transition> findTransition(Long transitionId, Long deviceId){
        LOGGER.trace("findTransition()");
        // The configured age is in minutes. For example, 30 gives a cutoff of now − 30·1000·60 =
        // now − 1,800,000 ms; only transitions whose execution date is after this cutoff qualify.
        Date maxExecutionDate = new Date((System.currentTimeMillis() - (config.getCoreMacosMaxAgeForPkgDownload() * 1000L * 60L)));
        Transition transition = null;
        try{
            // The four parameters are bound positionally by name: transition id, device id, the
            // allowed state list as a collection, and the cutoff date.
            TypedQuery<Transition> tq = em.createNamedQuery("Transition.select_by_id_and_device_and_status_and_executiondate_is_greater",
                                                            Transition.class);
            tq.setParameter("param1", transitionId);
            tq.setParameter("param2", deviceId);
            tq.setParameter("param3", ALLOWED_TRANSITION_STATE_FOR_PKG_DOWNLOAD);
            tq.setParameter("param4", maxExecutionDate);
            // getSingleResult throws NoResultException when nothing matches, which is handled
            // below. It throws NonUniqueResultException when several rows match, and that
            // exception propagates to the caller.
            transition = tq.getSingleResult();
        }catch(NoResultException e){
            LOGGER.warn("could not find transition for pkg file download where transitionid is " +
                                transitionId +
                                " and deviceid is " +
                                deviceId +
                                " and executiondate is greater than " +
                                maxExecutionDate +
                                " and state is exported or successful");
            LOGGER.debug(e);
        }

        // Empty when no row matched, which getPkgFile turns into 404.
        return Optional.ofNullable(transition);
    }
}
