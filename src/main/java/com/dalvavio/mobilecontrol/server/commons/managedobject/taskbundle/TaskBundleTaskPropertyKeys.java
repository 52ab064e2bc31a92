package com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle;

/**
 * Available keys for task bundle task properties
 */
public class TaskBundleTaskPropertyKeys {

    /**
     * Private constructor to prevent instantiation 
     */
    private TaskBundleTaskPropertyKeys(){
        //nothing to do here
    }

    /**
     * Property map key under which a task's type is stored.
     */
    public static final String TASK_TYPE = "taskBundleTaskType";
}
