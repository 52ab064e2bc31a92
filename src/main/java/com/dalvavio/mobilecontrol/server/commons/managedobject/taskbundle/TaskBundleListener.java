/*
 * Entity listener for TaskBundle. Its behaviour comes from AbstractManagedObjectListener, typed
 * for TaskBundle and TaskBundleRevision; it only sets the inherited LOGGER.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle;

import com.dalvavio.mobilecontrol.server.commons.managedobject.AbstractManagedObjectListener;

import java.io.Serializable;

import org.jboss.logging.Logger;

public class TaskBundleListener extends AbstractManagedObjectListener<TaskBundle, TaskBundleRevision> implements Serializable {
    private static final long serialVersionUID = -1740036815334620222L;

    public TaskBundleListener() {
        LOGGER = Logger.getLogger(getClass());
    }

}
