/*
 * Checked exception that carries an int status code along with its message.
 */
package com.dalvavio.mobilecontrol.server.commons.userattestation;

public class UserAttestationServiceException extends Exception {

    private static final long serialVersionUID = -6450918398838855148L;

    private int statusCode;
    private String message;

    public UserAttestationServiceException( final String message, final int statusCode ) {
        super( message );
        this.statusCode = statusCode;
    }

    /**
     * Keeps the cause's own message text; a null ex throws NullPointerException here.
     */
    public UserAttestationServiceException( final Throwable ex, final int statusCode ) {
        super( ex );
        this.message = ex.getMessage();
        this.statusCode = statusCode;
    }

    /**
     * Example: wrapping new IOException("disk full") gives "disk full" instead of the cause's
     * toString text. The message constructor leaves this field null, so that case falls back to
     * super's message.
     */
    @Override
    public String getMessage() {
        if ( this.message == null ) {
            return super.getMessage();
        }
        return this.message;
    }

    public int getStatusCode() {
        return this.statusCode;
    }

}
