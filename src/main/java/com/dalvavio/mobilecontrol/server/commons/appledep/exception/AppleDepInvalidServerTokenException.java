package com.dalvavio.mobilecontrol.server.commons.appledep.exception;

import javax.ejb.ApplicationException;

// throw this exception when the server token did not load
// in this case most features should be locked until reconfigured/fixed

@ApplicationException(rollback=true)
public class AppleDepInvalidServerTokenException extends Exception {

    /**
     * Thrown when the server token did not load; rollback=true makes the container roll back the
     * running transaction.
     */
    private static final long serialVersionUID = 6987414637486631094L;

}
