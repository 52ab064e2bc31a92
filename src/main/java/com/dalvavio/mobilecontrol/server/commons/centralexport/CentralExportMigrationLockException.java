/*
 * Unchecked exception used to reject work while a customer's central migration lock is active. One
 * constructor reports a blocked method call, the other a blocked persist of an entity type.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport;

import java.lang.reflect.Method;

public class CentralExportMigrationLockException extends RuntimeException {

    private static final long serialVersionUID = 3203354214107114641L;
    
    public CentralExportMigrationLockException(Object target, Method method) {
        // A null method prints as "?", so building the message never fails on it.
        super("Invocation of method " + target 
                        + "#" + (method != null ? method.getName() : "?") 
                        + "() is not allowed, because central migration is in progress");
    }


    public CentralExportMigrationLockException(Class<?> type) {
        super("Customer has migration lock. Persisting objects of type " + type.getSimpleName() + " is not allowed.");
    }

}
