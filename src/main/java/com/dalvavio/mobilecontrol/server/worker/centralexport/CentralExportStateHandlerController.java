/*
 * Drives the central export state machine as a self-rescheduling chain of single-action,
 * non-persistent EJB timers, started at deployment only when this node is not the central backend.
 * Each timeout runs one step of CentralExportStateHandler. When the step reports more work is
 * ready, the next timer fires at once; otherwise it fires after 60 seconds. Rescheduling sits in a
 * finally block, so an exception in a step still keeps the chain going.
 */
package com.dalvavio.mobilecontrol.server.worker.centralexport;

import com.dalvavio.mobilecontrol.server.commons.exception.ExceptionConstants;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;

import java.io.Serializable;
import java.util.Date;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;
import javax.ejb.ConcurrencyManagement;
import javax.ejb.ConcurrencyManagementType;
import javax.ejb.DependsOn;
import javax.ejb.Singleton;
import javax.ejb.Startup;
import javax.ejb.Timeout;
import javax.ejb.TimerConfig;
import javax.ejb.TimerService;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.jboss.logging.Logger;

@Singleton
@Startup
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@DependsOn("MdmSystemConfiguration")
@Interceptors(DebugMethodCallInterceptor.class)
@ConcurrencyManagement(ConcurrencyManagementType.CONTAINER)
public class CentralExportStateHandlerController implements Serializable {

    private static final long serialVersionUID = 521981420904825046L;

    private static final Logger LOGGER = Logger.getLogger(CentralExportStateHandlerController.class);

    /**
     * Delay in milliseconds (60 s) before the next step when the handler does not ask for an
     * immediate follow-up.
     */
    private static final Long DEFAULT_TIMEOUT = 60000L;

    @Resource
    private transient TimerService timerService;


    @Inject
    private SystemProperties systemProperties;

    @Inject
    private CentralExportStateHandler stateHandler;



    @PostConstruct
    public void init() {
        // On a central backend no timer is created here, and this bean creates timers nowhere
        // else, so the @Timeout method never runs there.
        if (!systemProperties.isCentralBackend()) {
            addTimerNow();
        }
    }

    @Timeout
    public void handleCentralExportState() {
        // Starts false, so a step that throws falls back to the delayed timer instead of retrying
        // at once.
        boolean handleNextStateImmediately = false;
        try {
            handleNextStateImmediately = stateHandler.handleCentralExportState();
        } catch (Exception e) {
            // The error is passed to the shared handler; whatever happens there, the finally block
            // below schedules the next run.
            ExceptionConstants.handleKnownException(LOGGER, e, "Error occured while handling migration state");
        } finally {
            // Each timeout creates exactly one new timer, so there is only ever one chain;
            // single-action timers never repeat unless rescheduled here.
            if (handleNextStateImmediately) {
                addTimerNow();
            } else {
                addTimerDelay();
            }
        }

    }




    void addTimerNow() {
        // An expiration of "now" fires as soon as the container can; non-persistent timers are
        // lost on restart, and init then starts a fresh chain.
        timerService.createSingleActionTimer(new Date(), new TimerConfig(CentralExportStateHandlerController.class.getSimpleName() + " timer now", false));
    }


    void addTimerDelay() {
        // Relative duration in milliseconds from the moment of creation.
        timerService.createSingleActionTimer(DEFAULT_TIMEOUT, new TimerConfig(CentralExportStateHandlerController.class.getSimpleName() + " timer delayed", false));
    }

}
