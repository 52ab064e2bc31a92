/*
 * Claims a transition for this node when a TransitionMessage arrives. It loads the transition and,
 * if it still exists and has no executor node, records this node's configured JBoss node name as
 * its executor and saves it as user "system". Messages without an id, and messages for transitions
 * that are gone or already claimed, are consumed with only a log line. A save failure is logged
 * and rethrown, and the log text says the message will then be redelivered.
 */
package com.dalvavio.mobilecontrol.server.worker.messaging;

import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.messaging.TransitionMessage;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionDAO;

import java.io.Serializable;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.event.Observes;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

@ApplicationScoped
@Interceptors({DebugMethodCallInterceptor.class})
public class TransitionMessageEventHandler implements Serializable {

    private static final long serialVersionUID = -3217000804004729302L;

    private static final Logger LOGGER = Logger.getLogger(TransitionMessageEventHandler.class);

    @Inject
    private TransitionDAO transitionDAO;

    @Inject
    private MdmSystemConfiguration config;

    public void handleTransitionMessageEvent(@Observes TransitionMessage transitionMessage) {
        LOGGER.debug("Handling " + transitionMessage);
        if (transitionMessage.getTransitionId() == null) {
            LOGGER.info("TransitionId is missing, consuming message without making changes");
            return;
        }

        Transition transition = transitionDAO.getById(transitionMessage.getTransitionId());

        // isEmpty treats both null and "" as unassigned; any other value means some node already
        // holds the transition, so a repeated message leaves it unchanged.
        if (transition == null
                || !StringUtils.isEmpty(transition.getExecutorNode())) {
            LOGGER.debug("TransitionId " + transitionMessage.getTransitionId()
                    + " deleted or already assigned. Consuming message");
            return;
        }
        // Sets the node name on the loaded object only; it is stored by the save call below.
        transition.setExecutorNode(config.getJbossNodeName());

        try {
            transitionDAO.persistOrMerge(transition, "system");
        } catch (RuntimeException e) {
            LOGGER.error("Cloud not save " + transition + ", message will be redelivered", e);
            // Rethrown so the failure reaches the message consumer instead of the message being
            // treated as handled.
            throw e;
        }

        // Logs the SystemProperties.JBOSS_NODE_NAME constant, not the value that was just stored
        // from config.
        LOGGER.debug("Assigned transition \"" + transition + "\" to node " + SystemProperties.JBOSS_NODE_NAME);
    }
}
