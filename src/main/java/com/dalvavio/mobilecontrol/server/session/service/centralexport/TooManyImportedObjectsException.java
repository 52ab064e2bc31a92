/*
 * Unchecked exception pairing a message with an integer limit fixed at construction, which
 * handlers read back through getMaxAmount.
 */
package com.dalvavio.mobilecontrol.server.session.service.centralexport;

public class TooManyImportedObjectsException extends RuntimeException {
    private static final long serialVersionUID = -6925586081467085465L;
    private int maxAmount;

    public TooManyImportedObjectsException (String message, int maxAmount) {
        super(message);
        this.maxAmount = maxAmount;
    }

    public int getMaxAmount() {
        return maxAmount;
    }

}
