/*
 * Reports a failed service call as an error-cause value that handlers can switch on. The optional
 * Throwable keeps the underlying failure; the message comes only from that cause, so it is null
 * without one.
 */
package com.dalvavio.mobilecontrol.server.commons.exception;

import com.dalvavio.mobilecontrol.server.commons.teamviewer.TeamViewerErrorCause;

public class TeamViewerServiceException extends Exception {

    private static final long serialVersionUID = 5381351491592271828L;

    private final TeamViewerErrorCause errorCause;

    public TeamViewerServiceException(TeamViewerErrorCause errorCause, Throwable cause) {
        super(cause);
        this.errorCause = errorCause;
    }

    public TeamViewerServiceException(TeamViewerErrorCause errorCause) {
        this.errorCause = errorCause;
    }

    public TeamViewerErrorCause getErrorCause() {
        return errorCause;
    }

}
