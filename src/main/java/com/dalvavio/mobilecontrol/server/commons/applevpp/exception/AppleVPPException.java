/*
 * Checked exception for an error answer from the Apple VPP service, carrying its ErrorCode.
 */
package com.dalvavio.mobilecontrol.server.commons.applevpp.exception;

import com.dalvavio.mobilecontrol.server.commons.applevpp.json.entities.ErrorCode;

public class AppleVPPException extends Exception {

    private static final long serialVersionUID = -8057880525770244406L;
    
    private final ErrorCode errorCode;

    public AppleVPPException(final ErrorCode errorCode) {
        // The message embeds ErrorCode.toString, so error number 9622 gives "...error: 9622 : "
        // plus its message; a null code gives "null".
        super("Apple VPP service communication resulted in error: " + errorCode);
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
    
}
